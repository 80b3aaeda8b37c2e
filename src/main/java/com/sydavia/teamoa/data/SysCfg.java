package com.sydavia.teamoa.data;

public class SysCfg {
	public static String SHADING_URL = "http://www.service.example";
	public static String SHADING_LOGO_URL = "http://www.service.example/sd/images/logo.png";
	public static String SHADING_SHARE_TEAM_URL = SHADING_URL + "/share/index.html?teamId=";
	public static String ROOT_URL = "http://www.service.example/";
	public static String PHOTO_ROOT = "http://www.service.example/photos/";
	public static String API_URL = ROOT_URL + "v1/api.ashx";
	public static String UPLOAD_URL = ROOT_URL + "v1/Upload.ashx";

}
