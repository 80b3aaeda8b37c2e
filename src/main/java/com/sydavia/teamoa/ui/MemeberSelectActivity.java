/*
 * Lets the user pick team members in a grid, starting from the selection passed in and handing the
 * new selection back. The caller's choice arrives as JSON in the "Memebers" extra, is decoded into
 * ObjectSelect.SelectedMemeber, and its MemeberIds are marked in the adapter. OnCommit encodes the
 * adapter's items the same way and returns them under the same key with result code 1.
 */
package com.sydavia.teamoa.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.sydavia.teamoa.R;
import com.sydavia.teamoa.control.AppHeaderView;
import com.sydavia.teamoa.data.DataHelper;
import com.sydavia.teamoa.data.ObjectSelect;
import com.sydavia.teamoa.data.ShadingApp;
import com.sydavia.teamoa.data.TeamInfo;
import com.sydavia.teamoa.data.UserInfo;
import com.sydavia.teamoa.user.MemeberListAdapter;

import java.util.ArrayList;

public class MemeberSelectActivity extends Activity implements View.OnClickListener {

    protected MemeberListAdapter mMemeberListViewAdapter = null;
    protected GridView mMemeberListView = null;

    /**
     * Overridable source of the members shown; here it reads TeamInfo.Instance, so a team must be
     * loaded before this screen opens.
     */
    protected ArrayList<UserInfo> GetAllUsers(){
        return TeamInfo.Instance.Memebers;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_memeber_select);
        mMemeberListView = (GridView)findViewById(R.id.MemeberListView);

        String _memebersJson = getIntent().getStringExtra("Memebers");
        // The same Gson setup from DataHelper decodes here and encodes in OnCommit, so the
        // returned extra has the format the caller sent.
        ObjectSelect.SelectedMemeber _SelectedMemembers = DataHelper.GetDeserializeGson().fromJson(_memebersJson,ObjectSelect.SelectedMemeber.class );

        mMemeberListViewAdapter = new MemeberListAdapter(this,GetAllUsers(),false,true,true);
        mMemeberListViewAdapter.SelectMemember(_SelectedMemembers.MemeberIds);
        mMemeberListView.setAdapter(mMemeberListViewAdapter);
        mMemeberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int idx, long l) {
                // Tapping a cell flips the selection of the member at that position.
                mMemeberListViewAdapter.toggleSelect(idx,view);
            }
        });


        AppHeaderView _header = (AppHeaderView)findViewById(R.id.Header);
        _header.setOnButtonClickEvent(this);

        ShadingApp.setDefaultFont(this);
    }

    protected void OnCommit(){

        // The result is built from every item in the adapter, so the selection state kept by
        // toggleSelect is what gets returned.
        ObjectSelect.SelectedMemeber _selected = ObjectSelect.SelectedMemeber.fromMemeberItems(mMemeberListViewAdapter.mItems);

        String _Param = DataHelper.GetDeserializeGson().toJson(_selected);
        Intent intent=new Intent();
        intent.putExtra("Memebers",_Param);
        setResult(1,intent);
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);

    }

    @Override
    protected void onResume() {
        ShadingApp.Instance.mMainAvitity = this;
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.BtnCancel:
            {
                // Cancel finishes without setResult, so the caller receives the default canceled
                // result and no "Memebers" extra.
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
            break;
            case R.id.BtnCommit:
            {
                this.OnCommit();
            }
            break;
        }

    }

}
