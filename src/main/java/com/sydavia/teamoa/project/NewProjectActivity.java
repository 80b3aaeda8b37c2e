/*
 * Creates a new project: the user enters a name, picks a start date and chooses members, then a
 * commit posts the request and, on success, adds the project to the shared team list and closes
 * the screen. Member choice round-trips through ProjectMemeberSelectActivity: the current list
 * goes out as Gson JSON under the "Memebers" extra, and the JSON that comes back replaces Memebers
 * wholesale. OnCommit checks the three inputs, fills mCreateInfo and posts "createProject".
 * OnCreateProjectResult later reads that same mCreateInfo to build the local ProjectInfo, so the
 * two calls depend on each other. Commit success and cancel both finish with result code 1; the
 * caller tells them apart by the boolean "RESULT" extra.
 */
package com.sydavia.teamoa.project;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydavia.teamoa.R;
import com.sydavia.teamoa.control.AppHeaderView;
import com.sydavia.teamoa.data.DataHelper;
import com.sydavia.teamoa.data.ObjectSelect;
import com.sydavia.teamoa.data.ProjectInfo;
import com.sydavia.teamoa.data.ShadingApp;
import com.sydavia.teamoa.data.TeamInfo;
import com.sydavia.teamoa.data.UserInfo;
import com.sydavia.teamoa.input.CustomTextEditor;
import com.sydavia.teamoa.uitool.VarInputHost;
import com.sydavia.teamoa.user.MemeberListAdapter;
import com.sydavia.teamoa.util.HttpPostUtil;
import com.sydavia.teamoa.util.IDispatcher;

import java.util.ArrayList;

public class NewProjectActivity extends Activity implements View.OnClickListener {

