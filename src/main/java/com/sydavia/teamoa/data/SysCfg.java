/*
 * Builds every server address from one base URL that is read from a system property once, at class
 * load, and falls back to the fixed default when the property is unset.
 */
package com.sydavia.teamoa.data;

public class SysCfg {
	// The system property teamoa.server points the app at another server (e.g. a stand-in on this machine).
	public static String SHADING_URL = System.getProperty("teamoa.server", "http://www.service.example");
	/**
	 * These are computed during class initialisation, so assigning SHADING_URL later leaves them
	 * unchanged.
	 */
	public static String SHADING_LOGO_URL = SHADING_URL + "/sd/images/logo.png";
	public static String SHADING_SHARE_TEAM_URL = SHADING_URL + "/share/index.html?teamId=";
	public static String ROOT_URL = SHADING_URL + "/";
	public static String PHOTO_ROOT = ROOT_URL + "photos/";
	public static String API_URL = ROOT_URL + "v1/api.ashx";
	public static String UPLOAD_URL = ROOT_URL + "v1/Upload.ashx";

}
