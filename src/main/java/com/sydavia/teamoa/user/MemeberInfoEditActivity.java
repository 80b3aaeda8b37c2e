/*
 * Shows an editable profile form for one team member, posts each changed field to the server, and
 * lets the member's avatar be replaced from the album or the camera. onCreate finds the member
 * from the "UserID" intent extra, sets up the avatar menu, the input host and the header, then
 * RefreshData builds one row per field through addItem. Each row is registered with the shared
 * VarInputHost, which calls onTextInput when a value is committed. That method sends an
 * "updateUser" request, and on a zero result writes the value into the UserInfo field named by the
 * row's key and rebuilds the form. Picked photos come back through onActivityResult and are
 * uploaded by setImageToHeadView.
 */
package com.sydavia.teamoa.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydavia.teamoa.R;
import com.sydavia.teamoa.control.AppHeaderView;
import com.sydavia.teamoa.control.CircleImageView;
import com.sydavia.teamoa.data.DataHelper;
import com.sydavia.teamoa.data.DateHelper;
import com.sydavia.teamoa.data.ShadingApp;
import com.sydavia.teamoa.data.SysCfg;
import com.sydavia.teamoa.data.TeamInfo;
import com.sydavia.teamoa.data.UserInfo;
import com.sydavia.teamoa.input.CustomTextEditor;
import com.sydavia.teamoa.input.SelectMenuView;
import com.sydavia.teamoa.input.TextInputView;
import com.sydavia.teamoa.uitool.DisplayUtil;
import com.sydavia.teamoa.uitool.PhotoCaptureHelper;
import com.sydavia.teamoa.uitool.VarInputHost;
import com.sydavia.teamoa.util.HttpPostUtil;
import com.sydavia.teamoa.util.IDispatcher;
import com.sydavia.teamoa.util.UploadImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class MemeberInfoEditActivity extends Activity implements View.OnClickListener, CustomTextEditor.OnTextInput {
    /**
     * Member being edited. Every row reads its value from it, and successful edits write back into
     * it.
     */
    UserInfo mUserInfo = null;

    /**
     * Parent of all rows. RefreshData empties it and fills it again from scratch.
     */
    LinearLayout mContainer = null;

    /**
     * Shared input host. It is given the content root in onCreate before RefreshData registers any
     * rows with it.
     */
    VarInputHost mInputHost = new VarInputHost();

    /**
     * Two-item avatar picker. The order of its items decides the index that OnPhotoMenuSelect
     * receives.
     */
    private SelectMenuView mAvatarSelectMenuView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memeber_info_edit);

        mContainer = (LinearLayout)findViewById(R.id.Container);

        // Created before any activity result can arrive, because onActivityResult asks it whether
        // a result belongs to it.
        mPhotoCaptureHelper = new PhotoCaptureHelper(this);

        mAvatarSelectMenuView = (SelectMenuView)findViewById(R.id.photo_take_menu);
        // Added first, so the album item is index 0 and the camera item is index 1.
        mAvatarSelectMenuView.addMenuItem(getResources().getString(R.string.from_album));
        mAvatarSelectMenuView.addMenuItem(getResources().getString(R.string.from_camera));
        mAvatarSelectMenuView.buildMenu();
        mAvatarSelectMenuView.setOnMenuSelect(new SelectMenuView.OnMenuSelectListener() {
            @Override
            public void OnMenuSelect(int _iMen, String _menuItem) {
                OnPhotoMenuSelect(_iMen, _menuItem);
            }
        });

        View _rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        mInputHost.OnInit(this, _rootView);

        String _userID = getIntent().getStringExtra("UserID");
        // The id comes from the launching intent, and all later reads and posts use the member
        // found here.
        mUserInfo = TeamInfo.Instance.FindMemeber(_userID);


        AppHeaderView headerView = (AppHeaderView)findViewById(R.id.Header);
        headerView.setOnButtonClickEvent(this);

        // Runs last because it needs mContainer, mInputHost and mUserInfo to be set already.
        RefreshData();
    }

    /**
     * A negative index does nothing, 0 opens the album and any other non-negative index opens the
     * camera. Either way the chosen image comes back later through onActivityResult, not as a
     * return value.
     */
    public void OnPhotoMenuSelect(int _iMen, String _menuItem){
        if(_iMen >= 0){
            if(_iMen == 0){
                mPhotoCaptureHelper.choseHeadImageFromAlbum(this, null);
            }
            else{
                mPhotoCaptureHelper.choseHeadImageFromCameraCapture(this, null);
            }
        }
    }
    @Override
    protected void onResume() {
        // Registers this activity with ShadingApp as the current one each time it comes to the
        // front.
        ShadingApp.Instance.mMainAvitity = this;

        super.onResume();

    }

    /**
     * Same as the full overload, with no typed content object attached.
     */
    void addItem(int _id, String _Key, String _title, String _content, String _hint, String _tips, int maxTextLen,  CustomTextEditor.InputType _inputType){
        addItem(_id,_Key,_title,_content,_hint,_tips,maxTextLen,_inputType,null);
    }

    /**
     * Inflates one 60sp row, appends it to mContainer, fills in the title and shown text, packs
     * key, hint, tips, max length and the typed object into a TextInputInfo, and registers the row
     * with mInputHost so that tapping it opens an editor of the given type. _object carries the
     * typed value, for example a Date or an AddressInfo, next to the display string.
     */
    void addItem(int _id, String _Key, String _title, String _content, String _hint, String _tips, int maxTextLen,  CustomTextEditor.InputType _inputType, Object _object)
    {
        EditItem _item = new EditItem();


        View headerView = getLayoutInflater().inflate(R.layout.item_info_edit_item,null);

        LinearLayout.LayoutParams splitterLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.sp2px(this,60));
        headerView.setLayoutParams(splitterLayoutParams);

        mContainer.addView(headerView);

        _item.mID = _id;
        _item.mRootView = headerView;

        _item.mContentView = (TextView)headerView.findViewById(R.id.Content);
        _item.mContentView.setText(_content);

        // Only PhoneNo rows get the phone keyboard type, which includes the QQ row because it also
        // passes PhoneNo.
        if(_inputType == CustomTextEditor.InputType.PhoneNo){
            _item.mContentView.setInputType(InputType.TYPE_CLASS_PHONE);
        }
        TextView _titleView = (TextView)headerView.findViewById(R.id.Title);
        _titleView.setText(_title);

        _item.mInputType = _inputType;

        View _triggerView = headerView.findViewById(R.id.Trigger);

        TextInputView.TextInputInfo _Info = new TextInputView.TextInputInfo();
        _Info.mContent = _content;
        _Info.mHintText = _hint;
        _Info.mTipsText = _tips;
        _Info.mTitle = _title;
        _Info.mContentObject = _object;

        _item.mInputInfo = _Info;
        // The key is also the name of a public UserInfo field. onTextInput uses it both as the
        // JSON key and for the reflective write.
        _Info.mKey = _Key;
        _Info.mMaxChar = maxTextLen;

        // Passes this activity as the callback, so every row's commit ends up in onTextInput.
        mInputHost.RegisteClickInput(_item.mContentView, _triggerView, _inputType, _item.mInputInfo, this );

        // Appended in call order, so the list follows the order of the rows on screen.
        mItems.add(_item);

        ShadingApp.setDefaultFont(headerView);
    }

    /**
     * Date rows show an empty string for a null date and otherwise text from DateHelper. They pass
     * no hint or tips, use -1 for no length cap, and keep the Date itself as the content object.
     */
    void addItem(int id, String _Key, String _title, Date _dateConent, CustomTextEditor.InputType _inputType){

        String _content = "";
        if(_dateConent == null){
            _content = "";
        }
        else{
            _content = DateHelper.dateToString(_dateConent);
        }

        addItem(id,_Key,_title,_content,"","",-1,_inputType, _dateConent);
    }

    /**
     * Builds the request body in one of two shapes. For an Address edit, the whole AddressInfo is
     * wrapped with token and user id and serialised by Gson. Any other type gives a flat JSON
     * object, so editing Name gives {"Name": value, "EchoToken": token, "UserID": id}, with the
     * value converted by GetJsonValue. The result is applied later in the callback, and the method
     * itself returns false.
     */
    @Override
    public boolean onTextInput(CustomTextEditor.EditContext _item, Object _input) {
        String _text = _input.toString();

        String _postData = "";
        try {
            TextInputView.TextInputInfo _info = (TextInputView.TextInputInfo) _item.mInfo;
            if (_item.mTextType == CustomTextEditor.InputType.Address) {
                UserInfo.AddressInfo _add = (UserInfo.AddressInfo) _input;
                AddressPostData _post =  new AddressPostData();
                _post.Address = _add;
                _post.EchoToken = UserInfo.LoginEchoToken();
                _post.UserID = mUserInfo._id;
                _postData = DataHelper.GetDeserializeGson().toJson(_post);
            } else {
                JSONObject _params = new JSONObject();
                _params.put(_info.mKey, VarInputHost.GetJsonValue(_text, _item.mTextType));
                _params.put("EchoToken", UserInfo.LoginEchoToken());
                _params.put("UserID", mUserInfo._id);
                _postData = _params.toString();
            }
        }
        catch (Exception ex){

        }
        // Final copies so the anonymous callback below can still use the edit context and the
        // input after this method returns.
        final CustomTextEditor.EditContext _edContext = _item;
        final Object _edInput = _input;
        // Shown before the request is sent. The callback hides it before anything else, whether
        // the request succeeded or not.
        ShadingApp.Instance.showWaitingDlg("正在操作");

        HttpPostUtil.Instance.Invoke("updateUser", _postData, new IDispatcher(ShadingApp.Dispatcher) {
            @Override
            public void OnAction(Object _arg) {
                ShadingApp.Instance.hideWaitingDlg();

                try {
                    String _edText = _edInput.toString();

                    // A non-zero result shows the server message and changes nothing: the model,
                    // the row and the open editor stay as they were.
                    DataHelper.HttpPostError _error = DataHelper.CheckHttpResult((String)_arg);
                    if(_error.result != 0)
                    {
                        Toast.makeText(getApplicationContext(), _error.msg, Toast.LENGTH_SHORT).show();
                    }
                    else{
                        final TextInputView.TextInputInfo _edInfo = (TextInputView.TextInputInfo)_edContext.mInfo;

                        // the input key names the UserInfo field to update
                        Field KeyValue =  mUserInfo.getClass().getField(_edInfo.mKey);
                        // Address edits store the AddressInfo object as it is. Other types are
                        // first turned from text into their field value by GetRealValue, and then
                        // PostBuild runs on the updated member.
                        if(_edContext.mTextType == CustomTextEditor.InputType.Address) {
                            KeyValue.set(mUserInfo,_edInput);
                        }
                        else {
                            Object _value =  VarInputHost.GetRealValue(_edText, _edContext.mTextType);
                            KeyValue.set(mUserInfo, _value);
                            mUserInfo.PostBuild();
                        }

                        // Job rows show GetDispTitle instead of the raw text, matching how
                        // RefreshData displays the title.
                        if(_edContext.mTextType == CustomTextEditor.InputType.Job){
                            _edContext.mEditTarget.setText(mUserInfo.GetDispTitle());
                        }
                        else
                            _edContext.mEditTarget.setText(_edText);
                        _edContext.mEditor.hideInput();

                        // Rebuilds every row from the updated mUserInfo, so the whole form shows
                        // the new state.
                        RefreshData();
                    }
                } catch (Exception e) {
                    return;
                }

            }
        });

        return false;
    }

    /**
     * Body used for address updates. Gson serialises its Address, EchoToken and UserID fields
     * together.
     */
    public class AddressPostData{
        UserInfo.AddressInfo Address;
        String EchoToken = "";
        String UserID ="";
    }
    /**
     * Clears the container and builds the form again: the avatar header, then 17 field rows with
     * ids 0 to 16 in display order (Name is 0, Passport is 16). A plain spacer comes before Phone,
     * and the warning band comes before the Address, ID card and passport rows.
     */
    public void RefreshData(){
        mContainer.removeAllViews();
        String _jobTitle = mUserInfo.GetDispTitle();

        addAvatarHeader();

        int _id = 0;
        addItem(_id++,"Name","姓名", mUserInfo.Name,"请输入姓名","请填写真实姓名或者团队成员之间的昵称",10, CustomTextEditor.InputType.Text);
        // Shows the display text from GetSex, while the key "Gender" names the field that an edit
        // writes.
        addItem(_id++,"Gender","性别",mUserInfo.GetSex(),"","",-1, CustomTextEditor.InputType.Sex);
        addItem(_id++, "BirthDay", "生日", mUserInfo.BirthDay, CustomTextEditor.InputType.Date);
        addItem(_id++, "JoinJobTime", "参加工作时间", mUserInfo.JoinJobTime, CustomTextEditor.InputType.Date);
        // The row shows the display title, and the raw Title value travels as the content object.
        addItem(_id++, "Title", "职位", _jobTitle, "职位描述", "请填写该员工的职位", -1, CustomTextEditor.InputType.Job, mUserInfo.Title);
        addItem(_id++, "JoinTeamTime", "入职时间", mUserInfo.JoinTeamTime, CustomTextEditor.InputType.Date);
        addItem(_id++, "JoinProTime", "入行时间", mUserInfo.JoinProTime, CustomTextEditor.InputType.Date);

        addItem(_id++,"Graduate","学历", mUserInfo.Graduate,"学历","请填写该员工的学历",-1, CustomTextEditor.InputType.Graduate);
        addItem(_id++,"ArtOrScience","文理科", mUserInfo.GetArtSciene(),"文理科","请填写该员工的文理科",-1, CustomTextEditor.InputType.ArtOfScene);
        addSpace();

        addItem(_id++,"Phone","电话", mUserInfo.Phone,"请输入电话号码","请填写手机或者固定电话号码",-1, CustomTextEditor.InputType.PhoneNo);
        addItem(_id++, "EMail", "邮箱", mUserInfo.EMail, "请输入电子邮箱","请填写常用的电子邮箱  ",-1, CustomTextEditor.InputType.EMail);
        addItem(_id++, "QQ", "QQ", mUserInfo.QQ, "请输入QQ号码", "请填写常用的QQ号码", -1, CustomTextEditor.InputType.PhoneNo);

        addItem(_id++,"Marriage","婚否", mUserInfo.GetMarrage(),"职位描述","请填写该员工的职位",-1, CustomTextEditor.InputType.Marriage);
        addItem(_id++, "HomeTown", "家乡", mUserInfo.HomeTown, "职位描述", "请填写该员工的职位",-1, CustomTextEditor.InputType.City);
        addWarningSpace();

        // A member with no address gets an empty row.
        addItem(_id++,"Address","住址", mUserInfo.Address == null ? "" : mUserInfo.Address.toString(),"职位描述","请填写该员工的职位",-1, CustomTextEditor.InputType.Address,mUserInfo.Address);
        // The last argument caps input length: 18 here (a resident ID card number has 18 characters),
        // 24 for the passport row. -1 is passed for rows without a cap.
        addItem(_id++, "IDCardNo", "身份证号", mUserInfo.IDCardNo, "请输入身份证号", "请填写身份证号", 18, CustomTextEditor.InputType.Text);
        addItem(_id++, "Passport", "护照号", mUserInfo.Passport, "请输入护照号", "请填写护照号", 24, CustomTextEditor.InputType.Text);


        for(int i = 0; i < mItems.size(); i++){
        }

        // Applied once to the whole activity after every row has been added.
        ShadingApp.setDefaultFont(this);
    }

    /**
     * A blank 40sp band in the separator colour, used to split groups of rows.
     */
    void addSpace(){
        TextView spaceView = new TextView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,DisplayUtil.sp2px(this,40.0f));
        spaceView.setLayoutParams(layoutParams);
        spaceView.setText("");

        spaceView.setBackgroundColor(getResources().getColor(R.color.text_back_bright_dark));
        mContainer.addView(spaceView);
    }

    private PhotoCaptureHelper mPhotoCaptureHelper = null;
    private CircleImageView mAvatarImage = null;

    /**
     * Shared by every avatar load. The default avatar is shown while loading, for an empty URL and
     * on failure. Images are cached in memory and on disk, and RGB_565 uses half the memory per
     * pixel of ARGB_8888.
     */
    private static DisplayImageOptions options =
            new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_avatar)
                    .showImageForEmptyUri(R.drawable.default_avatar)
                    .showImageOnFail(R.drawable.default_avatar)
                    .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
    /**
     * Adds a 120sp header whose avatar opens the album/camera menu when tapped. The image URL is
     * ROOT_URL + "head/" + id + ".jpg", so a member with id 42 loads ROOT_URL + "head/42.jpg".
     */
    void addAvatarHeader(){

        View headerView = getLayoutInflater().inflate(R.layout.item_user_info_avatar_edit,null);
        mAvatarImage = (CircleImageView) headerView.findViewById(R.id.Avatar);
        mAvatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAvatarSelectMenuView.show();
            }
        });

        // Uses the same id + ".jpg" name under "head" that setImageToHeadView uploads to.
        String HeadUrl = SysCfg.ROOT_URL + "head/" + mUserInfo._id + ".jpg";
        ImageLoader.getInstance().displayImage(HeadUrl, mAvatarImage, options, null);

        LinearLayout.LayoutParams splitterLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.sp2px(this,120));
        headerView.setLayoutParams(splitterLayoutParams);
        mContainer.addView(headerView);
    }

    /**
     * Inflated banner with the separator background, inserted before the private-information rows.
     */
    void addWarningSpace(){
        View headerView = getLayoutInflater().inflate(R.layout.item_user_private_info_edit_warning, null);
        headerView.setBackgroundColor(getResources().getColor(R.color.text_back_bright_dark));
        LinearLayout.LayoutParams splitterLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.sp2px(this,60));
        headerView.setLayoutParams(splitterLayoutParams);
        mContainer.addView(headerView);
    }

    /**
     * Activity 结果回调
     * */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent _argIntent) {
        // Handles two separate cases in turn: a result from another screen that reports a change,
        // and a result from the photo picker.
        super.onActivityResult(requestCode, resultCode, _argIntent);

        boolean bFinalResult = false;

        // Code 1 with a true "RESULT" extra marks the form dirty and runs PostBuild on the member.
        if (resultCode == 1) {
            if (_argIntent.hasExtra("RESULT")) {
                bFinalResult = _argIntent.getBooleanExtra("RESULT", false);
            }

            if (bFinalResult) {
                IsDirty = true;
                mUserInfo.PostBuild();
            }
        }

        // The helper decides whether this result belongs to the album or camera request. Only a
        // non-null bitmap is uploaded.
        if(true == mPhotoCaptureHelper.checkResult(requestCode, resultCode, _argIntent, this, null)){
            Bitmap selectImg = mPhotoCaptureHelper.getResult();
            if(selectImg != null){
                setImageToHeadView(selectImg);

            }
        }
    }

    /**
     * Becomes true once a returned screen reports a change in onActivityResult.
     */
    boolean IsDirty = false;
    /**
     * Returns result code 1 with RESULT true and WHERE "Memeber" to the caller, then finishes. The
     * slide animation is set right after finish so that it applies to this exit.
     */
    private void OnBack() {
        Intent intent = new Intent();
        intent.putExtra("RESULT", true);
        intent.putExtra("WHERE", "Memeber");

        setResult(1, intent);

        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }
    @Override
    public void onClick(View v) {
        // Only the header's cancel button is handled, and it leaves the same way as the Back key.
        switch (v.getId()) {
            case R.id.BtnCancel:
                OnBack();
               break;
            default:
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean Res = false;
        // The Back key is consumed and returns true, so the default handling does not finish the
        // activity a second time.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            OnBack();
            Res = true;
        }
        else{
            Res = super.onKeyDown(keyCode, event);
        }

        return Res;
    }

    /**
     * One entry per addItem call, holding each row's views, id and input settings.
     */
    ArrayList<EditItem> mItems = new ArrayList<EditItem>();
    /**
     * Record for one form row: its root and content views, its id, and the input settings
     * registered for it.
     */
    public static class EditItem{

        TextView mContentView = null;
        View mRootView = null;
        int mID = 0;
        TextInputView.TextInputInfo mInputInfo = null;
        CustomTextEditor.InputType mInputType = CustomTextEditor.InputType.Text;
    }

    // 上传头像并在成功后显示
    private void setImageToHeadView(Bitmap photo) {
        // Uploads the bitmap as id + ".jpg" into "head" with the login token. The callback reads
        // "result" from the JSON reply: non-zero shows a failure toast, and zero shows a success
        // toast and puts the new image in place. A reply that cannot be parsed only prints the
        // stack trace, and the avatar stays unchanged.
        if (photo != null) {
            UploadImage _uploader = new UploadImage();
            _uploader.uploadImage( photo, mUserInfo._id + ".jpg", mUserInfo._id, "head",UserInfo.LoginEchoToken(), new IDispatcher(ShadingApp.Dispatcher) {
                @Override
                public void OnAction(Object _arg) {
                    String _respone = (String) _arg;
                    try {
                        JSONObject _respJson = new JSONObject(_respone);
                        int _errorCode = _respJson.getInt("result");
                        if(_errorCode != 0){
                            Toast.makeText(getApplicationContext(), "设置头像失败", Toast.LENGTH_SHORT).show();
                        }
                        else{
                            Toast.makeText(getApplicationContext(), "设置头像成功", Toast.LENGTH_SHORT).show();
                            // Shows the local bitmap right away instead of loading it again from
                            // the server.
                            mAvatarImage.setImageBitmap(photo);
                            // The server image keeps the same URL, so the disk and memory caches
                            // are cleared to make ImageLoader fetch the new file next time.
                            ImageLoader.getInstance().getDiskCache().clear();
                            ImageLoader.getInstance().clearMemoryCache();
                        }

                    } catch (Exception _e) {
                        _e.printStackTrace();
                        return;
                    }
                }
            });

        }
    }
}