    GridView mMemeberListView = null;
    /**
     * Members chosen so far. A selection result replaces this with a new list, and the adapter is
     * given the new list each time.
     */
    ArrayList<UserInfo> Memebers = new ArrayList<UserInfo>();
    TextView TextStartTime = null;
    TextView TextProjectName = null;
    VarInputHost mInputHost = new VarInputHost();
    MemeberListAdapter mMemebListAdapter = null;
    /**
     * Request body for createProject. It is rebuilt on each commit and read again by the result
     * handler to build the local project entry.
     */
    ProjectCreateInfo mCreateInfo = new ProjectCreateInfo();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ativity_new_project);
        View _rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        // The input host is initialised with the root content view before the time picker or any
        // focus-triggered input below is used.
        mInputHost.OnInit(this,_rootView);
        if(mInputHost.InputTimePicker != null) {
            mInputHost.InputTimePicker.allowAnyDate(true);
        }

        mMemeberListView = (GridView)findViewById(R.id.MemeberListView);

        boolean IsEditable = true;
        // Editable adapter. The click handler below treats an index equal to Memebers.size() as
        // the cell that opens member selection.
        mMemebListAdapter = new MemeberListAdapter(this,Memebers,IsEditable,true,false);
        mMemeberListView.setAdapter(mMemebListAdapter);

        mMemeberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int idx, long l) {
                // Only the position just past the last member reacts. Taps on existing members do
                // nothing here.
                if(idx == Memebers.size()){
                    OnSelectMemember();
                }
            }
        });

        TextProjectName = (TextView)findViewById(R.id.TextProjectName);
        TextStartTime = (TextView)findViewById(R.id.TextStartTime);
        // Focusing the start-time field triggers date input for that same field.
        mInputHost.EnableFocusTriggerInput(TextStartTime,TextStartTime,CustomTextEditor.InputType.Date,null);

        AppHeaderView  _Header = (AppHeaderView)findViewById(R.id.Header);
        // Header buttons are routed to onClick, which handles BtnCommit and BtnCancel.
        _Header.setOnButtonClickEvent(this);

        ShadingApp.setDefaultFont(this);
    }

    public void OnSelectMemember()
    {
        Intent intent = new Intent();
        ObjectSelect.SelectedMemeber _selected = ObjectSelect.SelectedMemeber.fromUserList(Memebers);
        // The current selection is sent as Gson JSON. Request code 1 is not checked on return,
        // because onActivityResult looks only at the result code.
        String _Param = DataHelper.GetDeserializeGson().toJson(_selected);
        intent.putExtra("Memebers",_Param);
        intent.setClass(this,ProjectMemeberSelectActivity.class);
        startActivityForResult(intent,1);
        this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    private void OnCommit(){
        // Checks run in the order start time, name, members. The first empty one shows its hint
        // toast and returns, so no request is sent.
        if(TextStartTime.getText().length() == 0){
            Toast.makeText(this.getApplicationContext(),
                    getResources().getString(R.string.project_start_time_hinit),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if(TextProjectName.getText().length() == 0) {
            Toast.makeText(this.getApplicationContext(),
                    getResources().getString(R.string.project_name_hinit),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        if(Memebers.size() == 0){
            Toast.makeText(this.getApplicationContext(),
                    getResources().getString(R.string.请选择参与人员),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        mCreateInfo = new ProjectCreateInfo();
        mCreateInfo.EchoToken = UserInfo.LoginEchoToken();
        mCreateInfo.Members = ObjectSelect.SelectedMemeber.UserIdListFromUserInfo(Memebers);
        // The date text gets a midnight time appended, so a picked day D is sent as "D 00:00:00".
        mCreateInfo.StartTime = TextStartTime.getText() + " 00:00:00";
        mCreateInfo.Name = TextProjectName.getText().toString();

        String _content = DataHelper.GetDeserializeGson().toJson(mCreateInfo);

        // The waiting dialog stays up until OnCreateProjectResult hides it. The response is
        // delivered to that handler through ShadingApp.Dispatcher.
        ShadingApp.Instance.showWaitingDlg("正在操作");
        HttpPostUtil.Instance.Invoke("createProject",
                _content,
                new IDispatcher(ShadingApp.Dispatcher) {
                    @Override
                    public void OnAction(Object _arg) {
                        OnCreateProjectResult((String) _arg);
                    }
                });
    }

    private void OnCreateProjectResult(String _respone){
        // The dialog is hidden first so it goes away on every outcome, including the early return
        // below.
        ShadingApp.Instance.hideWaitingDlg();

        String _errorMsg;
        boolean _Ok = false;
        String _id = "";
        DataHelper.HttpPostError _error;
        try{
            // If the check or the resource lookup throws, the failure text is chosen, _Ok stays
            // false, and _error is cleared so the ID lookup is skipped.
            _error = DataHelper.CheckHttpResult(_respone);
            // A non-zero result code leaves here without a toast, and the screen stays open.
            if(_error.result != 0){return;}
            _errorMsg = getResources().getString(R.string.创建项目成功);
            _Ok = true;
        }
        catch (Exception e){
            _errorMsg = getResources().getString(R.string.创建项目失败);
            _error = null;
        }
        if(_error != null) {
            // A missing or unreadable ProjectID keeps the empty id
            try {
                if(_error.json.has("ProjectID")) {
                    _id = _error.json.getString("ProjectID");
                }
            }
            catch (Exception e){}
        }
        Toast.makeText(this.getApplicationContext(),_errorMsg,Toast.LENGTH_SHORT).show();
        if(_Ok) {
            // On success the project is appended to the shared TeamInfo list using the values that
            // were sent in mCreateInfo plus the returned ID. The screen then closes with RESULT
            // true.
            TeamInfo.Instance.Projects.add(ProjectInfo.createProject(_id,mCreateInfo.Name,mCreateInfo.StartTime,mCreateInfo.Members));
            Intent intent = new Intent();
            intent.putExtra("RESULT",true);
            NewProjectActivity.this.setResult(1,intent);
            NewProjectActivity.this.finish();
            NewProjectActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.BtnCommit:
                OnCommit();
                break;
            case R.id.BtnCancel:
                // Cancel also reports result code 1, but with RESULT false, so the caller can tell
                // it from a successful create.
                Intent intent = new Intent();
                intent.putExtra("RESULT",false);
                NewProjectActivity.this.setResult(1,intent);
                NewProjectActivity.this.finish();
                NewProjectActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent _argIntent) {
        super.onActivityResult(requestCode, resultCode, _argIntent);
        // Any result code 1 is taken as a member selection. The returned JSON replaces Memebers,
        // and the new list is pushed to the adapter.
        if(resultCode == 1){
            String _memebersJson = _argIntent.getStringExtra("Memebers");
            ObjectSelect.SelectedMemeber _SelectedMemembers = DataHelper.GetDeserializeGson().fromJson(_memebersJson,ObjectSelect.SelectedMemeber.class);
            Memebers = _SelectedMemembers.toUserList();
            mMemebListAdapter.setData(Memebers);
            mMemebListAdapter.notifyDataSetChanged();
            mMemebListAdapter.notifyDataSetInvalidated();
        }
    }
    @Override
    protected void onResume() {
        // Records this activity in the shared ShadingApp instance before the framework's own
        // resume work runs.
        ShadingApp.Instance.mMainAvitity = this;
        super.onResume();
    }

    /**
     * Gson-serialised body of the createProject request. Field names become the JSON keys, and
     * Members holds user ID strings rather than full user objects.
     */
    static class ProjectCreateInfo{
        public String Name;
        public String StartTime;
        public String EchoToken = "";
        public ArrayList<String> Members = new ArrayList<String>();
    }
}
