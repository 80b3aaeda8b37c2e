// Stand-in for TeamOA's backend server (www.service.example), which can't be had.
// The records the stand-in keeps in memory. Public field names are the JSON keys the app reads
// (data/UserInfo, TeamInfo, ProjectInfo, Action, Holiday, Photo, Message); transient fields are
// server-side only and never sent.
package backend;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class BackendModel {
	private BackendModel() {
	}

	public static class Address {
		public String Province = "", City = "", Dist = "", Street = "";
		public double Lan, Lon;

		void fixNulls() {
			if (Province == null) Province = "";
			if (City == null) City = "";
			if (Dist == null) Dist = "";
			if (Street == null) Street = "";
		}
	}

	public static class User {
		public String _id;
		public Date BirthDay;
		public int Gender;
		public String Name = "", TelNo = "", TeamID = "", Title = "";
		public Date RegisteTime, JoinTeamTime, JoinJobTime, JoinProTime;
		public String Graduate = "";
		public int ArtOrScience = -1, Marriage = -1;
		public String HomeTown = "", QQ = "", Passport = "", EMail = "";
		public Address Address = new Address();
		public String IDCardNo = "", Phone = "";
		/** 1 manager, 0 member. */
		public int Permission;
		/** 1 departed (still listed in the team, but no longer in it for the user). */
		public int IsLeave;
		public Date LeaveTime;
		transient String password = "", appver = "", devicetoken = "";
	}

	public static class Team {
		public String _id, ShortName = "", Company = "", BussinessType = "", Stage = "", Tags = "";
		public float Income;
		public Date CreateTime;
		public String Slogan = "", Phone = "", EMail = "";
		public Address Address = new Address();
		public String WebSite = "", Weibo = "", WeiXin = "", Descript = "";
		transient String creator;
		transient List<Holiday> holidays = new ArrayList<>();
	}

	public static class Invite {
		public String code, teamId, content;
		public Date created;
		transient long expires;
	}

	public static class Project {
		public List<String> Members = new ArrayList<>();
		public String Name = "";
		public Date StartTime, DismissTime;
		public int Active = 1;
		public String TeamID, Leader, _id;
	}

	public static class ActDate {
		public Date Start;
		public int Duration = 2;
	}

	public static class ActMember {
		public String MemberID;
		public int Accepted;
	}

	/** An event ("action"): ActType 0 overtime, 1 leave, 2 party, 3 meeting, 4 travel. */
	public static class Act {
		public String _id;
		public boolean Active = true;
		public String TeamID, Content = "";
		public int ActType;
		public List<ActDate> Dates = new ArrayList<>();
		public int Approved;
		public String ProcessedID = "";
		public String Owner, Title = "";
		public Date SubmitTime, Start, End;
		public int MyRelation;
		public List<ActMember> Members = new ArrayList<>();

		boolean isPersonal() {
			return ActType == 0 || ActType == 1 || ActType == 4;
		}
	}

	public static class Holiday {
		public Date Time;
		public String Reason = "";

		Holiday(Date time, String reason) {
			Time = time;
			Reason = reason == null ? "" : reason;
		}
	}

	public static class Photo {
		public String File, Owner;
		public Date Time;
		public String _id, UrlPrefix = "";
		transient String teamId, thumb;
	}

	public static class Message {
		public String _id, Content, UserID, TargetID, KeyValues = "";
		public int MsgType;
		public Date TimeStamp;
		public boolean NeedRespone, Fetched, isReaded;
	}
}
