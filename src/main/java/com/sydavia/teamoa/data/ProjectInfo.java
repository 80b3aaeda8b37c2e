/*
 * Holds a project record with a permission check, local creation, member lookup and ordering by
 * start date.
 */
package com.sydavia.teamoa.data;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

public class ProjectInfo {
    public ArrayList<String> Members = null;
    public String Name = "";
    public Date StartTime = null;
    public Date DismissTime = null;
    public int Active = 1;// 0:Project finished;
    public String TeamID = "";
    public String Leader = "";
    public String _id = "";

    /**
     * Passes when _userId is the Leader, or when the current user is a team manager, whatever
     * _userId is.
     */
    public boolean HasPermission(String _userId) {
        return _userId.equals(Leader) || TeamInfo.Instance.IsCurrentUserManager();
    }

    /**
     * Builds an active project led by the logged-in user in the current team, and stores the given
     * member list itself. _StartTime must be in yyyy-MM-dd form. If parsing fails, the exception
     * is dropped and StartTime stays null.
     */
    public static ProjectInfo createProject(String projID, String _Name, String _StartTime, ArrayList<String> _Members) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        ProjectInfo _info = new ProjectInfo();
        _info._id = projID;
        _info.Active = 1;
        _info.Members = _Members;
        try {
            _info.StartTime = sdf.parse(_StartTime);
        } catch (Exception _e) {

        }
        _info.Name = _Name;
        _info.Leader = UserInfo.LoginUserId();
        _info.TeamID = TeamInfo.Instance._id;
        return _info;
    }


    /**
     * Ids that FindMemeber cannot resolve are skipped, so the result can be shorter than Members.
     * Members must not be null, which is its default value.
     */
    public ArrayList<UserInfo> GetMemeberInfoList() {
        ArrayList<UserInfo> _ret = new ArrayList<UserInfo>();
        for (int i = 0; i < Members.size(); ++i) {
            UserInfo _info = TeamInfo.Instance.FindMemeber(Members.get(i));
            if (_info != null) _ret.add(_info);
        }
        return _ret;
    }

    /**
     * A raw Comparator that casts both arguments to ProjectInfo and orders projects by StartTime,
     * earliest first.
     */
    public static class ProjectComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            ProjectInfo a = (ProjectInfo) lhs;
            ProjectInfo b = (ProjectInfo) rhs;
            if (a.StartTime == null)
                return 0;
            if (b.StartTime == null)
                return 1;
            return a.StartTime.compareTo(b.StartTime);
        }
    }

    public class ProjectList {
        public int Count = 0;
        public ArrayList<ProjectInfo> Projects = null;
    }

}
