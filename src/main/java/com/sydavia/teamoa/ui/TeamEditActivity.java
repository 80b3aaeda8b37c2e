/*
 * Builds a team-settings screen as a vertical list of rows filled from the shared
 * TeamInfo.Instance, topped by a header with the team logo and cover image. Text-like rows are
 * registered with a VarInputHost, which calls onTextInput when a value is confirmed; that method
 * posts the change to "updateTeamDetail" and, on success, writes the value into the TeamInfo field
 * whose public name equals the row key, by reflection. Command rows open other screens instead,
 * and onActivityResult refreshes the manager row on return. Tapping the logo or cover sets
 * mPhotoUsage and a crop size, then shows a shared album/camera menu. The picked bitmap is
 * uploaded, and mPhotoUsage is read again to choose which view and label the response applies to.
 * onCreate initialises mInputHost and the photo menu before RefreshData registers rows and click
 * handlers that use them.
 */
package com.sydavia.teamoa.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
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
import com.sydavia.teamoa.input.CustomTextEditor.EditContext;
import com.sydavia.teamoa.input.CustomTextEditor.InputType;
import com.sydavia.teamoa.input.CustomTextEditor.OnTextInput;
import com.sydavia.teamoa.input.SelectMenuView;
import com.sydavia.teamoa.input.SelectMenuView.OnMenuSelectListener;
import com.sydavia.teamoa.input.TextInputView;
import com.sydavia.teamoa.input.TextInputView.TextInputInfo;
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

public class TeamEditActivity extends Activity implements OnClickListener ,OnTextInput {

    /**
     * Request codes for startActivityForResult. onActivityResult compares only against
     * RESULT_TEAM_MANAGER, and the invite screen is launched with that same code, so returning
     * from it also refreshes the manager row.
     */
    public final static int RESULT_TEAM_MANAGER = 101;
    public final static int RESULT_TEAM_HOLIDAYS = 102;

    /**
     * Every addItem, addSpace and addAvatarHeader call appends here, so the on-screen order is the
     * call order in RefreshData.
     */
    LinearLayout mContainer = null;
    /**
     * Owns the text editors: rows are registered through RegisteClickInput, and OnBack asks it to
     * close an open editor first.
     */
    VarInputHost mInputHost = new VarInputHost();
    private SelectMenuView mAvatarSelectMenuView = null;
    /**
     * Rows in insertion order; FindItem scans this list by title.
     */
    ArrayList<EditItem> mItems = new ArrayList<EditItem>();

    PhotoCaptureHelper mPhotoCaptureHelper = null;
    /**
     * Set just before the photo menu opens and read again when the upload response arrives, so it
     * decides both the upload usage string and which image view is updated.
     */
    PhotoUsage mPhotoUsage = PhotoUsage.TEAM_LOGO;

    /**
     * Built in the constructor. Each shows its default drawable while loading, for an empty URI
     * and on failure, and caches in memory and on disk.
     */
    DisplayImageOptions TeamBkLoaderOptions;
    DisplayImageOptions TeamLogoLoaderOptions;

    public enum PhotoUsage {TEAM_LOGO,TEAM_BACKGROUDN };

    /**
     * Returns the first row whose title equals _Title, or null. Titles act as lookup keys, so
     * callers that dereference the result, such as RefreshData and onActivityResult, need a row
     * with exactly that title to have been added.
     */
    EditItem FindItem(String _Title)
    {
        for (int i = 0; i < mItems.size(); i++)
        {
            EditItem item = mItems.get(i);
            if (item.mInputInfo.mTitle.equals(_Title))
            {
                return item;
            }
        }
        return null;
    }


    /**
     * State for one row: mContentView shows the current value and mInputInfo carries key, title
     * and limits. mContext is set only for non-Command rows, since Command rows are not registered
     * with the input host.
     */
    public static class EditItem
    {
        TextView mContentView = null;
        View mRootView = null;
        CustomTextEditor.EditContext mContext = null;
        int mID = 0;
        TextInputView.TextInputInfo mInputInfo = null;
        CustomTextEditor.InputType mInputType = CustomTextEditor.InputType.Text;
    }


