/*
 * Shows a team's details over a screenshot held in ShadingApp.Instance.mScreenShot, and lets the
 * user share a link to the team on WeChat, WeChat Moments, QQ or Weibo. onCreate fills the text
 * rows from TeamInfo.Instance and hides the empty ones, locks the AMap view, and starts an
 * asynchronous geocode of the team's street and city. The result comes back in onGeocodeSearched,
 * which places the marker through showMarker and centres the camera on it. The share buttons live
 * in a single inflated shareView that each new bottom dialog reuses. The close button and the back
 * key both go through OnBack, which frees the screenshot and returns a result before finishing.
 */
package com.sydavia.teamoa.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.sydavia.teamoa.R;
import com.sydavia.teamoa.data.DateHelper;
import com.sydavia.teamoa.data.ShadingApp;
import com.sydavia.teamoa.data.SysCfg;
import com.sydavia.teamoa.data.TeamInfo;
import com.sydavia.teamoa.data.UserInfo;
import com.sydavia.teamoa.share.ShareHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 邀请好友加入团队页面
 */
public class ShareCardActivity extends Activity implements OnClickListener, OnGeocodeSearchListener{

	/**
	 * Inflated once in onCreate and handed to each new dialog, so it has to be detached from the
	 * previous dialog first; closePopupWindow does this.
	 */
	private View shareView = null; // 分享按钮所在的布局
	private ImageView ibShare = null; // 分享按钮
	/**
	 * Null whenever no share dialog is open; closePopupWindow uses that null to tell whether there
	 * is anything to dismiss.
	 */
	private Dialog dialog = null; // 分享框

	private AMap aMap = null;
	private MapView mapView = null;
	private UiSettings mUiSettings = null;
	
	/**
	 * The default logo shows while loading, for an empty URL and on failure. RGB_565 stores 2
	 * bytes per pixel instead of 4 and drops alpha, which suits an opaque JPEG logo.
	 */
	DisplayImageOptions  TeamLogoLoaderOptions   = new DisplayImageOptions.Builder()    
    .showImageOnLoading(R.drawable.default_team_logo)
    .showImageForEmptyUri(R.drawable.default_team_logo)  
    .showImageOnFail(R.drawable.default_team_logo)
    .cacheInMemory(true)  
    .cacheOnDisk(true)  
    .considerExifParams(true)  
    .bitmapConfig(Bitmap.Config.RGB_565) 
    .build();   
	
