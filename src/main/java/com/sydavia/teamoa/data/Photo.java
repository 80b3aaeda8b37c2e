/*
 * Holds a photo record and derives its thumbnail URL and whether the current user may delete it.
 */
package com.sydavia.teamoa.data;

import java.util.ArrayList;
import java.util.Date;

public class Photo {
    public String File = "";
    public String Owner = "";
    public Date Time = null;
    public String _id = "";

    public String UrlPrefix = "";
    public String FullUrl = "";

    /**
     * If File has a short extension, the extension is stripped from FullUrl before the thumbnail
     * suffix is added. Otherwise the suffix is appended to the whole URL.
     */
    public String GetThumnial() {
        String _ext = FileUtil.getExtensionName(File);
        if (_ext != null && _ext.length() <= 5) {
            // short extension: replace it with the thumbnail suffix
            return FileUtil.getFileNameNoEx(FullUrl) + ".thumb.jpg";
        } else
            return FullUrl + ".thumb.jpg";
    }

    /**
     * Managers may delete any photo, and other users may delete only photos they own.
     */
    public boolean canDelete() {
        if (!TeamInfo.Instance.IsCurrentUserManager())
            return Owner.equals(UserInfo.LoginUserId());
        return true;
    }

    public class PhotoList {
        public int Count = 0;
        public ArrayList<Photo> Photos = null;
    }
}
