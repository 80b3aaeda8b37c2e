/*
 * Shows one existing project, looked up by the ID in the "Project" extra, and lets a permitted
 * user change its members, close it or delete it. RefreshData redraws the whole screen from the
 * shared TeamInfo entry and is run again after a successful close. Close and delete each follow
 * the same path: a confirm dialog, then a POST carrying the login echo token and the project ID,
 * then a result handler dispatched through ShadingApp.Dispatcher. IsDirty records whether anything
 * changed. Commit, cancel and the back key all finish with result code 1, with RESULT true when
 * dirty and false otherwise; a dirty exit first writes the chosen member IDs into the project.
 */
package com.sydavia.teamoa.project;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydavia.teamoa.R;
import com.sydavia.teamoa.data.DataHelper;
import com.sydavia.teamoa.data.ObjectSelect;
import com.sydavia.teamoa.data.ProjectInfo;
import com.sydavia.teamoa.data.ShadingApp;
import com.sydavia.teamoa.data.TeamInfo;
import com.sydavia.teamoa.data.UserInfo;
import com.sydavia.teamoa.uitool.UiHelper;
import com.sydavia.teamoa.user.MemeberInfoActivity;
import com.sydavia.teamoa.user.MemeberListAdapter;
import com.sydavia.teamoa.util.HttpPostUtil;
import com.sydavia.teamoa.util.IDispatcher;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class ProjectEditActivity extends Activity implements View.OnClickListener {

    /**
     * Request codes for the member selector and the member info screen. Only the selector result
     * is acted on in onActivityResult.
     */
    public static int REQUSET_SELECT_MEMEBER = 201;
    public static int REQUSET_VIEW_MEMEBER   = 203;

    GridView mMemeberListView = null;
    ArrayList<UserInfo> Memebers = new ArrayList<UserInfo>();
    /**
     * Project ID taken from the launching intent. It is also passed to the selector and sent in
     * the close and delete requests.
     */
    String mProjectID = "";

    MemeberListAdapter mListAdapter = null;
    ProjectInfo mProjectInfo        = null;

    /**
     * Set by a member selection, a successful close or a successful delete. It decides whether
     * leaving the screen writes members back and reports a change.
     */
    private boolean IsDirty   = false;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_project_edit);

        UiHelper.SetHeaderEvent(findViewById(R.id.Header), this);
        mMemeberListView = (GridView)findViewById(R.id.MemeberListView);
        // Created non-editable; RefreshData then switches editing on or off according to
        // permission and project state.
        mListAdapter = new MemeberListAdapter(this,Memebers,false,true,false);
        findViewById(R.id.BtnCloseProject).setOnClickListener(this);
        findViewById(R.id.BtnDeleteProject).setOnClickListener(this);
        mMemeberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int idx, long l) {
                // The extra cell at mListAdapter.mItems.size() opens selection only when the list is
                // editable. Otherwise the tap goes to GetUserInfo, and only a non-null user opens
                // the info screen.
                if(idx == mListAdapter.mItems.size() && mListAdapter.isEditable()){
                    OnSelectMemember();
                }
                else{
                    UserInfo _item = mListAdapter.GetUserInfo(idx);
                    if(_item != null){
                        Intent intent = new Intent();
                        intent.putExtra("UserID",_item._id);
                        intent.setClass(ProjectEditActivity.this, MemeberInfoActivity.class);
                        ProjectEditActivity.this.startActivityForResult(intent, REQUSET_VIEW_MEMEBER);
                        ProjectEditActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    }
                }
            }
        });

        // Must be set before RefreshData, which looks the project up by this ID.
        mProjectID = getIntent().getStringExtra("Project");
        RefreshData();
    }

    public void OnSelectMemember()
    {
        Intent intent = new Intent();
        ObjectSelect.SelectedMemeber _selected = ObjectSelect.SelectedMemeber.fromUserList(Memebers);
        String _Param = DataHelper.GetDeserializeGson().toJson(_selected);
        intent.putExtra("Memebers",_Param);
        // Unlike the create screen, this call also passes the project ID to the selector.
        intent.putExtra("Project",mProjectID);
        intent.setClass(this,ProjectMemeberSelectActivity.class);
        startActivityForResult(intent, REQUSET_SELECT_MEMEBER);
        this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    private void RefreshData(){
        // The entry is read fresh from TeamInfo on every refresh, so changes made to it, such as
        // the close handler's, appear on the next redraw.
        mProjectInfo = TeamInfo.Instance.FindProject(mProjectID);

        boolean IsEditable  = true;
        // Editing is allowed only when the logged-in user has permission on the project. A closed
        // project then turns it off below.
        IsEditable  = mProjectInfo.HasPermission(UserInfo.LoginUserId());

        View _view = findViewById(R.id.CommandBar);
        if(_view != null){
            // Users without permission get no command bar. INVISIBLE keeps the bar's space in the
            // layout.
            if(!mProjectInfo.HasPermission(UserInfo.LoginUserId())){
                _view.setVisibility(View.INVISIBLE);
            }
            else{
                _view.setVisibility(View.VISIBLE);
            }
        }

        String strStartTime = "";
        // Dates render as year.month.day. A closed project shows its start and dismiss dates
        // joined by "-"; an active one shows the start date followed by the R.string.发起 text.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");

        if(mProjectInfo.Active == 0){
            IsEditable = false; // 已关闭的项目不可以编辑
            strStartTime = sdf.format(mProjectInfo.StartTime) + "-" + sdf.format(mProjectInfo.DismissTime);
            Button _btnClose = (Button)findViewById(R.id.BtnCloseProject);
            // A closed project cannot be closed again, so the button is disabled.
            _btnClose.setEnabled(false);
        }
        else{
            strStartTime = sdf.format(mProjectInfo.StartTime) + getResources().getString(R.string.发起) ;
            ((Button)findViewById(R.id.BtnCloseProject)).setEnabled(true);
        }

        ((TextView)findViewById(R.id.TextProjectName)).setText(mProjectInfo.Name);
        ((TextView)findViewById(R.id.TextStartTime)).setText(strStartTime);

        mListAdapter.setEditable(IsEditable);

        // Members come from the project's own list on each refresh, and the adapter is set on the
        // grid again.
        Memebers = mProjectInfo.GetMemeberInfoList();
        mListAdapter.setData(Memebers);
        mMemeberListView.setAdapter(mListAdapter);

        ShadingApp.setDefaultFont(this);
    }

    private void OnCommit(){
        // Only the member ID list is written back, into the shared ProjectInfo. No server request
        // is made at this point.
        mProjectInfo.Members = ObjectSelect.SelectedMemeber.UserIdListFromUserInfo(Memebers);
        Intent intent = new Intent();
        intent.putExtra("RESULT", true);
        ProjectEditActivity.this.setResult(1, intent);
        ProjectEditActivity.this.finish();
        ProjectEditActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }
    private void OnCancel(){
        Intent intent = new Intent();
        intent.putExtra("RESULT", false);
        ProjectEditActivity.this.setResult(1, intent);
        ProjectEditActivity.this.finish();
        ProjectEditActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.BtnCommit:
                // Commit and cancel behave the same way: the dirty flag, not the button, decides
                // whether changes are written back.
                if(!IsDirty){OnCancel();}else
                {OnCommit();}
                break;
            case R.id.BtnCancel:
                if(!IsDirty){OnCancel();}else
                {OnCommit();}
                break;
            case R.id.BtnDeleteProject:
                DeleteProject();
                break;
            case R.id.BtnCloseProject:
                CloseProject();
                break;
        }
    }

    private void DeleteProject(){
        UiHelper.CreateConfirmDialog(this,
                getResources().getString(R.string.删除项目),
                getResources().getString(R.string.确定删除当前项目吗),
                getResources().getString(R.string.text_cancel),
                getResources().getString(R.string.text_delete),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The delete request goes out only after the user confirms; no listener is
                        // set for the cancel choice.
                        DeleteProjectProxy();
                    }
                },
                null);
    }

    private void DeleteProjectProxy(){
        JSONObject _params = new JSONObject();
        try {
            // If building the JSON body throws, nothing is sent and no message is shown.
            _params.put("EchoToken" ,   UserInfo.LoginEchoToken());
            _params.put("ProjectID" ,   mProjectID);
        }catch (Exception e){
            return;
        }

        HttpPostUtil.Instance.Invoke("deleteProject",
                _params.toString(),
                new IDispatcher(ShadingApp.Dispatcher) {
                    @Override
                    public void OnAction(Object _arg) {
                        ProjectEditActivity.this.OnDeleteProjectResult((String) _arg);
                    }
                });
    }

    void OnDeleteProjectResult(String _arg){
        // A non-zero result shows the server's message and leaves the screen open.
        DataHelper.HttpPostError _error = DataHelper.CheckHttpResult(_arg);
        if(_error.result != 0){
            Toast.makeText(this.getApplicationContext(),
                    _error.msg,
                    Toast.LENGTH_SHORT).show();
        }
        else{
            Toast.makeText(this.getApplicationContext(),
                    getResources().getString(R.string.删除项目成功),
                    Toast.LENGTH_SHORT).show();
            // The project is removed locally and the dirty flag is set, and the screen leaves with
            // RESULT true so the caller learns something changed.
            TeamInfo.Instance.RemoveProject(mProjectID);
            IsDirty = true;
            Intent intent = new Intent();
            intent.putExtra("RESULT",true);
            ProjectEditActivity.this.setResult(1,intent);
            ProjectEditActivity.this.finish();
            ProjectEditActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
    }

    private void CloseProject(){
        UiHelper.CreateConfirmDialog(this,
                getResources().getString(R.string.结束项目),
                getResources().getString(R.string.确定把当前项目设置为结束吗),
                getResources().getString(R.string.text_cancel),
                getResources().getString(R.string.text_confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CloseProjectProxy();
                    }
                },
                null);
    }

    private void CloseProjectProxy(){
        JSONObject _params = new JSONObject();
        try {
            _params.put("EchoToken" ,   UserInfo.LoginEchoToken());
            _params.put("ProjectID" ,   mProjectID);
        }catch (Exception e){
            return;
        }

        HttpPostUtil.Instance.Invoke("closeProject",
                _params.toString(),
                new IDispatcher(ShadingApp.Dispatcher) {
                    @Override
                    public void OnAction(Object _arg) {
                        ProjectEditActivity.this.OnCloseProjectResult((String) _arg);
                    }
                });
    }

    void OnCloseProjectResult(String _arg){
        DataHelper.HttpPostError _error = DataHelper.CheckHttpResult(_arg);
        if(_error.result != 0){
            Toast.makeText(this.getApplicationContext(),
                    _error.msg,
                    Toast.LENGTH_SHORT).show();
        }
        else{
            Toast.makeText(this.getApplicationContext(),
                    getResources().getString(R.string.关闭项目成功),
                    Toast.LENGTH_SHORT).show();
            // The shared entry is marked closed with the current time as its dismiss time.
            // RefreshData then redraws from it, which disables the close button and makes the
            // member grid read-only.
            ProjectInfo _project = TeamInfo.Instance.FindProject(mProjectID);
            _project.Active = 0;
            _project.DismissTime = new Date();
            IsDirty = true;
            RefreshData();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent _argIntent) {
        super.onActivityResult(requestCode, resultCode, _argIntent);
        if(resultCode == 1){
            // Only a selector result is applied. The returned JSON replaces Memebers, which
            // OnCommit later writes back when the screen is left.
            if(requestCode == REQUSET_SELECT_MEMEBER){
                String _memebersJson = _argIntent.getStringExtra("Memebers");
                ObjectSelect.SelectedMemeber _SelectedMemembers = DataHelper.GetDeserializeGson().fromJson(_memebersJson,ObjectSelect.SelectedMemeber.class);
                Memebers = _SelectedMemembers.toUserList();
                mListAdapter.setData(Memebers);
                mListAdapter.notifyDataSetChanged();
                mListAdapter.notifyDataSetInvalidated();
                IsDirty = true;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        // Back follows the same dirty-flag rule as the header buttons and consumes the key, so the
        // activity always finishes with a result set.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(!IsDirty){
                OnCancel();
            }
            else{
                OnCommit();
            }
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    protected void onResume() {
        // Records this activity in the shared ShadingApp instance before the framework's own
        // resume work runs.
        ShadingApp.Instance.mMainAvitity = this;
        super.onResume();
    }
}
