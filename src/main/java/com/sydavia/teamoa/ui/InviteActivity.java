/*
 * Shows the team's invite code as text and as a QR image, and shares a message built from it by
 * SMS, WeChat, QQ or the clipboard. When TeamInfo.InviteCode is empty, onCreate queries it first
 * and fills the views from the callback; otherwise the views are filled right away. Leaving
 * through the cancel button or the Back key returns result code 1 with extras naming this screen.
 */
package com.sydavia.teamoa.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydavia.teamoa.R;
import com.sydavia.teamoa.control.AppHeaderView;
import com.sydavia.teamoa.data.QRCodeHelper;
import com.sydavia.teamoa.data.ShadingApp;
import com.sydavia.teamoa.data.SysCfg;
import com.sydavia.teamoa.data.TeamInfo;
import com.sydavia.teamoa.share.ShareHelper;
import com.sydavia.teamoa.util.IDispatcher;

public class InviteActivity extends Activity implements View.OnClickListener {

    /**
     * Bitmap currently shown in the QR view, kept so it can be recycled when a new one replaces
     * it.
     */
    Bitmap mQrCodeBmp = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invite);

        AppHeaderView _header = (AppHeaderView)findViewById(R.id.Header);
        _header.setOnButtonClickEvent(this);

        findViewById(R.id.BtnShareSMS).setOnClickListener(this);
        findViewById(R.id.BtnShareWeixin).setOnClickListener(this);
        findViewById(R.id.BtnShareQQ).setOnClickListener(this);
        findViewById(R.id.BtnCopyClipboard).setOnClickListener(this);

        // The callback casts its argument to boolean, so the query has to deliver a Boolean
        // success flag.
        if(TeamInfo.InviteCode.length() == 0 ){
            TeamInfo.QueryInviteCode(new IDispatcher(ShadingApp.Dispatcher) {
                @Override
                public void OnAction(Object _arg) {
                    boolean _ok = (boolean)_arg;
                    OnUpdateInviteCode(_ok);
                }
            });
        }
        else {
            OnUpdateInviteCode(true);
        }

        ShadingApp.setDefaultFont(this);
    }

    public String GetShareContent(){
        // Joins the invite code and the download URL from SysCfg; every share option and the
        // clipboard copy send this same string.
        return "沙丁邀请码:"+TeamInfo.InviteCode+"\n 下载沙丁APP "+SysCfg.SHADING_URL;
    }
    
    public void OnUpdateInviteCode(boolean _ok){
        // On failure nothing is updated, and the views keep whatever they already show.
        if(_ok) {
            TextView _txtInviteCode = (TextView) findViewById(R.id.TextInviteCode);
            _txtInviteCode.setText(TeamInfo.InviteCode);

            // Encodes the code into a 320 by 320 QR bitmap.
            Bitmap _bmp = QRCodeHelper.encode(TeamInfo.InviteCode,320,320);
            ImageView _QrCode = (ImageView) findViewById(R.id.ImgQrCode);
            _QrCode.setImageBitmap(_bmp);
            // The old bitmap is recycled only after the new one is set on the view, so the view
            // never draws a recycled bitmap.
            if(mQrCodeBmp != null)
                mQrCodeBmp.recycle();
            mQrCodeBmp = _bmp;
        }
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }


    @Override
    protected void onResume() {
        ShadingApp.Instance.mMainAvitity = this;
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // BtnCancel is handled the same way as the Back key, through OnBack.
        if (v.getId() == R.id.BtnCancel) {
            OnBack();
        }else if (v.getId() == R.id.BtnShareSMS) {
            ShareHelper.Instance.SendSMS(GetShareContent(), this);
        }else if  (v.getId() == R.id.BtnShareWeixin) {
            ShareHelper.Instance.shareToWeiXin(this,SysCfg.SHADING_URL,"沙丁团队邀请",GetShareContent(), ShareHelper.WX_SHARE_WHERE.Wx_Friend);
        }else  if (v.getId() == R.id.BtnShareQQ) {
            ShareHelper.Instance.shareToQQ(this,SysCfg.SHADING_LOGO_URL,SysCfg.SHADING_URL,"沙丁团队邀请", GetShareContent(),getResources().getString(R.string.app_name));
        }else if(v.getId() == R.id.BtnCopyClipboard){
            final ClipboardManager cmb = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText(null,GetShareContent()));
            Toast.makeText(getApplicationContext(), "邀请内容已经被复制到剪切板", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean _isProcessed = false;

        // Back does not reach super; it leaves through OnBack so the caller gets the same result
        // as with the cancel button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            OnBack();
            _isProcessed = true;
        } else {
            _isProcessed= super.onKeyDown(keyCode, event);
        }
        return _isProcessed;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is handed to ShareHelper.Instance together with this activity;
        // super is not called.
        ShareHelper.Instance.onActivityResult(this,requestCode, resultCode, data);
    }

    private void OnBack(){

        Intent intent=new Intent();
        // The extras RESULT true and WHERE "Invite" identify this screen to the caller, and the
        // custom animation slides it out to the right.
        intent.putExtra("RESULT",true);
        intent.putExtra("WHERE","Invite");
        setResult(1,intent);
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }



}
