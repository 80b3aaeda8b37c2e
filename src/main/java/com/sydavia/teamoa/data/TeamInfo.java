/*
 * Holds the logged-in team's data in one shared instance and exchanges it with the server. Each
 * request is a JSON body carrying the login EchoToken, sent through HttpPostUtil.Invoke. Each
 * reply is checked with DataHelper.CheckHttpResult and, on success, parsed with Gson into fields
 * of this object or the shared Instance. The teamDetail reply is also written to team.json so
 * ReadCache can restore it, and the invite code lives in a static field mirrored in
 * InviteCode.txt. Member and project lookups walk Memebers and Projects, so those lists must be
 * loaded by ListMemebers and ListProjects first.
 */
package com.sydavia.teamoa.data;

import android.widget.ImageView;
import android.widget.Toast;

import com.sydavia.teamoa.util.HttpPostUtil;
import com.sydavia.teamoa.util.IDispatcher;
import com.google.gson.Gson;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class TeamInfo{
	/**
	 * Shared across all instances; filled by ReadInviteCodeCache or QueryInviteCodeImpl and
	 * written back by SaveInviteCodeCache.
	 */
	public static String InviteCode = "";
	
	/**
	 * The current team; stays null until teamDetail succeeds or ReadCache finds a matching cache,
	 * and logout sets it back to null.
	 */
	static public TeamInfo Instance = null;
	
	static public TeamInfo GetInstance(){
		return Instance;
	}
	
	static public void logout(){
		Instance = null;
	}
	
	/**
	 * The first result becomes the Instance. Later results are copied field by field into the
	 * existing object, so code still holding Instance sees the new values. Photos, PhotoWithDays,
	 * Projects and Memebers are not copied, so lists loaded by their own requests survive a team
	 * detail refresh.
	 */
	static private void set(TeamInfo _info){
		if(Instance == null){
			Instance = _info;
		}
		else{
			Instance.ShortName = _info.ShortName;
			Instance.Company = _info.Company;
			Instance.BussinessType = _info.BussinessType;
			Instance.Stage = _info.Stage;
			Instance.Tags = _info.Tags;
			Instance.Income = _info.Income;
			Instance.CreateTime = _info.CreateTime;
			Instance.Slogan = _info.Slogan;
			Instance.Phone = _info.Phone;
			Instance.EMail = _info.EMail;
			Instance.Address = _info.Address;
			Instance.WebSite = _info.WebSite;
			Instance.Weibo = _info.Weibo;
			Instance.WeiXin = _info.WeiXin;
			Instance.Descript = _info.Descript;
			Instance._id = _info._id;
		}
	}
	
	public String ShortName = "";
	public String Company = "";
	public String BussinessType = "";
	public String Stage = "";
	public String Tags = "";
	public float Income = 0.0f;
	public Date CreateTime = null;
	public String Slogan = "";
	public String Phone = "";
	public String EMail = "";
	public UserInfo.AddressInfo Address = null;
	public String WebSite = "";
	public String Weibo = "";
	public String WeiXin = "";
	public String Descript = "";
	public String _id = "";
	public ArrayList<Photo> Photos = null;
	public ArrayList<Photo> PhotoWithDays = null;
	
	public ArrayList<ProjectInfo> Projects = null;
	public ArrayList<UserInfo> Memebers = null;
	
	//每个项目的成员
	public void BuildMemeberProjectList(){
		// Every member gets a fresh MyProjects list. Clearing the old list first also empties it
		// for any other holder of that list.
		for(int i = 0; i < this.Memebers.size(); i++){
			if(this.Memebers.get(i).MyProjects != null){
				this.Memebers.get(i).MyProjects.clear();
			}
			this.Memebers.get(i).MyProjects = new ArrayList<ProjectInfo>();
		}
		
		//打开的项目
		for(int i = 0; i < this.Projects.size(); i++){
			ProjectInfo _project = this.Projects.get(i);
			if(_project.Active == 0)
				continue;
			
			for(int j = 0; _project.Members != null && j < _project.Members.size(); j++){
				if(_project.Members != null){
					// Member ids with no match in Memebers are skipped.
					UserInfo _user = this.FindMemeber(_project.Members.get(j));
					if(_user != null){
						_user.MyProjects.add(_project);
					}
				}
			}
		}
		
		//完成或者暂停
		for(int i = 0; i < this.Projects.size(); i++){
			ProjectInfo _project = this.Projects.get(i);
			if(_project.Active == 1)
				continue;
			
			for(int j = 0; _project.Members != null && j < _project.Members.size(); j++){
				if(_project.Members != null){
					UserInfo _user = this.FindMemeber(_project.Members.get(j));
					if(_user != null){
						_user.MyProjects.add(_project);
					}
				}
			}
		}
	}
	
	public void QueryPhotos(final IDispatcher _callback){
		try{
			JSONObject _params = new JSONObject();
			_params.put("EchoToken", UserInfo.LoginEchoToken());
			
			// The raw reply string is handed to Respone_queryPhotos together with the caller's
			// callback.
			HttpPostUtil.Instance.Invoke("queryPhotos", _params.toString(), new IDispatcher(ShadingApp.Dispatcher) {				
				@Override
				public void OnAction(Object _arg) {
					Respone_queryPhotos(_callback,(String)_arg);				
				}
			});
		}
		catch(Exception e){
			
		}	
	}
	
	/**
	 * Builds the cache URLs from the shared Instance's id, not this object's, and does nothing
	 * while that id is empty. For an id X the URLs are ROOT_URL + "background/X.jpg" and ROOT_URL
	 * + "logo/X.jpg".
	 */
	public void clearTeamLogoPhoto(ImageView _backgroundView, ImageView _logoView){
		//删除 照片缓存
		if(TeamInfo.Instance == null || TeamInfo.Instance._id == null || TeamInfo.Instance._id.length() == 0){
			return;
		}
		
		String _backgroundUrl = SysCfg.ROOT_URL + "background/" + TeamInfo.Instance._id + ".jpg";
		{
			ShadingApp.Instance.removePhotoChache(_backgroundUrl, _backgroundView);
		}
		
		String _logoUrl = SysCfg.ROOT_URL + "logo/" + TeamInfo.Instance._id + ".jpg";
		{
			ShadingApp.Instance.removePhotoChache(_logoUrl, _logoView);
		}
	}
	
	public void clearHeadPhoto(String _id, ImageView _view){
		String _url = SysCfg.ROOT_URL + "head/" + _id + ".jpg";
		{
			ShadingApp.Instance.removePhotoChache(_url, _view);
		}
	}
	
	/**
	 * Drops the cached head photo of every member, including those who have left, with no view to
	 * refresh.
	 */
	public void clearHeadPhoto(){
		for(int i = 0; i < this.Memebers.size(); i++){
			UserInfo _info = this.Memebers.get(i);
			String _id = _info._id;
			this.clearHeadPhoto(_id,null);
		}
	}
	
	public UserInfo GetCurrentUser(){
		// Returns null when the logged-in user id is not in Memebers.
		UserInfo _info = FindMemeber(UserInfo.LoginUserId());
		return _info;
	}
	
	/**
	 * _textValue is what the server receives under _key, while _value is what gets stored locally
	 * into the public UserInfo field of the same name. The local update happens only after the
	 * server reports success, and it is followed by PostBuild. If the field lookup or the set
	 * throws, the exception is swallowed and the callback is not called.
	 */
	public boolean updateUserInfo(final UserInfo _user, final String _key, String _textValue, final Object _value,final IDispatcher _callback){
		String _postData = "";
		try{
			JSONObject _params = new JSONObject();
			_params.put(_key, _textValue);
			_params.put("EchoToken", UserInfo.LoginEchoToken());
			_params.put("UserID", _user._id);
			_postData = _params.toString();
		}
		catch(Exception e){
			
		}
		
		ShadingApp.Instance.showWaitingDlg("正在操作");
		HttpPostUtil.Instance.Invoke("updateUser", _postData, new IDispatcher(ShadingApp.Dispatcher) {
			@Override
			public void OnAction(Object _arg) {
				ShadingApp.Instance.hideWaitingDlg();
				try{
					DataHelper.HttpPostError _error = DataHelper.CheckHttpResult((String) _arg);
					if(_error.result != 0){
						Toast.makeText(ShadingApp.Instance.getApplicationContext(),_error.msg, Toast.LENGTH_SHORT).show();
					}
					else{
						// getField finds only public fields, so _key must match a public field
						// name of UserInfo exactly.
						Field KeyValue = _user.getClass().getField(_key);
						KeyValue.set(_user, _value);
						_user.PostBuild();
					}
					if(_callback != null){
						_callback.OnAction(_error);
					}
				}
				catch(Exception e){
							
				}
			}	
		});
		return false;
	}
	
	/**
	 * Works like updateUserInfo but posts to updateTeamDetail. On success it writes _value into
	 * the named public field of the shared Instance rather than this object.
	 */
	public boolean updateTeamInfo(final String _key, String _textValue, final Object _value,final IDispatcher _callback){
		String _postData = "";
		try{
			JSONObject _params = new JSONObject();
			_params.put(_key, _textValue);
			_params.put("EchoToken", UserInfo.LoginEchoToken());
			_postData = _params.toString();
		}
		catch(Exception e){
			
		}
		
		ShadingApp.Instance.showWaitingDlg("正在操作");
		HttpPostUtil.Instance.Invoke("updateTeamDetail", _postData, new IDispatcher(ShadingApp.Dispatcher) {
			@Override
			public void OnAction(Object _arg) {
				ShadingApp.Instance.hideWaitingDlg();
				try{
					DataHelper.HttpPostError _error = DataHelper.CheckHttpResult((String) _arg);
					if(_error.result != 0){
						Toast.makeText(ShadingApp.Instance.getApplicationContext(),_error.msg, Toast.LENGTH_SHORT).show();
					}
					else{
						TeamInfo _team = TeamInfo.Instance;
						Field KeyValue = _team.getClass().getField(_key);
						KeyValue.set(_team, _value);
					}
					if(_callback != null){
						_callback.OnAction(_error);
					}
				}
				catch(Exception e){
							
				}
			}	
		});
		return false;
	}
	
	//使用List设置
	public void setManagers(ArrayList<String> _managers){
		// Only members at Permission 1 are reset to 0; other permission values are left as they
		// are. Afterwards exactly the listed ids end up at 1.
		for(int i = 0; i < this.Memebers.size(); i++){
			UserInfo _user = this.Memebers.get(i);
			if(_user.Permission == 1){
				_user.Permission = 0;
			}
		}
		
		for(int i = 0; i < _managers.size(); i++){
			UserInfo _user = this.FindMemeber(_managers.get(i));
			_user.Permission = 1;
		}
	}
		
	public ArrayList<UserInfo> GetManagerList(){
		ArrayList<UserInfo> _ret = new ArrayList<UserInfo>();
		for(int i = 0; i < this.Memebers.size(); i++){
			UserInfo _user = this.Memebers.get(i);
			if(_user.Permission == 1){
				_ret.add(_user);
			}
		}
		return _ret;
	}
	
	/**
	 * Joins manager names with single spaces: managers named A and B give "A B", and no managers
	 * give "".
	 */
	public String GetManagerListString(){
		String _ret = "";
		for(int i = 0; i < this.Memebers.size(); i++){
			UserInfo _user = this.Memebers.get(i);
			if(_user.Permission == 1){
				if(_ret.length() > 0){
					_ret += " ";
				}
				_ret += _user.Name;
			}
		}
		return _ret;
	}
	
	public boolean IsCurrentUserManager(){
		// Depends on GetCurrentUser finding the login user in Memebers.
		return GetCurrentUser().Permission == 1;
	}
	
	private void Respone_queryPhotos(final IDispatcher _callback, String _conent){
		try{
			DataHelper.HttpPostError _error = DataHelper.CheckHttpResult(_conent);
			if(_error.result == 0){
				
				Gson gson = DataHelper.GetDeserializeGson();
				Photo.PhotoList _photoList = gson.fromJson(_conent, Photo.PhotoList.class);
				// The new photos replace Photos only when a callback was given. With a null
				// callback the reply is parsed and then dropped.
				if(_callback != null){
					//加载新的Photos
					this.Photos = new ArrayList<Photo>();
					// Loops up to the reply's Count field rather than the list size, so Count must
					// not exceed the number of parsed photos.
					for(int iPhoto = 0; iPhoto < _photoList.Count; iPhoto++){
						Photo _photo =_photoList.Photos.get(iPhoto);
						// A non-empty UrlPrefix P with file F gives P + F. An empty or missing
						// prefix falls back to SysCfg.PHOTO_ROOT + F.
						if(_photo.UrlPrefix != null && _photo.UrlPrefix.length() > 0){
							_photo.FullUrl = _photo.UrlPrefix + _photo.File;
						}
						else{
							_photo.FullUrl = SysCfg.PHOTO_ROOT + _photo.File;
						}
						this.Photos.add(_photo);
					}
					_callback.Invoke(_conent);
				}
			}
			else if(_callback != null){
				// A failed pull reports back too, so whoever waits for it is not left waiting.
				_callback.Invoke(_conent);
			}
		}
		catch(Exception _ex){
			_ex.toString();
			_ex.printStackTrace();
		}
	}
	
	public void AddProject(){
	}
	
	public void ListProjects(final IDispatcher _callback){
		try{
			JSONObject _params = new JSONObject();
			_params.put("EchoToken", UserInfo.LoginEchoToken());
			
			HttpPostUtil.Instance.Invoke("listProject", _params.toString(), new IDispatcher(ShadingApp.Dispatcher) {				
				@Override
				public void OnAction(Object _arg) {
					Respone_ListProjects(_callback,(String)_arg);				
				}
			});
		}
		catch(Exception e){
			
		}	
	}
	
	/**
	 * As with photos, Projects is replaced only when a callback was given. Errors are passed to
	 * the callback unchanged as the raw reply.
	 */
	private void Respone_ListProjects(final IDispatcher _callback, String _conent){
		try{
			DataHelper.HttpPostError _error = DataHelper.CheckHttpResult(_conent);
			if(_error.result == 0){
				Gson gson = DataHelper.GetDeserializeGson();
				ProjectInfo.ProjectList _projectList = gson.fromJson(_conent, ProjectInfo.ProjectList.class);
				if(_callback != null){
					this.Projects = _projectList.Projects;
					_callback.Invoke(_conent);
				}
			}
			else if(_callback != null){
				_callback.Invoke(_conent);
			}
		}
		catch(Exception _ex){
			_ex.toString();
			_ex.printStackTrace();
		}
	}
	
	public ProjectInfo FindProject(String _id){
		for(int i = 0; i < this.Projects.size(); i++){
			ProjectInfo _info = this.Projects.get(i);
			if(_info._id.equals(_id)){
				return _info;
			}
		}
		return null;
	}
	
	public void RemoveProject(String _id){
		for(int i = 0; i < this.Projects.size(); i++){
			ProjectInfo _info = this.Projects.get(i);
			if(_info._id.equals(_id)){
				// Removes only the first project with that id; the break stops the loop before the
				// shifted indexes matter.
				this.Projects.remove(i);
				break;
			}
		}
	}
	
	/**
	 * Counts every project whose Active is not 0.
	 */
	public int nProjectOpened(){
		int n = 0;
		for(int i = 0; i < this.Projects.size(); i++){
			ProjectInfo _info = this.Projects.get(i);
			if(_info.Active != 0){
				n++;
			}
		}
		return n;
	}
	
	public void ListMemebers(final IDispatcher _callback){
		try{
			JSONObject _params = new JSONObject();
			_params.put("EchoToken", UserInfo.LoginEchoToken());
			
			HttpPostUtil.Instance.Invoke("listMemeber", _params.toString(), new IDispatcher(ShadingApp.Dispatcher) {				
				@Override
				public void OnAction(Object _arg) {
					Respone_ListMemebers(_callback,(String)_arg);				
				}
			});
		}
		catch(Exception e){
			
		}	
	}
	
	private void Respone_ListMemebers(final IDispatcher _callback, String _respone){
		try{
			DataHelper.HttpPostError _error = DataHelper.CheckHttpResult(_respone);
			if(_error.result == 0){
				Gson gson = DataHelper.GetDeserializeGson();
				UserInfo.MemeberList _memeberList = gson.fromJson(_respone, UserInfo.MemeberList.class);
				if(_callback != null){
					// Members are replaced and each one runs PostBuild before the birthday
					// schedule is rebuilt, so the schedule is built from the new list. All of this
					// happens only when a callback was given.
					this.Memebers = _memeberList.Members;
					
					for(int i = 0; i < this.Memebers.size(); i++){
						UserInfo _member = this.Memebers.get(i);
						_member.PostBuild();
					}
					ActionCache.Instance.rebuildBirthDaySchedule();
					_callback.Invoke(_respone);
				}
			}
			else if(_callback != null){
				_callback.Invoke(_respone);
			}
		}
		catch(Exception _ex){
			_ex.toString();
			_ex.printStackTrace();
		}
	}
	
	public UserInfo FindMemeber(String _id){
		for(int i = 0; i < this.Memebers.size(); i++){
			UserInfo _info = this.Memebers.get(i);
			if(_info._id.equals(_id)){
				return _info;
			}
		}
		return null;
	}
	
	/**
	 * Removes only the first match, and does nothing for an unknown id.
	 */
	public void RemoveMemeber(String _id){
		for(int i = 0; i < this.Memebers.size(); i++){
			UserInfo _info = this.Memebers.get(i);
			if(_info._id.equals(_id)){
				this.Memebers.remove(i);
				break;
			}
		}
	}
	
	/**
	 * Counts members whose IsLeave is 0, so members marked as left by setMemeberLeave are excluded
	 * while they stay in the list.
	 */
	public int nMemeber(){
		int n = 0;
		for(int i = 0; i < this.Memebers.size(); i++){
			UserInfo _info = this.Memebers.get(i);
			if(_info.IsLeave == 0){
				n++;
			}
		}
		return n;
	}
		
	/**
	 * Keeps the order of userIdList and skips ids with no matching member.
	 */
	public ArrayList<UserInfo> GetMemeberList(ArrayList<String> userIdList) {
		ArrayList<UserInfo> retList = new ArrayList<UserInfo>();
		for(int i = 0; i < userIdList.size(); ++i) {
			UserInfo _info = FindMemeber(userIdList.get(i));
			if (_info != null) {
				retList.add(_info);
			}
		}
		return  retList;
	}
	
	//团队详情
	static public void call_teamDetail(String _EchoToken, final IDispatcher _callback){
		try{
			JSONObject _params = new JSONObject();
			_params.put("EchoToken", _EchoToken);
			
			HttpPostUtil.Instance.Invoke("teamDetail", _params.toString(), new IDispatcher(ShadingApp.Dispatcher) {
				@Override
				public void OnAction(Object _arg) {
					// The reply is applied to Instance before the caller's callback runs, so the
					// callback sees the updated team. The callback gets the raw reply whether or
					// not the call succeeded.
					Respone_teamDetail((String)_arg);
					if(_callback != null){
						_callback.Invoke(_arg);
					}
				}
			});
		}
		catch(Exception e){
			
		}	
	}
	
	/**
	 * Returns the server's error message on failure and null on success. On success it updates
	 * Instance and writes the raw reply to team.json.
	 */
	static private String Respone_teamDetail( String _respone){
		String s = null;
		try{
			DataHelper.HttpPostError _error = DataHelper.CheckHttpResult(_respone);
			if(_error.result != 0){
				s = _error.msg;
			}
			else{
				Gson _gson = DataHelper.GetDeserializeGson();
				TeamInfo _teamInfo = _gson.fromJson(_respone, TeamInfo.class);
				TeamInfo.set(_teamInfo);
				SaveCache(_respone);
			}
		}
		catch(Exception _e){
			_e.printStackTrace();
		}
		return s;
	}
	
	static public TeamInfo ReadCache(){
		try{
	     	FileInputStream fis  = ShadingApp.Instance.openFileInput("team.json");	     	
	     	String _content = DataHelper.ReadString(fis);
	     	Gson _gson = DataHelper.GetDeserializeGson();
			TeamInfo _info = _gson.fromJson(_content, TeamInfo.class);
			// A cached team is applied only when its id matches the logged-in team id, so a cache
			// left by another team is ignored. A missing file ends in the catch block with
			// Instance unchanged.
			if(_info._id.equals(UserInfo.LoginTeamId())){
				TeamInfo.set(_info);
			}
		}
		catch(Exception _e){
			_e.toString();
			_e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Also deletes user.json along with this class's two files.
	 */
	static public void clearCache(){
		ShadingApp.Instance.deleteFile("InviteCode.txt");
		ShadingApp.Instance.deleteFile("team.json");
		ShadingApp.Instance.deleteFile("user.json");
	}
	
	static private void SaveCache(String _content){
		try{
	     	FileOutputStream fos  = ShadingApp.Instance.openFileOutput("team.json", ShadingApp.Instance.MODE_PRIVATE);
			// Stores the raw reply in the platform default charset; ReadCache parses the same
			// text.
			byte[] buff = _content.getBytes();
			fos.write(buff);
			fos.close();	
		}
		catch(Exception _e){
			_e.toString();
			_e.printStackTrace();
		}
	}
	
	static public String ReadInviteCodeCache(){
		String s = "";
		try{
	     	FileInputStream fis  = ShadingApp.Instance.openFileInput("InviteCode.txt");
	     	s = DataHelper.ReadString(fis);
	     	// Only a read value of exactly six characters is adopted into InviteCode. Any other
	     	// value read from the file is still returned to the caller.
	     	if(s != null && s.length() == 6){
	     		InviteCode = s;
	     	}
		}
		catch(Exception _e){
			_e.toString();
			_e.printStackTrace();
		}
		return s;
	}
	
	static public void SaveInviteCodeCache(){
		try{
	     	FileOutputStream fos  = ShadingApp.Instance.openFileOutput("InviteCode.txt", ShadingApp.Instance.MODE_PRIVATE);
			byte[] buff = InviteCode.getBytes();
			fos.write(buff);
			fos.close();	
		}
		catch(Exception _e){
			_e.toString();
			_e.printStackTrace();
		}
	}
 	
	/**
	 * Asks the server for a new code, sending the invitation text built from the shared Instance's
	 * ShortName, so Instance must be set first. The callback receives true once the new code is
	 * stored and saved, and false on a server error or when the reply lacks "Code".
	 */
	static public void QueryInviteCodeImpl(final IDispatcher _callback){
        JSONObject js = new JSONObject();
        try {
        	js.put("Content", "邀请您加入" + Instance.ShortName);
			js.put("EchoToken", UserInfo.LoginEchoToken());
			HttpPostUtil.Instance.Invoke("newInvitCode", js.toString(), new IDispatcher(ShadingApp.Dispatcher) {
				@Override
				public void OnAction(Object _arg) {
					DataHelper.HttpPostError _error = DataHelper.CheckHttpResult((String)_arg);
					if(_error.result == 0){
						JSONObject _result = DataHelper.GetHttpResult((String)_arg);
						try {
							InviteCode = _result.getString("Code");
							SaveInviteCodeCache();
							if(_callback != null){
								_callback.Invoke(true);
							}
						} catch(Exception e1) {
							if(_callback != null){
								_callback.Invoke(false);
							}
						}
					}
					else{
						if(_callback != null){
							_callback.Invoke(false);
						}
					}
				}					
			});
        }
        catch(Exception e){

        }
	}
	
	/**
	 * Takes the in-memory code, or the cached one when memory is empty, and sends it to the server
	 * to check it is still usable. A valid code is saved again and reported as true. A rejected
	 * code, or having no code at all, falls through to QueryInviteCodeImpl for a fresh one.
	 */
	static public void QueryInviteCode(final IDispatcher _callback){
		String _content = TeamInfo.InviteCode; 
		if(_content == null || _content.length() == 0){
			_content = TeamInfo.ReadInviteCodeCache();
		}
		
		if(_content.length() > 0){
	        JSONObject js = new JSONObject();
	        try {
				js.put("invitCode", _content);
	     		js.put("EchoToken", UserInfo.LoginEchoToken());
				HttpPostUtil.Instance.Invoke("invitCode", js.toString(), new IDispatcher(ShadingApp.Dispatcher) {
					@Override
					public void OnAction(Object _arg) {
						DataHelper.HttpPostError _error = DataHelper.CheckHttpResult((String)_arg);
						if(_error.result == 0){
							SaveInviteCodeCache();
							if(_callback != null){
								_callback.Invoke(true);
							}
						}
						else{
							QueryInviteCodeImpl(_callback);
						}		
						
					}	
				});

	        }
	        catch(Exception e){

	        }
		}
		else{
			//立刻获取
			QueryInviteCodeImpl(_callback);
		}
	}
	
	/**
	 * Serialized by Gson into the JSON body {"EchoToken": ..., "UserID": ...} used by both member
	 * requests below.
	 */
	static public class RemoveUserRequest{
		public String EchoToken = "";
		public String UserID = "";
	}
	
	/**
	 * The waiting dialog is shown before the request and hidden when the reply arrives. On success
	 * the callback runs before the member is removed from Memebers, so during the callback the
	 * member is still in the list.
	 */
	public void removeTeamMemeber(final String _userID,final IDispatcher _callback){
		ShadingApp.Instance.showWaitingDlg();
		
		RemoveUserRequest _request = new RemoveUserRequest();
		_request.EchoToken = UserInfo.LoginEchoToken();
		_request.UserID = _userID;
		Gson _gson = DataHelper.GetDeserializeGson();
		String _param = _gson.toJson(_request);
		HttpPostUtil.Instance.Invoke("removeTeamMemeber", _param, new IDispatcher(ShadingApp.Dispatcher) {
			@Override
			public void OnAction(Object _arg) {
				ShadingApp.Instance.hideWaitingDlg();
				DataHelper.HttpPostError _error = DataHelper.CheckHttpResult((String)_arg);
				if(_error.result != 0){
					if(_callback != null){
						_callback.Invoke(false);
					}
					Toast.makeText(ShadingApp.Instance, _error.msg, Toast.LENGTH_SHORT).show();
				}
				else{
					if(_callback != null){
						_callback.Invoke(true);
					}
					TeamInfo.this.RemoveMemeber(_userID);
				}
			}	
		});
	}
	
	/**
	 * Posts to leaveTeam. On success the member stays in Memebers but is marked with IsLeave 1 and
	 * the current time, which removes them from nMemeber's count. The callback runs before that
	 * marking.
	 */
	public void setMemeberLeave(final String _userID,final IDispatcher _callback){
		ShadingApp.Instance.showWaitingDlg();
		
		RemoveUserRequest _request = new RemoveUserRequest();
		_request.EchoToken = UserInfo.LoginEchoToken();
		_request.UserID = _userID;
		Gson _gson = DataHelper.GetDeserializeGson();
		String _param = _gson.toJson(_request);
		HttpPostUtil.Instance.Invoke("leaveTeam", _param, new IDispatcher(ShadingApp.Dispatcher) {
			@Override
			public void OnAction(Object _arg) {
				ShadingApp.Instance.hideWaitingDlg();
				DataHelper.HttpPostError _error = DataHelper.CheckHttpResult((String)_arg);
				if(_error.result == 0){
					if(_callback != null){
						_callback.Invoke(true);
					}
					UserInfo _info = TeamInfo.this.FindMemeber(_userID);
					_info.IsLeave = 1;
					_info.LeaveTime = new Date();
				}
				else{
					if(_callback != null){
						_callback.Invoke(false);
					}
					Toast.makeText(ShadingApp.Instance, _error.msg, Toast.LENGTH_SHORT).show();
				}
			}	
		});
	}
	
}