    public TeamEditActivity() {
        TeamBkLoaderOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_team_bg)
                .showImageForEmptyUri(R.drawable.default_team_bg)
                .showImageOnFail(R.drawable.default_team_bg)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        TeamLogoLoaderOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_team_logo)
                .showImageForEmptyUri(R.drawable.default_team_logo)
                .showImageOnFail(R.drawable.default_team_logo)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    private CircleImageView mAvatarImage = null;
    private ImageView mBackgroundImage = null;

    protected void ShowSelectTeamBkMenu()
    {
        // mPhotoUsage must be set before show(), because the upload and the response handler both
        // read it later. Cover images are cropped to 1024x1024; the logo path below uses 256x256.
        mPhotoUsage = PhotoUsage.TEAM_BACKGROUDN;
        mPhotoCaptureHelper.output_X = 1024;
        mPhotoCaptureHelper.output_Y = 1024;
        mPhotoCaptureHelper.CropSelectedPhoto = true;
        mAvatarSelectMenuView.SetTitle("团队封面");
        mAvatarSelectMenuView.show();
    }

    protected void ShowSelectTeamLogo()
    {
        mPhotoUsage = PhotoUsage.TEAM_LOGO;
        mPhotoCaptureHelper.output_X = 256;
        mPhotoCaptureHelper.output_Y = 256;
        mPhotoCaptureHelper.CropSelectedPhoto = true;
        mAvatarSelectMenuView.SetTitle("团队Logo");
        mAvatarSelectMenuView.show();
    }

    /**
     * Needs the layout already set, since it looks up R.id.photo_take_menu. Menu index 0 is the
     * album item and 1 the camera item, matching the branches in OnPhotoMenuSelect.
     */
    void OnInitPhotoTakeMenu(  )
    {
        mPhotoCaptureHelper = new PhotoCaptureHelper(this);
        mAvatarSelectMenuView = (SelectMenuView)findViewById(R.id.photo_take_menu) ;
        mAvatarSelectMenuView.addMenuItem(getResources().getString(R.string.from_album));
        mAvatarSelectMenuView.addMenuItem(getResources().getString(R.string.from_camera));
        mAvatarSelectMenuView.buildMenu();
        mAvatarSelectMenuView.setOnMenuSelect(new OnMenuSelectListener()
        {
            public void OnMenuSelect(int _iMen,String _menuItem)
            {
                OnPhotoMenuSelect( _iMen,_menuItem);
            }
        });
    }

    public void OnPhotoMenuSelect(int _iMen,String _menuItem)
    {
        // Negative indices are ignored; 0 opens the album picker and any other non-negative index
        // opens the camera.
        if ( _iMen >= 0 )
        {
            if (_iMen == 0 )
            {
                //相册
                mPhotoCaptureHelper.choseHeadImageFromAlbum(this,null);
            }
            else
            {
                mPhotoCaptureHelper.choseHeadImageFromCameraCapture(this,null);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_info_edit);

        mContainer = (LinearLayout)findViewById(R.id.Container);

        // The content root is handed to the input host as the parent for its editors.
        View _rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        mInputHost.OnInit(this,_rootView);
        OnInitPhotoTakeMenu();
        ((AppHeaderView)findViewById(R.id.Header)).setOnButtonClickEvent(this);
        ((AppHeaderView)findViewById(R.id.Header)).setCommit("");
        ((AppHeaderView)findViewById(R.id.Header)).setTitle(getResources().getString(R.string.团队设置));

        // RefreshData only appends rows, so running it again without clearing mContainer would add
        // a second copy of every row.
        RefreshData();
    }

    /**
     * Shorthand for a row with no content object and the default 50 sp height.
     */
    void addItem(int _id,String _Key,String _title,String _content,String _hint,String _tips,int maxTextLen,InputType _inputType)
    {
        addItem(_id,_Key,_title,_content,_hint,_tips,maxTextLen,_inputType,null);
    }

    void addItem(int _id,String _Key,String _title,String _content,String _hint,String _tips,int maxTextLen,InputType _inputType,Object _object)
    {
        addItem(_id,_Key,_title,_content,_hint,_tips,maxTextLen,_inputType,_object,50);
    }


    /**
     * Inflates one row, sets its height to _h converted by sp2px, appends it to mContainer and
     * records it in mItems. For example, the default _h of 50 becomes DisplayUtil.sp2px(this, 50)
     * pixels. maxTextLen is stored unchanged as mMaxChar.
     */
    void addItem(int _id,String _Key,String _title,String _content,String _hint,String _tips,int maxTextLen,InputType _inputType,Object _object,float _h)
    {

        final EditItem _item = new EditItem();

        final View _triggerView;

        LayoutInflater inflater = getLayoutInflater();
        View headerView = inflater.inflate(R.layout.item_info_edit_item, null);
        int _itemHeight = DisplayUtil.sp2px(this, _h);
        LinearLayout.LayoutParams splitterLayoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, _itemHeight);
        headerView.setLayoutParams(splitterLayoutParams);
        mContainer.addView(headerView);

        _item.mID = _id;
        _item.mRootView = headerView;
        _item.mContentView = (TextView)headerView.findViewById(R.id.Content);
        _item.mContentView.setText(_content);

        TextView _titleView = (TextView)headerView.findViewById(R.id.Title);

        _titleView.setText(_title);

        _item.mInputType = _inputType;
        _triggerView= headerView.findViewById(R.id.Trigger);
        TextInputInfo _Info = new TextInputInfo();
        _Info.mContent=_content;
        _Info.mHintText = _hint;
        _Info.mTipsText = _tips;
        _Info.mTitle = _title;
        _Info.mContentObject = _object;
        _item.mInputInfo = _Info;
        _Info.mKey = _Key;
        _Info.mMaxChar = maxTextLen;

        // Command rows skip the input host and send taps to onItemCommand, reading the row back
        // from the trigger's tag. All other types get an EditContext from the host, whose
        // confirmations call onTextInput here.
        if ( _inputType == InputType.Command)
        {
            _triggerView.setTag(_item);
            _triggerView.setOnClickListener(new OnClickListener()
            {
                public void onClick(View view)
                {
                    EditItem _itemClick = (EditItem)_triggerView.getTag();
                    onItemCommand(_itemClick);
                }
            });
        }
        else {
            _item.mContext = mInputHost.RegisteClickInput(_item.mContentView,_triggerView, _inputType, _item.mInputInfo, this);
        }

        mItems.add(_item);
    }

    /**
     * Date rows show "未填写" for a null date, otherwise the DateHelper text. The Date itself becomes
     * the content object, and hint, tips and length limit are left empty or -1.
     */
    void addItem(int id,String _Key,String _title,Date _dateConent, InputType _inputType)
    {
        String _content="未填写";
        if ( _dateConent == null)
        {

        }
        else
        {
            _content = DateHelper.dateToString(_dateConent);
        }

        addItem(id,_Key,_title,_content,"","",-1,_inputType,_dateConent);
    }

    /**
     * Chooses the target screen by row title. Each launch slides in from the right, and a title
     * that matches none of the three branches does nothing.
     */
    public void onItemCommand(final EditItem _itemClick)
    {

        if ( _itemClick.mInputInfo.mTitle.equals("管理员") )
        {
            Intent intent = new Intent();
            intent.putExtra("name", "SampleUser");
            intent.setClass(this, TeamManagerEditActivity.class);
            startActivityForResult(intent, RESULT_TEAM_MANAGER);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
        else
        if ( _itemClick.mInputInfo.mTitle.equals("放假设置") )
        {
            Intent intent = new Intent();
            intent.putExtra("name", "SampleUser");
            intent.setClass(this, TeamHolidayEditActivity.class);
            startActivityForResult(intent, RESULT_TEAM_HOLIDAYS);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
        else if ( _itemClick.mInputInfo.mTitle.equals("邀请同事") )
        {
            Intent intent = new Intent();
            intent.putExtra("name", "SampleUser");
            intent.setClass(this, InviteActivity.class);
            startActivityForResult(intent, RESULT_TEAM_MANAGER);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    /**
     * Payload for address edits, serialized with Gson so the whole AddressInfo travels next to the
     * echo token.
     */
    public class AddressPostData
    {
        UserInfo.AddressInfo Address;
        String EchoToken="";
    }

    @Override
    public boolean onTextInput(final CustomTextEditor.EditContext _item, Object _input)
    {
        // _edInput keeps the raw object, which is an AddressInfo for address rows, so the callback
        // can store it unchanged.
        final String _text = _input.toString();
        final Object _edInput = _input;

        String _postData="";
        try {

            final TextInputInfo _info = (TextInputInfo)_item.mInfo;
            // Address rows send the whole object. Other rows send a JSON object keyed by the row
            // key: the ShortName row, for instance, posts {"ShortName": <value from GetJsonValue>,
            // "EchoToken": <login token>}.
            if ( _item.mTextType == InputType.Address)
            {
                UserInfo.AddressInfo _add = (UserInfo.AddressInfo)_input;
                AddressPostData _post = new AddressPostData();
                _post.Address = _add;
                _post.EchoToken = UserInfo.LoginEchoToken();
                _postData = DataHelper.GetDeserializeGson().toJson(_post);
            }
            else
            {   final JSONObject _params = new JSONObject();
                _params.put(_info.mKey, VarInputHost.GetJsonValue(_text, _item.mTextType));
                _params.put("EchoToken", UserInfo.LoginEchoToken());
                _postData = _params.toString();
            }
        }
        catch ( java.lang.Exception _e)
        {

        }

        final EditContext _edContext = _item;
        // The waiting dialog is hidden first thing in the callback, whatever the result.
        ShadingApp.Instance.showWaitingDlg("正在操作");
        HttpPostUtil.Instance.Invoke("updateTeamDetail", _postData, new IDispatcher(ShadingApp.Dispatcher){

            @Override
            public void OnAction(Object _arg) {
                ShadingApp.Instance.hideWaitingDlg();
                try {

                    String _edText = _edInput.toString();

                    DataHelper.HttpPostError _error = DataHelper.CheckHttpResult((String)_arg);
                    // On a non-zero result only a toast is shown, leaving the editor open and both
                    // the row text and TeamInfo unchanged.
                    if ( _error.result != 0)
                    {
                        Toast.makeText( getApplicationContext(), _error.msg, Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // A null mEditTarget skips the row text update; RefreshData clears it for
                        // the "团队简介" row so that row keeps showing "...".
                        if ( _edContext.mEditTarget != null)
                        {
                            _edContext.mEditTarget.setText(_edText);
                        }

                        _edContext.mEditor.hideInput();

                        TeamInfo _team = TeamInfo.Instance;
                        TextInputInfo _edInfo = (TextInputInfo)_edContext.mInfo;
                        // getField finds only a public field named exactly like the row key, such
                        // as "Slogan". If it throws, the catch below skips the TeamInfo update,
                        // but the row text and the editor closing above have already happened.
                        Field KeyValue = TeamInfo.Instance.getClass().getField(_edInfo.mKey);

                        // Address rows store the AddressInfo object itself; others convert the
                        // text back with GetRealValue for the row's input type.
                        if ( _edContext.mTextType == InputType.Address)
                        {
                            KeyValue.set(_team, _edInput);
                        }
                        else
                        {
                            Object _value = VarInputHost.GetRealValue(_edText, _edContext.mTextType);
                            KeyValue.set(_team, _value);
                        }
                    }
                }
                catch ( java.lang.Exception _e)
                {

                }
            }
        });



        return false;
    }


    /**
     * Builds the rows in screen order, with addSpace separators between groups. Keys must match
     * TeamInfo field names, because onTextInput stores confirmed values by reflection on those
     * keys.
     */
    public void RefreshData() {

        addAvatarHeader();
        TeamInfo _team = TeamInfo.Instance;

        addItem(0, "ShortName", "团队简称", _team.ShortName, "请输入简称", "请填写团队常用名称\n例：百度设计部、腾讯UCD、示例设计", 16, InputType.Text);
        addItem(1, "Company","隶属公司" ,_team.Company , "请输入公司或者团队全称", "请填写团队全称或公司注册时的名称", 24, InputType.Text);
        addItem(2,"BussinessType", "所属行业", _team.BussinessType, "请输入公司的所属行业", "请填写团队公司的所属行业", -1, InputType.Trade);
        addItem(2, "Stage", "融资阶段", _team.Stage , "请输入公司的所属行业", "请填写团队公司的所属行业", -1, InputType.RZStage);
        addItem(3, "Income","团队营收" ,String.valueOf(_team.Income) ,  "请输入团队年营业额（万元）" , "请填写团队一年的大致营业额，单位万元", -1,InputType.Float);
        addItem(4, "CreateTime","成立时间" ,_team.CreateTime ,  InputType.Date);
        addItem(5, "Slogan","团队口号" ,_team.Slogan , "请输入团队口号", "秀出你们团队座右铭", -1,InputType.Text);
        addItem(6, "Descript","团队简介" ,_team.Descript ,  "请输入团队简介", "团队简介", -1,InputType.LongText);
        addSpace();
        addItem(7, "Phone","电话" ,_team.Phone ,  "请输入团队联系用电话号码", "请填写手机或者固定电话号码", 11,InputType.PhoneNo);
        addItem(8, "EMail","邮箱" ,_team.EMail ,   "请输入电子邮箱"  , "请填写常用的电子邮箱", -1,InputType.EMail);
        // Gives the address row a non-null object for toString and for the editor, and writes that
        // object back into TeamInfo.
        if (_team.Address == null) _team.Address = new UserInfo.AddressInfo();
        // The address row is taller, at 67.5 sp instead of 50.
        addItem(9, "Address","地址" ,_team.Address.toString() ,   "地址"  , "地址", -1,InputType.Address,_team.Address,67.5f);
        addSpace();
        addItem(10, "WebSite","官网" ,_team.WebSite ,   "请输入官网网址"  , "请填写官网网址，例如：www.sample-team.example", -1,InputType.WebSite);
        addItem(11, "Weibo","微博" ,_team.Weibo ,   "请输入微博名称"  , "请填写团队的官方微博名称 ", -1,InputType.Text);
        addItem(12, "WeiXin","微信号" ,_team.WeiXin ,   "请输入微信公众号ID"  , "", -1,InputType.Text);
        addSpace();
        // Command rows have empty keys; only their titles matter, since onItemCommand and
        // onActivityResult match on them.
        addItem(13, "","放假设置" ,"      " ,   "职位描述"  , "请填写该员工的职位", -1,InputType.Command);
        addItem(14, "","管理员" ,_team.GetManagerListString() ,   "职位描述"  , "请填写该员工的职位", -1,InputType.Command);
        addItem(15, "","邀请同事" ,"团队二维码/邀请码" ,   "职位描述"  , "请填写该员工的职位", -1,InputType.Command);

        // Runs after the row exists, and depends on the LongText row having a non-null mContext.
        // Clearing mEditTarget keeps a later confirmed edit from replacing the "..." placeholder.
        FindItem("团队简介").mContentView.setText("...");
        FindItem("团队简介").mContext.mEditTarget=null;
        ShadingApp.setDefaultFont(this);
    }

    void addSpace()
    {
        // A blank 40 sp coloured strip used as a group separator.
        TextView _space = new TextView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.sp2px(this, 40));
        _space.setLayoutParams(layoutParams);
        _space.setText("");
        _space.setBackgroundColor(getResources().getColor(R.color.text_back_bright_dark));
        mContainer.addView(_space);
    }

    /**
     * Creates the header with logo and cover, wires each to its photo menu, and starts loading
     * both images.
     */
    void addAvatarHeader()
    {
        LayoutInflater inflater = getLayoutInflater();
        View headerView = inflater.inflate(R.layout.item_team_log_bk_edit, null);
        mAvatarImage =  (CircleImageView)headerView.findViewById(R.id.Avatar);
        mBackgroundImage =  (ImageView)headerView.findViewById(R.id.Background);

        mAvatarImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowSelectTeamLogo();
            }
        });

        mBackgroundImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowSelectTeamBkMenu();
            }
        });


        // URLs are ROOT_URL plus "background/" or "logo/" plus the team id and ".jpg".
        // setImageToHeadView uploads under the same name, with usage "background" or "logo".
        String BackgroundUrl = SysCfg.ROOT_URL + "background/" + TeamInfo.Instance._id + ".jpg";
        ImageLoader.getInstance().displayImage(BackgroundUrl, mBackgroundImage, TeamBkLoaderOptions, null);
        String LogoUrl = SysCfg.ROOT_URL + "logo/" + TeamInfo.Instance._id + ".jpg";
        ImageLoader.getInstance().displayImage(LogoUrl, mAvatarImage, TeamLogoLoaderOptions, null);

        // The header is 100 sp tall, converted to pixels with sp2px.
        float _bkImageHeidht = 100;
        int py = DisplayUtil.sp2px(this, _bkImageHeidht);
        LinearLayout.LayoutParams splitterLayoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, py);
        headerView.setLayoutParams(splitterLayoutParams);
        mContainer.addView(headerView);
    }

    void addWarningSpace()
    {
        // Inflates a 60 sp warning row into the container.
        LayoutInflater inflater = getLayoutInflater();
        View headerView = inflater.inflate(R.layout.item_user_private_info_edit_warning, null);
        LinearLayout.LayoutParams splitterLayoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.sp2px(this,60));
        headerView.setLayoutParams(splitterLayoutParams);
        mContainer.addView(headerView);
    }

    @Override protected void onResume()
    {
        // Registers this activity as the app's current activity before the framework's resume
        // handling.
        ShadingApp.Instance.mMainAvitity = this;
        super.onResume();
    }


    @Override
    protected void onActivityResult(int requestCode,int resultCode, Intent _argIntent )
    {
        super.onActivityResult(requestCode, resultCode, _argIntent);
        // The manager row is refreshed from TeamInfo whatever the resultCode. The method then
        // returns, so this request code never reaches the photo helper.
        if ( requestCode == RESULT_TEAM_MANAGER  )
        {
            EditItem _item = FindItem("管理员");
            _item.mContentView.setText(TeamInfo.Instance.GetManagerListString());
            IsDirty=true;
            return;
        }

        // Any other request goes to the photo helper. A true result means a picked or captured
        // bitmap is ready to upload.
        if (true == mPhotoCaptureHelper.checkResult(requestCode, resultCode, _argIntent,this,null))
        {


            Bitmap _selImg = mPhotoCaptureHelper.getResult();
            setImageToHeadView(_selImg);
        }
    }

    boolean IsDirty = false;

    private void OnBack()
    {
        // When closeInput returns true the activity stays open. Only when it returns false is
        // result code 1 set, with RESULT and WHERE extras, and the activity finished with a slide
        // to the right.
        if ( !mInputHost.closeInput())
        {
            Intent intent = new Intent();
            intent.putExtra("RESULT", true);
            intent.putExtra("WHERE", "TeamEdit");
            setResult(1, intent);
            finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
    }


    @Override
    public void onClick(View v) {

        // Header buttons: only BtnCancel has an effect, taking the same path as the Back key.
        switch (v.getId()) {
            case R.id.BtnCancel:

                OnBack();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Back key is consumed and sent through OnBack, so the closeInput check applies to it
        // too.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            OnBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A null bitmap is ignored. Otherwise it is uploaded under the team id file name, with usage
     * "logo" or "background" chosen from mPhotoUsage.
     */
    private void setImageToHeadView(Bitmap photo) {
        if (photo != null ) {

            UploadImage _uploader = new UploadImage();
            String _usage = "logo";
            if ( mPhotoUsage == PhotoUsage.TEAM_BACKGROUDN)
            {
                _usage = "background";
            }

            //根据HTTP返回值判断是否设置成功L
            //获得设置LOGO或者设置背景图片返回值
            _uploader.uploadImage(photo,TeamInfo.Instance._id+".jpg",UserInfo.LoginUserId(),_usage,UserInfo.LoginEchoToken(),new IDispatcher(ShadingApp.Dispatcher) {
                @Override
                public void OnAction(Object _arg) {
                    String _respone =  (String) _arg;
                    try {

                        String _Tips = "设置LOGO";
                        ImageView _target = mAvatarImage;
                        // mPhotoUsage is read when the response arrives, so the label and target
                        // view follow its value at that moment.
                        if ( mPhotoUsage == PhotoUsage.TEAM_BACKGROUDN)
                        {
                            _Tips = "设置背景";
                            _target = mBackgroundImage;
                        }

                        // The response must be JSON with an integer "result"; 0 means success. A
                        // parse failure lands in the catch and only prints the stack trace.
                        int _errorCode = new JSONObject(_respone).getInt("result");

                        if ( _errorCode != 0)
                        {
                            Toast.makeText(getApplicationContext(), _Tips+"失败", Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(), _Tips+"成功", Toast.LENGTH_SHORT).show();
                            _target.setImageBitmap(photo);
                            // The image URLs are fixed per team id, so the whole disk cache is
                            // cleared to keep a later load of the same URL from showing the old
                            // cached image.
                            ImageLoader.getInstance().getDiskCache().clear();
                        }
                    }
                    catch ( java.lang.Exception _e)
                    {
                        _e.printStackTrace();
                    }
                }
            });

        }
    }
}
