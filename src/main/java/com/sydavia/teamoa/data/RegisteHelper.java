/*
 * Holds the answers of one sign-up flow in a single shared instance and does the server calls that
 * go with it. getInviteCode looks a team up by invite code on its own thread and copies the
 * company details into the fields. onRegisteReturn copies the new user's ids and token out of the
 * registration reply. uploadHead and uploadHeadSync then send AvatarBitmap named after UserID, so
 * UserID must already be filled in. Outcomes reach callers as a true or false argument passed to
 * IDispatcher.Invoke.
 */
package com.sydavia.teamoa.data;

import android.graphics.Bitmap;

import com.sydavia.teamoa.util.HttpPostUtil;
import com.sydavia.teamoa.util.IDispatcher;
import com.sydavia.teamoa.util.UploadImage;

import java.util.Date;

import org.json.JSONObject;

public class RegisteHelper {
	public static RegisteHelper Instance = new RegisteHelper();

	public static enum RegisteType {
		REGISTE_USER_JOIN_TEAM,     // 这是通过邀请码加入一个团队
		REGISTE_USER_CREATE_TEAM,   // 这是自己创建一个团队
	}

	/**
	 * Defaults to creating a team, so the invite-code flow must set REGISTE_USER_JOIN_TEAM itself.
	 */
	public RegisteType ActionType = RegisteType.REGISTE_USER_CREATE_TEAM;

	//
	// 以下是注册信息
	//
	// 生日
	public Date BirthDay = null;
	public int Gender = 0; // 性别
	public String Name = ""; // 姓名
	public String TelNo = ""; // 电话
	public String Password = ""; // 密码
	public String VerifyCode = ""; // 验证码
	public String Company = ""; // 公司名称，全称
	public String CompanyShortName = ""; // 公司简称
	public String CompanyStage = ""; // 公司状态
	public String BussinessType = ""; // 公司类型
	public String appver = ""; // app版本
	public String devicetoken = ""; // 设备唯一标识
	public Bitmap AvatarBitmap = null; // 头像
	public String InvitCode = ""; // 邀请码
	public String UserID = "";     // 用户ID
	public String TeamID = "";     // 团队ID
	public String EchoToken = "";  // 登录后返回令牌

	/**
	 * Gson target for the teamDetail reply, where result 0 means the code matched a team.
	 */
	public static class TeamInfoRespone {
		public int result = 0;
		public String msg = "";
		public String Company = "";
		public String ShortName = "";
		public String Stage = "";
		public String BussinessType = "";
	}

	public void getInviteCode(String _code, final IDispatcher _callback) {
		try {
			final JSONObject _params = new JSONObject();
			_params.put("invitCode", _code);

			final String postString = _params.toString();
			// The request and the callback both run on this new thread, not on the caller's
			// thread; if building the JSON throws, no thread starts and the callback is never
			// called.
			Thread _postThread = new Thread() {
				@Override
				public void run() {
					String _respone = HttpPostUtil.Instance.SyncInvoke("teamDetail", postString, null);
					TeamInfoRespone _ret = DataHelper.GetDeserializeGson().fromJson(_respone, TeamInfoRespone.class);
					// Company fields change only on result 0; otherwise they keep their old values
					// and the callback gets false.
					if (_ret.result == 0) {
						RegisteHelper.this.CompanyShortName = _ret.ShortName;
						RegisteHelper.this.Company = _ret.Company;
						RegisteHelper.this.CompanyStage = _ret.Stage;
						RegisteHelper.this.BussinessType = _ret.BussinessType;
						if (_callback != null) {
							_callback.Invoke(true);
						}
					} else {
						if (_callback != null) {
							_callback.Invoke(false);
						}
					}
				}
			};
			_postThread.start();
		} catch (Exception _e) {
		}
	}

	/**
	 * Writes into the shared Instance rather than the receiver; a key that is absent leaves the
	 * old value, and a failing getString silently stops the copying of any later keys.
	 */
	public void onRegisteReturn(DataHelper.HttpPostError _result) {
		try {
			if (_result.json.has("InvitCode")) {
				Instance.InvitCode = _result.json.getString("InvitCode");
			}
			if (_result.json.has("ID")) {
				Instance.UserID = _result.json.getString("ID");
			}
			if (_result.json.has("TeamID")) {
				Instance.TeamID = _result.json.getString("TeamID");
			}
			if (_result.json.has("EchoToken")) {
				Instance.EchoToken = _result.json.getString("EchoToken");
			}

		} catch (Exception _e) {
		}
	}

	/**
	 * The callback gets true only when CheckHttpResult reports result 0; a parse exception falls
	 * through to the final false, and the return keeps it from being called twice.
	 */
	public void uploadHead(final IDispatcher _call_back) {
		UploadImage _uploader = new UploadImage();
		_uploader.uploadImage(
				AvatarBitmap,
				UserID + ".jpg",
				UserID,
				"head",
				UserInfo.LoginEchoToken(),
				new IDispatcher(ShadingApp.Dispatcher) {
					@Override
					public void OnAction(Object _arg) {
						String _respone = (String) _arg;
						try {
							DataHelper.HttpPostError _error = DataHelper
									.CheckHttpResult(_respone);
							if (_call_back != null) {
								if (_error.result == 0) {
									_call_back.Invoke(true);
								} else {
									_call_back.Invoke(false);
								}
							}
							return;
						} catch (Exception _e) {
							_e.printStackTrace();
						}

						if (_call_back != null) {
							_call_back.Invoke(false);
						}
					}
				});
	}

	/**
	 * Blocks until the upload answers; a missing avatar counts as success, so skipping the photo
	 * does not fail registration.
	 */
	public boolean uploadHeadSync() {
		boolean result = true;
		if (AvatarBitmap != null) {
			UploadImage _uploader = new UploadImage();
			try {
				// A refused or failed upload throws; it counts as a failed one.
				String _respone = _uploader.uploadImageSync(AvatarBitmap, UserID
						+ ".jpg", UserID, "head", UserInfo.LoginEchoToken(), null);
				DataHelper.HttpPostError _error = DataHelper.CheckHttpResult(_respone);
				result = (_error.result == 0);
			} catch (Exception _e) {
				_e.printStackTrace();
				result = false;
			}
		}
		return result;
	}

}
