/*
 * Holds one message record, with type and action codes. Build flags a message that tells the user
 * they were made to leave the team. Call Build after Content and TargetID are set, because it
 * reads both.
 */
package com.sydavia.teamoa.data;

import java.util.Date;

public class Message {
    public static final int CommonTips = 0;
    public static final int NewMemeber = 1;
    public static final int ProjectTip = 2;
    public static final int LogoOutTip = -1; // the user has been logout

    public static final int Action_Msg = 100;
    public static final int Action_Leave = 100;
    public static final int Action_Traval = 101;
    public static final int Action_Overtime = 102;
    public static final int Action_Meeting = 103;
    public static final int Action_Party = 104;
    public String _id = "";
    public String Content = "";
    public int MsgType = 0;
    public String UserID = "";
    public String TargetID = "";
    public String KeyValues = "";
    public Date TimeStamp = null;

    public boolean Fetched = false;
    public boolean NeedRespone = false;
    public boolean isReaded = false;
    public boolean IsKickOutMsg = false;


    public void Build() {
        // Only a message whose TargetID equals the current team's _id can be a kick-out message.
        // Its Content must contain "您已经被" together with one of two removal phrases.
        if (!TargetID.equals(TeamInfo.Instance._id)) {
            IsKickOutMsg = false;
        } else
            IsKickOutMsg = (Content.indexOf("您已经被") >= 0 && Content.indexOf("管理员设置为离职") >= 0) || (Content.indexOf("您已经被") >= 0 && Content.indexOf("管理员移出团队") >= 0);
    }

}