	/**
	 * Created by the first geocode result and only moved after that.
	 */
	Marker mPositionMarker = null;                  // 当前位置标识
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_card);
		// 加载分享框布局
		shareView = LayoutInflater.from(this).inflate(R.layout.pop_statistic_share, null);
		
		// 分享框控件加载
		shareView.findViewById(R.id.tv_statis_pop_cancel).setOnClickListener(this);
		shareView.findViewById(R.id.civ_statis_pop_weixin).setOnClickListener(this);;
		shareView.findViewById(R.id.civ_statis_pop_weibo).setOnClickListener(this);;
		shareView.findViewById(R.id.civ_statis_pop_qq).setOnClickListener(this);;
		shareView.findViewById(R.id.civ_statis_pop_pengyou).setOnClickListener(this);;

		findViewById(R.id.BtnClose).setOnClickListener(this);
		
		// 分享按钮点击事件
		ibShare = (ImageView) findViewById(R.id.tv_statistic_share);
		ibShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				showPopUpWindow();
			}
		});
		
		// 截屏作为背景
		ImageView _background = (ImageView)findViewById(R.id.Background);
		// The screenshot stays the background until OnBack clears it and only then recycles it.
		_background.setBackground( new BitmapDrawable(getResources(), ShadingApp.Instance.mScreenShot));
		
		mapView = (MapView)findViewById(R.id.amap_view);
		// A fresh Bundle is passed, so no saved map state from savedInstanceState reaches the map.
		mapView.onCreate(new Bundle());
		
		// In the layout editor the map is neither configured nor geocoded.
		if ( !mapView.isInEditMode())
		{ 
			setUpMap();
			
			ConvertToLocation();
		}	 
		
		// Without a loaded team the rows keep their layout defaults and no logo is requested.
		if ( TeamInfo.Instance != null)
		{								
			((TextView)findViewById(R.id.TextShortName)).setText(TeamInfo.Instance.ShortName);
			((TextView)findViewById(R.id.TextCompany)).setText(TeamInfo.Instance.Company);
			((TextView)findViewById(R.id.TextTrade)).setText(TeamInfo.Instance.BussinessType);   					
			((TextView)findViewById(R.id.TextCreateTime)).setText(DateHelper.dateToString(TeamInfo.Instance.CreateTime));     					
			((TextView)findViewById(R.id.TextTelNo)).setText(TeamInfo.Instance.Phone);    		
			((TextView)findViewById(R.id.TextEMail)).setText(TeamInfo.Instance.EMail);   
			((TextView)findViewById(R.id.TextWebSite)).setText(TeamInfo.Instance.WebSite);  
			((TextView)findViewById(R.id.TextAddress)).setText(
					TeamInfo.Instance.Address != null ? TeamInfo.Instance.Address.toString() : "");
			((TextView)findViewById(R.id.TextIntro)).setText(TeamInfo.Instance.Descript);
			
			// Each row whose value is null or empty is hidden, so no label appears without a
			// value; the address uses its own IsNull test.
			if (TeamInfo.Instance.CreateTime == null)
				findViewById(R.id.ContainerCreateTime).setVisibility(View.GONE);
			if (TeamInfo.Instance.Phone == null || TeamInfo.Instance.Phone.length() == 0)
				findViewById(R.id.ContainerTelNo).setVisibility(View.GONE);
			if (TeamInfo.Instance.EMail == null || TeamInfo.Instance.EMail.length() == 0)
				findViewById(R.id.ContainerEMail).setVisibility(View.GONE);
			if (TeamInfo.Instance.WebSite == null || TeamInfo.Instance.WebSite.length() == 0)
				findViewById(R.id.ContainerWebSite).setVisibility(View.GONE);
			if (TeamInfo.Instance.Address == null  || TeamInfo.Instance.Address.IsNull())
				findViewById(R.id.ContainerAddress).setVisibility(View.GONE);
			if (TeamInfo.Instance.Descript == null || TeamInfo.Instance.Descript.length() == 0)
				findViewById(R.id.ContainerIntro).setVisibility(View.GONE);
			
			ImageView ImageTeamLogo = (ImageView)findViewById(R.id.ImageTeamLogo);
			
	        // For example, a team _id of "abc" gives ROOT_URL + "logo/abc.jpg".
	        String _logoUrl = SysCfg.ROOT_URL + "logo/" + TeamInfo.Instance._id + ".jpg";
	    	ShadingApp.Instance.displayImage(_logoUrl, ImageTeamLogo, TeamLogoLoaderOptions, null, false);
		    
		}
		// Called after all the text is set, once the whole layout exists.
		ShadingApp.setDefaultFont(this);
	}
	
    // 设置Mapview的基本控件，比如地图旋转，缩放等控件
 	private void setUpMap() {
 		// The map and its settings are fetched once; a later call reuses them.
 		if (aMap == null) {
 			aMap = mapView.getMap();
 			mUiSettings = aMap.getUiSettings();
 		}
 		aMap.getUiSettings().setMyLocationButtonEnabled(false); // 设置默认定位按钮是否显示
 		aMap.setMyLocationEnabled(false); // 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false
 		aMap.setMyLocationType(AMap.LOCATION_TYPE_MAP_FOLLOW);
 		aMap.setMyLocationRotateAngle(180);
 		
 		// Every control and gesture is switched off, so the map acts as a still picture of the
 		// team's location.
 		mUiSettings.setScaleControlsEnabled(false);
 		mUiSettings.setAllGesturesEnabled( false);
 		mUiSettings.setZoomControlsEnabled(false);
 		mUiSettings.setZoomGesturesEnabled(false);
 		mUiSettings.setMyLocationButtonEnabled( false);               
 	}
 	
	void showMarker(LatLng  _location) {
		// The title and snippet are fixed strings and do not depend on _location.
		if( mPositionMarker == null)
		{
			MarkerOptions markerOption = new MarkerOptions();
			markerOption.position(new LatLng(_location.latitude, _location.longitude));
			markerOption.title("上海市")
						.snippet("上海：34.341568, 108.940174");
			markerOption.draggable(true);
			markerOption.icon(
					BitmapDescriptorFactory.fromResource(R.drawable.icon_location)
					);
			mPositionMarker = aMap.addMarker(markerOption);
			mPositionMarker.setObject( null);		// OnInfoWindowClickListener 的参数	
		}
		else
		{
			mPositionMarker.setPosition( _location);
		}
	}

	protected void ConvertToLocation()
	{
        // 必须先创建GeocodeSearch类，然后设置地理信息查询的监听listener。
        GeocodeSearch geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        
        // 调用地理信息的异步请求getFromLocationNameAsyn()的方法。
        // 第一个参数表示地址名称String，
        // 第二个参数表示查询城市，传入null表示全国范围内查找
        UserInfo.AddressInfo  currentAddress = TeamInfo.Instance.Address;      
        // With no usable address no query is sent, so the marker is never created and the map
        // keeps its default view.
        if (currentAddress != null && !currentAddress.IsNull())
        {
        	String StreetName = currentAddress.Street;
        	String _CityName =  currentAddress.City;
        	GeocodeQuery _query = new GeocodeQuery(StreetName, _CityName);
        	// The answer arrives later in onGeocodeSearched through the listener set above.
        	geocoderSearch.getFromLocationNameAsyn(_query);  
        }
	}

	/**
	 * Only forward geocoding is requested, so no reverse result is expected here.
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {

	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		// 地址未解析出结果时不显示标记
		if (result == null || result.getGeocodeAddressList() == null || result.getGeocodeAddressList().isEmpty())
			return;
		
	     // 创建一个Marker对象
	    GeocodeAddress _address = result.getGeocodeAddressList().get(0);
        // Only the first match is used, even when the address resolves to several places.
        LatLonPoint pt = _address.getLatLonPoint();
        LatLng    _newPos = new LatLng(pt.getLatitude(), pt.getLongitude());        
        showMarker(_newPos);
        
        // Zoom 18 frames the marker at close street scale, and moveCamera jumps there without
        // animating.
        CameraUpdate _update = CameraUpdateFactory.newLatLngZoom(_newPos, 18);
        aMap.moveCamera(_update);  
	}

	private void showPopUpWindow() {
		// Dismisses any open dialog and detaches shareView first, because a view that still has a
		// parent cannot become another window's content.
		closePopupWindow();
		
		dialog = new Dialog(this, R.style.Theme_Dialog);

		dialog.getWindow().setGravity(Gravity.BOTTOM);
		LayoutParams params = dialog.getWindow().getAttributes();
		params.width = LayoutParams.WRAP_CONTENT;
		params.height = LayoutParams.WRAP_CONTENT;
		params.x = 0;

		params.y = 0;	
		
	    // Must come before setContentView, or Android throws when the feature is requested.
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		dialog.setContentView(shareView);
		dialog.show();
	}
	
	private void closePopupWindow() {
		// Removing shareView from its parent frees it to be set as the content of the next dialog.
		if (dialog != null) {
			
			((ViewGroup) shareView.getParent()).removeAllViews();
			dialog.dismiss();
			dialog = null;
		}
	}	
	
	@Override
	public void onClick(View v) {
		// Built on every click, the close and cancel buttons included, so TeamInfo.Instance must
		// be set whenever any of these buttons is pressed.
		String _shareUrl = SysCfg.SHADING_SHARE_TEAM_URL + TeamInfo.Instance._id; 
		switch (v.getId()) {
		case R.id.BtnClose:
				OnBack();
			break;
		case R.id.tv_statis_pop_cancel: {

			closePopupWindow();
			break;
		}

		case R.id.civ_statis_pop_weixin: {


			// Sends the link to a WeChat chat; the Moments case below differs only in its
			// WX_SHARE_WHERE target.
			ShareHelper.Instance.shareToWeiXin(this, _shareUrl, "MAKE IT EASY", "", ShareHelper.WX_SHARE_WHERE.Wx_Friend);

			closePopupWindow();

			break;
		}
		case R.id.civ_statis_pop_pengyou: {

			ShareHelper.Instance.shareToWeiXin(this, _shareUrl, "MAKE IT EASY", "", ShareHelper.WX_SHARE_WHERE.Wx_TimeLine);

			closePopupWindow();

			break;
		}

		case R.id.civ_statis_pop_qq: {

			// QQ gets a logo URL instead of a bitmap, plus the app name.
			ShareHelper.Instance.shareToQQ(this, SysCfg.SHADING_LOGO_URL, _shareUrl, "MAKE IT EASY", "", 
					getResources().getString(R.string.app_name));
			
			closePopupWindow();

			break;
		}
		case R.id.civ_statis_pop_weibo:

			// For example, "MAKE IT EASY : " followed by the team URL.
			String ShareContent = "MAKE IT EASY" + " : " + _shareUrl;
			// A bitmap of its own, not the resources' cached one, so recycling it spoils no later use.
			Bitmap _logBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.app_share);
			ShareHelper.Instance.shareToWeibo(this, _logBitmap, "沙丁", ShareContent);

			// Recycled as soon as shareToWeibo returns, so the share must be done with the bitmap
			// by then.
			_logBitmap.recycle();

			closePopupWindow();
			break;
		default:
			break;
		}
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Every result is passed to ShareHelper, so the share SDKs that report back through
		// activity results can finish.
		ShareHelper.Instance.onActivityResult(this, requestCode, resultCode, data);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}	  

	@Override
	protected void onResume() {
		// Registers this activity as the app's current one on every resume.
		ShadingApp.Instance.mMainAvitity = this;
		super.onResume();
		// The map view follows the activity's lifecycle: it resumes after super, and pauses and is
		// destroyed before super.
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through OnBack instead of the default finish, so the screenshot is freed and a
        // result is set.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	OnBack();
            return true;
        }
        else {
            return super.onKeyDown(keyCode, event);
        }
	}
	
    
    private void OnBack() {
    	// The background lets go of the screenshot before it is recycled, as the screen is still
    	// drawn while it leaves; a second back finds it already gone.
    	findViewById(R.id.Background).setBackground(null);
    	if (ShadingApp.Instance.mScreenShot != null)
    		ShadingApp.Instance.mScreenShot.recycle();
    	ShadingApp.Instance.mScreenShot = null;
    	Intent intent = new Intent();
    	intent.putExtra("RESULT", true);
    	intent.putExtra("WHERE", "Invite");
    	// Result code 1 with RESULT true and WHERE "Invite" lets the caller tell which screen it
    	// has returned from.
    	setResult(1, intent);
		finish();		
		// Called right after finish so the exit slides out to the right in place of the default
		// transition.
		overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);		
	}

}
