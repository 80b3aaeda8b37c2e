/*
 * Holds one team member's profile and, in a static field, the logged-in user that the static
 * methods share. Login posts the phone number and the password (after DataHelper.EncryptPwd) to
 * "login". A good reply is parsed only for its token, which is then sent to "userInfo"; that reply
 * replaces LoginUser, is written to "user.json", and PostBuild fills the derived birthday text.
 * ReadCache restores LoginUser from the same file. Results reach callers through IDispatcher
 * callbacks built on ShadingApp.Dispatcher, and the comparators order member lists.
 */
package com.sydavia.teamoa.data;

import com.sydavia.teamoa.util.HttpPostUtil;
import com.sydavia.teamoa.util.IDispatcher;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class UserInfo
{
	/**
	 * Null means logged out. It is set by ReadCache and by a successful Respone_userInfo, and
	 * cleared by logout, a failed login or a token error code.
	 */
	private static UserInfo LoginUser = null;
    public String _id = "";
    public Date ExpiredTime = null;
    public Date BirthDay;
    /**
     * GetSex turns -1 into an empty string, 0 into "男" and any other value, including this default
     * 1, into "女".
     */
    public int Gender = 1;
    public String Name = "";
    public String TelNo = "";
    public String TeamID = "";
    public String Title = "";
    public Date RegisteTime = null;
    public Date JoinTeamTime = null;
    public Date JoinJobTime = null;
    public Date JoinProTime = null;
    public String Graduate = "";

    public int ArtOrScience = 0;
    public int Marriage = 0;
    public String HomeTown = "";
    public String QQ = "";
    public String Passport = "";
    public String EMail = "";
    public AddressInfo Address = null;
    public String IDCardNo = "";
    public String Phone = "";
    /**
     * IsManager treats 1 as manager, and leaveTeam resets it to 0.
     */
    public int Permission = 0;

    public int IsLeave = 0;
    public float LeaveDays = 0;
    public float OvertimeDays = 0;
    public ArrayList<ProjectInfo> MyProjects = null;
    public float TravalDays = 0;
    public Date  LeaveTime = null;

    /**
     * Sent as "EchoToken" in every userInfo request, and copied onto the new LoginUser after a
     * refresh.
     */
    public String EchoToken = "";

    /**
     * Never read from JSON. It is derived from BirthDay by PostBuild and stays null until that
     * runs.
     */
    public DateHelper.DateDesc BirthDayDesc = null;

    public static class AddressInfo
    {
        public String Province = "";
        public String City = "";
        public String Dist = "";
        public String Street = "";
        public Double Lan = 0.0;
        public Double Lon = 0.0;

        public AddressInfo()
        {
            Province = "";
            City = "";
            Dist = "";
            Street = "";
        }

        /**
         * Either coordinate being exactly 0 counts as no address, so Lan 31.2 with Lon 0 gives
         * true even when street text is present.
         */
        public boolean IsNull()
        {
            return Lan == 0 || Lon == 0;
        }

        @Override
        public String toString()
        {
            String _Ret = "";
            if (Province != null)
                _Ret += Province;
            if (City != null && !City.equals(Province))
                _Ret += City;
            if (Dist != null)
                _Ret += Dist;
            if (Street != null)
                _Ret += Street;

            return _Ret;
        }

        /**
         * Joins with spaces, and City must not be null because equals is called on it. Province
         * "A", City "A", Dist "B" gives "A B", while City "C" gives "A C B".
         */
        public String toCity()
        {
            if (City.equals(Province))
            {
                return City + " " + Dist;
            }
            else
            {
                return Province + " " + City + " " + Dist;
            }
        }
    }

    public class JobExp
    {
        public Date JoinTime;
        public Date LeaveTime;
        public String ProjectID = "";
        public String Title = "";
    }

    /**
     * Pairs a count with a member list. Being an inner class, each instance belongs to an
     * enclosing UserInfo.
     */
    public class MemeberList
    {
        public int Count = 0;
        public ArrayList<UserInfo> Members = null;
    }

    /**
     * Sets only the token; every other field keeps its default. QueryLoginUserInfo uses it to ask
     * the server for the profile behind a token.
     */
    public UserInfo(String _EchoInfo)
    {
        EchoToken = _EchoInfo;
    }

    /**
     * Serializes LoginUser, not any instance, with the yyyy-MM-dd HH:mm:ss date format rather than
     * the DataHelper Gson used for user.json. It leaves fos open for the caller and swallows every
     * exception.
     */
    public static void saveToFile(FileOutputStream fos)
    {

        try
        {
            String json = "";
            Gson _gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            json = _gson.toJson(LoginUser);
            byte[] buff = json.getBytes();
            fos.write(buff);
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Title may hold several titles joined by "|", and the last is shown. "A|B|C" gives "C" and
     * "A|" gives "A", because split drops trailing empty parts. "|" splits into nothing, so Title
     * itself is returned.
     */
    public String GetDispTitle()
    {
        String[] _jobTileDesc = Title.split("\\|");
        String _jobTitle = Title;
        if (_jobTileDesc.length > 0)
        {
            _jobTitle = _jobTileDesc[_jobTileDesc.length - 1];
        }
        return _jobTitle;
    }

    public static boolean IsLogin()
    {
        return LoginUser != null;
    }


    /**
     * Returns null rather than throwing when nobody is logged in, and LoginEchoToken below does
     * the same.
     */
    public static String LoginTeamId()
    {
        return LoginUser == null ? null : LoginUser.TeamID;
    }

    public static String LoginEchoToken()
    {
        return LoginUser == null ? null : LoginUser.EchoToken;
    }
    /**
     * Needs a logged-in user and throws NullPointerException otherwise, as do IsManager,
     * GetUserInfoFromWeb and leaveTeam.
     */
    public static String LoginUserId()
    {
        return  LoginUser._id;
    }

    /**
     * Prefers the team's member object with the same id, so the result can be a different object
     * from LoginUser. LoginUser is the fallback when the team has no such member.
     */
    public static UserInfo CurrentUser()
    {
        if (LoginUser == null)
        {
            return null;
        }

        UserInfo _ret = TeamInfo.Instance.FindMemeber(LoginUser._id);
        if(_ret == null)
        {
            _ret = LoginUser;
        }

        return _ret;
    }

    public static boolean IsManager()
    {
        return LoginUser.Permission == 1;
    }

    /**
     * Chinese-locale collation shared by NameSortComparator, so names are ordered by that locale's
     * rules instead of by char codes.
     */
    static Collator NameCompaire = Collator.getInstance(Locale.CHINA);

    /**
     * A raw Comparator that casts both arguments, so the list must hold only UserInfo objects or a
     * ClassCastException is thrown.
     */
    public static class NameSortComparator implements Comparator {
        public int compare(Object lhs, Object rhs) {//排序
            UserInfo a = (UserInfo) lhs;
            UserInfo b = (UserInfo) rhs;
            return NameCompaire.compare(a.Name, b.Name);
        }
    }

    /**
     * Ascending JoinTeamTime puts the earliest team member first.
     */
    public static class JoinTimeSortComparator implements Comparator {
        public int compare(Object lhs, Object rhs) {//排序
            UserInfo a = (UserInfo) lhs;
            UserInfo b = (UserInfo) rhs;
            // Missing dates come first: equal to each other, before any date.
            return a.JoinTeamTime == null ? (b.JoinTeamTime == null ? 0 : -1) : b.JoinTeamTime == null ? 1 : a.JoinTeamTime.compareTo(b.JoinTeamTime);
        }
    }

    /**
     * Same null-first, ascending rule as above, applied to JoinProTime.
     */
    public static class OnProTimeSortComparator implements Comparator {
        public int compare(Object lhs, Object rhs) {//排序
            UserInfo a = (UserInfo) lhs;
            UserInfo b = (UserInfo) rhs;
            return a.JoinProTime == null ? (b.JoinProTime == null ? 0 : -1) : b.JoinProTime == null ? 1 : a.JoinProTime.compareTo(b.JoinProTime);
        }
    }

    /**
     * Same null-first, ascending rule, applied to JoinJobTime.
     */
    public static class OnJobSortComparator implements Comparator {
        public int compare(Object lhs, Object rhs) {//排序
            UserInfo a = (UserInfo) lhs;
            UserInfo b = (UserInfo) rhs;
            return a.JoinJobTime == null ? (b.JoinJobTime == null ? 0 : -1) : b.JoinJobTime == null ? 1 : a.JoinJobTime.compareTo(b.JoinJobTime);
        }
    }

    /**
     * Ascending BirthDay puts the earliest birthday, the oldest member, first, after any members
     * without a birthday.
     */
    public static class AgeSortComparator implements Comparator {
        public int compare(Object lhs, Object rhs) {//排序
            UserInfo a = (UserInfo) lhs;
            UserInfo b = (UserInfo) rhs;
            return a.BirthDay == null ? (b.BirthDay == null ? 0 : -1) : b.BirthDay == null ? 1 : a.BirthDay.compareTo(b.BirthDay);
        }
    }

    public String GetSex()
    {
        return Gender == -1 ?
                "" :
                (Gender == 0 ? "男" : "女");
    }

    /**
     * -1 gives an empty string, 0 gives "文科" and any other value gives "理科". GetMarrage maps
     * Marriage the same way.
     */
    public String GetArtSciene()
    {
        return ArtOrScience == -1 ?
                "" :
                (ArtOrScience == 0 ? "文科" : "理科");
    }

    public String GetMarrage()
    {
        return Marriage == -1 ?
                "" :
                (Marriage == 0 ? "未婚" : "已婚");
    }

    /**
     * Only a missing Address object gives "未填写"; an Address whose parts are all empty gives "".
     */
    public String GetAddres()
    {
        return Address == null ? "未填写" : Address.toString();
    }

    /**
     * String.valueOf on the float counts shows whole days with a decimal, so LeaveDays 2 prints as
     * "2.0".
     */
    public String Get考勤()
    {
        return  "请假" + String.valueOf(LeaveDays) + "天 加班" + String.valueOf(OvertimeDays) + "天 出差" + String.valueOf(TravalDays) + "天";
    }

    /**
     * The reply arrives on ShadingApp.Dispatcher and goes to OnLoginResult, which decides what
     * _dispacther receives. If building or posting throws, the exception is swallowed and
     * _dispacther is never called.
     */
    public static void Login(String _user, String _passwd, final IDispatcher _dispacther)
    {
        try
        {
            JSONObject _params = new JSONObject();
            _params.put("TelNo", _user);
            _params.put("Password", DataHelper.EncryptPwd(_passwd));

            HttpPostUtil.Instance.Invoke("login", _params.toString(), new IDispatcher(ShadingApp.Dispatcher)
            {
                public void OnAction(Object _arg)
                {
                    OnLoginResult(_dispacther, (String) _arg);
                }
            });
        }
        catch (Exception e)
        {
        }
    }

    /**
     * If the file is missing, LoginUser keeps its earlier value and null is returned. If the file
     * holds "null", fromJson yields null, PostBuild throws, and both LoginUser and the result end
     * up null.
     */
    static public UserInfo ReadCache()
    {
        try
        {
            FileInputStream fis = ShadingApp.Instance.openFileInput("user.json");
            String _content = DataHelper.ReadString(fis);
            Gson _gson = DataHelper.GetDeserializeGson();
            LoginUser = _gson.fromJson(_content, UserInfo.class);
            LoginUser.PostBuild();
            return LoginUser;
        }
        catch (Exception _e)
        {
            _e.toString();
            _e.printStackTrace();
        }

        return null;
    }

    /**
     * Writes the given text unchanged; MODE_PRIVATE replaces whatever user.json held before.
     */
    private void SaveCache(String _content)
    {
        try
        {
            FileOutputStream fos = ShadingApp.Instance.openFileOutput("user.json", ShadingApp.Instance.MODE_PRIVATE);
            byte[] buff = _content.getBytes();
            fos.write(buff);
            fos.close();
        }
        catch (Exception _e)
        {
            _e.toString();
            _e.printStackTrace();
        }
    }

    static public void SaveLoginCache()
    {
        SaveLoginCache(LoginUser);
    }

    /**
     * This is the file ReadCache reads back. Saving a null user writes the text "null", which
     * makes the next ReadCache return null.
     */
    static public void SaveLoginCache(UserInfo _loginUser)
    {
        try
        {
            Gson _gson = DataHelper.GetDeserializeGson();
            String _content = _gson.toJson(_loginUser);
            FileOutputStream fos = ShadingApp.Instance.openFileOutput("user.json", ShadingApp.Instance.MODE_PRIVATE);
            byte[] buff = _content.getBytes();
            fos.write(buff);
            fos.close();
        }
        catch (Exception _e)
        {
            _e.toString();
            _e.printStackTrace();
        }
    }

    /**
     * Updates the token in memory only, on both the team's current-user object and LoginUser.
     * user.json keeps the old token until the next SaveLoginCache.
     */
    static public void ChangeEchoToken(String _ectoken)
    {
        TeamInfo.Instance.GetCurrentUser().EchoToken = _ectoken;
        LoginUser.EchoToken = _ectoken;
    }

    /**
     * LoginUser is not set here. On result 0 the reply is parsed only to carry its EchoToken into
     * the userInfo request, and _dispacther is called later by Respone_userInfo. A non-zero result
     * passes the server's "msg" straight to it.
     */
    private static void OnLoginResult(IDispatcher _dispacther, String _arg)
    {
        try
        {
            JSONObject _object = new JSONObject(_arg);
            int _errorCode = _object.getInt("result");
            if (_errorCode != 0)
            {
                LoginUser = null;
                _dispacther.Invoke(_object.getString("msg"));
            }
            else
            {
                Gson _gson = DataHelper.GetDeserializeGson();
                UserInfo _user = _gson.fromJson(_arg, UserInfo.class);
                _user.Call_userInfo(_dispacther);
            }
        }
        catch (Exception _e)
        {
            _e.printStackTrace();
            // An unreadable reply fails the login like an error code does.
            LoginUser = null;
            _dispacther.Invoke("数据错误");
        }
    }

    /**
     * Asynchronous: the reply goes to Respone_userInfo on ShadingApp.Dispatcher. If building or
     * posting throws, _dispacther is never called.
     */
    public void Call_userInfo(final IDispatcher _dispacther)
    {
        try
        {
            JSONObject _params = new JSONObject();
            _params.put("EchoToken", EchoToken);

            HttpPostUtil.Instance.Invoke("userInfo", _params.toString(), new IDispatcher(ShadingApp.Dispatcher)
            {
                public void OnAction(Object _arg)
                {
                    Respone_userInfo((String) _arg, _dispacther);
                }
            });
        }
        catch (Exception e)
        {
        }
    }

    public static String GetUserInfoFromWeb()
    {
        return LoginUser.GetUserInfoFromWebImpl();
    }

    /**
     * Uses the blocking Invoke overload that returns the reply text. A null result normally means
     * success, but an exception while posting also leaves null.
     */
    public String GetUserInfoFromWebImpl()
    {
        String _ret = null;
        try
        {
            JSONObject _params = new JSONObject();
            _params.put("EchoToken", EchoToken);
            String _content = HttpPostUtil.Instance.Invoke("userInfo", _params.toString());
            _ret = Respone_userInfo(_content, null);
        }
        catch (Exception e)
        {
        }

        return _ret;
    }

    /**
     * Refreshes LoginUser from the server using only a token, without a password.
     */
    public static void QueryLoginUserInfo(String _echoToken, final IDispatcher _dispacther)
    {
        UserInfo _user = new UserInfo(_echoToken);
        _user.Call_userInfo(_dispacther);
    }

    private String Respone_userInfo(String _respone, IDispatcher _dispacther)
    {
        try
        {
            JSONObject _object = new JSONObject(_respone);
            int _errorCode = _object.getInt("result");
            if (_errorCode != 0)
            {
                // Only these two codes log the user out; any other non-zero code leaves LoginUser
                // as it was.
                if (_errorCode == DataHelper.Error_Token_Expire
                        || _errorCode == DataHelper.Error_Token_Error)
                {
                    LoginUser = null;
                }

                if (_dispacther != null)
                {
                    // The dispatcher gets the raw reply text, not the message, so listeners must
                    // read "result" themselves.
                    _dispacther.Invoke(_respone);
                }

                // The return contract is the server message on an error code, "数据错误" on an
                // unreadable reply, and null on success.
                return _object.getString("msg");
            }
            else
            {
                Gson _gson = DataHelper.GetDeserializeGson();
                // Every JSON null in the response text becomes an empty string before parsing, so
                // string fields are filled with "" rather than null; the word inside a string value
                // stays as it is. This rewritten text is what gets handed to the dispatcher.
                Matcher _m = Pattern.compile("\"[^\"\\\\]*(?:\\\\.[^\"\\\\]*)*\"|null").matcher(_respone);
                StringBuffer _text = new StringBuffer();
                while (_m.find())
                    _m.appendReplacement(_text, _m.group().equals("null") ? "\"\"" : "$0");
                _m.appendTail(_text);
                _respone = _text.toString();
                LoginUser = _gson.fromJson(_respone, UserInfo.class);
                // The new LoginUser is built from the response, so the token that made this
                // request is copied onto it, and the cache keeps it for the next start.
                LoginUser.EchoToken = EchoToken;
                SaveLoginCache();
                // Runs after parsing because BirthDayDesc is derived from the freshly read
                // BirthDay.
                LoginUser.PostBuild();
                if (_dispacther != null)
                {
                    _dispacther.Invoke(_respone);
                }
            }
        }
        catch (Exception _e)
        {
            _e.getMessage();
            _e.toString();
            _e.printStackTrace();
            // An unreadable reply is a failure too: the caller is told, and the message returned.
            if (_dispacther != null)
            {
                _dispacther.Invoke("数据错误");
            }
            return "数据错误";
        }

        return null;
    }

    /**
     * Copies the profile fields onto the existing LoginUser object, which must not be null.
     * EchoToken, MyProjects and BirthDayDesc are not copied.
     */
    private static void loadUserInfo(UserInfo _userInfo)
    {
        LoginUser._id = _userInfo._id;
        LoginUser.ExpiredTime = _userInfo.ExpiredTime;
        LoginUser.BirthDay = _userInfo.BirthDay;
        LoginUser.Gender = _userInfo.Gender;
        LoginUser.Name = _userInfo.Name;
        LoginUser.TelNo = _userInfo.TelNo;
        LoginUser.TeamID = _userInfo.TeamID;
        LoginUser.Title = _userInfo.Title;
        LoginUser.RegisteTime = _userInfo.RegisteTime;
        LoginUser.JoinTeamTime = _userInfo.JoinTeamTime;
        LoginUser.JoinJobTime = _userInfo.JoinJobTime;
        LoginUser.JoinProTime = _userInfo.JoinProTime;
        LoginUser.Graduate = _userInfo.Graduate;

        LoginUser.ArtOrScience = _userInfo.ArtOrScience;
        LoginUser.Marriage = _userInfo.Marriage;
        LoginUser.HomeTown = _userInfo.HomeTown;
        LoginUser.QQ = _userInfo.QQ;
        LoginUser.Passport = _userInfo.Passport;
        LoginUser.EMail = _userInfo.EMail;
        LoginUser.Address = _userInfo.Address;
        LoginUser.IDCardNo = _userInfo.IDCardNo;
        LoginUser.Phone = _userInfo.Phone;
        LoginUser.Permission = _userInfo.Permission;

        LoginUser.IsLeave = _userInfo.IsLeave;
        LoginUser.LeaveDays = _userInfo.LeaveDays;
        LoginUser.OvertimeDays = _userInfo.OvertimeDays;
        LoginUser.TravalDays = _userInfo.TravalDays;
        LoginUser.LeaveTime = _userInfo.LeaveTime;
    }

    @Override
    public String toString()
    {
        return Name;
    }

    /**
     * Must follow every deserialization, since parsing never fills BirthDayDesc. ReadCache and
     * Respone_userInfo both call it.
     */
    public void PostBuild()
    {
        BirthDayDesc = DateHelper.ToDateDesc(BirthDay);
    }

	/**
	 * Clears only memory: user.json remains, so a later ReadCache restores the same user.
	 */
	public static void logout()
	{
		LoginUser = null;
	}

    /**
     * The reset is not written to user.json until SaveLoginCache runs.
     */
    public static void leaveTeam()
    {
        LoginUser.Permission = 0;
        LoginUser.JoinTeamTime = null;
        LoginUser.TeamID = "";
    }

}
