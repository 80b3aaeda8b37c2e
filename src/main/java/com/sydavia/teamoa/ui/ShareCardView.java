/*
 * Shows a team card over the app: a panel scaled in over a screenshot backdrop, filled from the
 * shared TeamInfo.Instance, with a non-interactive AMap view marking the team's location and a
 * bottom dialog of share targets. The view is inflated from XML, and onFinishInflate builds the
 * card and share layouts, wires the click handlers and sets up the map. A caller passes the
 * hosting Activity and the content view to hide through show(). show() fills the data, locates the
 * address, hides that content and scales the card in. OnBack is reached from the close button or
 * the back key; it frees the shared screenshot and scales the card out before restoring the hidden
 * content.
 */
package com.sydavia.teamoa.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.amap.api.services.geocoder.RegeocodeResult;
import com.sydavia.teamoa.R;
import com.sydavia.teamoa.data.DateHelper;
import com.sydavia.teamoa.data.ShadingApp;
import com.sydavia.teamoa.data.SysCfg;
import com.sydavia.teamoa.data.TeamInfo;
import com.sydavia.teamoa.data.UserInfo;
import com.sydavia.teamoa.share.ShareHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ShareCardView extends RelativeLayout implements View.OnClickListener,
		GeocodeSearch.OnGeocodeSearchListener {

	private Context mContext;
	/**
	 * Share target layout, inflated once with no parent so that it can become the content of a new
	 * dialog each time the share button is pressed.
	 */
	private View shareView = null;
	private ImageView ibShare = null;
	/**
	 * Current share dialog, or null when none is open.
	 */
	private Dialog dialog = null;

	/**
	 * The map handle and its settings are fetched once, in setUpMap.
	 */
	private AMap aMap = null; 
	private MapView mapView = null;
	private UiSettings mUiSettings = null;
	/**
	 * Team logo loader options: the default logo is shown while loading, for an empty URL and on
	 * failure, and the image is cached in memory and on disk as RGB_565.
	 */
	DisplayImageOptions TeamLogoLoaderOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_team_logo)
			.showImageForEmptyUri(R.drawable.default_team_logo)
			.showImageOnFail(R.drawable.default_team_logo).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
	/**
	 * Inflating with this as root and attach true returns this view, so lookups search the card
	 * itself. It stays null in edit mode and before onFinishInflate.
	 */
	private View mRootView = null;
	/**
	 * Starts the call, mail, web and share intents; set by setActivity or show.
	 */
	private Activity mRootActivity = null;
	/**
	 * Hidden while the card is shown and made visible again when OnBack's animation ends.
	 */
	private View mOverContentView = null;
	View ScaleableContent = null;
	/**
	 * Created on the first showMarker call and moved on later calls, so this view keeps at most
	 * one marker on the map.
	 */
	Marker mPositionMarker = null;

	public ShareCardView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
	}

	public void setActivity(Activity _act) {
		mRootActivity = _act;
	}
	public ShareCardView(Context context) {
		this(context, null);
		mContext = context;
	}

	/**
	 * Throws NullPointerException if called before onFinishInflate, or in the layout editor,
	 * because mRootView is still null then.
	 */
	public View MyFindViewById(int _id) {
		return mRootView.findViewById(_id);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// In the layout editor nothing is inflated, so every view field stays null there.
		if (!isInEditMode()) {
			mRootView = LayoutInflater.from(getContext()).inflate(
					R.layout.activity_share_card, this);

			shareView = LayoutInflater.from(getContext()).inflate(
					R.layout.pop_statistic_share, null);
			shareView.findViewById(R.id.tv_statis_pop_cancel).setOnClickListener(
					this);
			shareView.findViewById(R.id.civ_statis_pop_weixin).setOnClickListener(
					this);
			shareView.findViewById(R.id.civ_statis_pop_weibo).setOnClickListener(
					this);
			shareView.findViewById(R.id.civ_statis_pop_qq).setOnClickListener(this);
			shareView.findViewById(R.id.civ_statis_pop_pengyou)
					.setOnClickListener(this);
			
			MyFindViewById(R.id.BtnClose).setOnClickListener(this);
			ScaleableContent = MyFindViewById(R.id.ScaleableContent);
			
			ibShare = (ImageView)MyFindViewById(R.id.tv_statistic_share);
			ibShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPopUpWindow();
				}
			});
			
			//使用截图做背景
			ImageView _background = (ImageView)MyFindViewById(R.id.Background);
			// The screenshot backdrop is set again in show, because OnBack recycles and clears the
			// shared screenshot.
			_background.setBackground(new BitmapDrawable(this.getResources(), ShadingApp.Instance.mScreenShot));
			
			//创建地图
			mapView = (MapView)MyFindViewById(R.id.amap_view);
			// MapView must receive onCreate before its map is used; the empty Bundle restores no
			// saved map state.
			mapView.onCreate(new Bundle());
			if (!mapView.isInEditMode()) {
				setUpMap();
			}
		}
	}
	
	/**
	 * 把数据显示出来
	 */
	private void onUpdateData(){
		// Each optional row is first made visible and then hidden again if its field is empty, so
		// a card shown again for other data does not keep rows that an earlier call hid.
		if(TeamInfo.Instance != null){
			((TextView)MyFindViewById(R.id.TextShortName)).setText(TeamInfo.Instance.ShortName);
			((TextView)MyFindViewById(R.id.TextCompany)).setText(TeamInfo.Instance.Company);
			
			MyFindViewById(R.id.TextTrade).setVisibility(View.VISIBLE);
			MyFindViewById(R.id.ContainerCreateTime).setVisibility(View.VISIBLE);
			MyFindViewById(R.id.ContainerTelNo).setVisibility(View.VISIBLE);
			MyFindViewById(R.id.ContainerEMail).setVisibility(View.VISIBLE);
			MyFindViewById(R.id.ContainerWebSite).setVisibility(View.VISIBLE);
			MyFindViewById(R.id.ContainerWeibo).setVisibility(View.VISIBLE);
			MyFindViewById(R.id.ContainerWeiXin).setVisibility(View.VISIBLE);
			MyFindViewById(R.id.ContainerAddress).setVisibility(View.VISIBLE);
			MyFindViewById(R.id.ContainerIntro).setVisibility(View.VISIBLE);
			
			((TextView)MyFindViewById(R.id.TextTrade)).setText(TeamInfo.Instance.BussinessType);
			((TextView)MyFindViewById(R.id.TextCreateTime)).setText(DateHelper.dateToString(TeamInfo.Instance.CreateTime));
			((TextView)MyFindViewById(R.id.TextTelNo)).setText(TeamInfo.Instance.Phone);
			((TextView)MyFindViewById(R.id.TextEMail)).setText(TeamInfo.Instance.EMail);
			((TextView)MyFindViewById(R.id.TextWebSite)).setText(TeamInfo.Instance.WebSite);
			((TextView)MyFindViewById(R.id.TextWeibo)).setText(TeamInfo.Instance.Weibo);
			((TextView)MyFindViewById(R.id.TextWeiXin)).setText(TeamInfo.Instance.WeiXin);
			((TextView)MyFindViewById(R.id.TextAddress)).setText(
					TeamInfo.Instance.Address != null ? TeamInfo.Instance.Address.toString() : "");
			((TextView)MyFindViewById(R.id.TextIntro)).setText(TeamInfo.Instance.Descript);
			
			//很多信息是可以不存的，如果没有就把相关的行取消掉
			if(TeamInfo.Instance.CreateTime == null){
				MyFindViewById(R.id.ContainerCreateTime).setVisibility(GONE);
			}
			//没有电话号信息，就不显示电话行，否则添加点击拨号操作
			if(TeamInfo.Instance.Phone == null || TeamInfo.Instance.Phone.length() == 0){
				MyFindViewById(R.id.ContainerTelNo).setVisibility(GONE);
			}else{
				// The listener reads TeamInfo.Instance.Phone when the row is tapped, not when it
				// is set, so it dials the number of whatever team is current at that moment.
				MyFindViewById(R.id.ContainerTelNo).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View _v) {
						//直接拨号
						Intent intent = new Intent(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:" + TeamInfo.Instance.Phone));
						//注意返回的页面
						mRootActivity.startActivity(intent);	
					}
				});
			}
			//没有邮箱信息，就不显示邮箱行，否则添加点击发邮件操作
			if(TeamInfo.Instance.EMail == null || TeamInfo.Instance.EMail.length() == 0){
				MyFindViewById(R.id.ContainerEMail).setVisibility(GONE);
			}else{
				MyFindViewById(R.id.ContainerEMail).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View _v) {
						//注意返回的页面
						try{  
							// With a mailto: URI, SENDTO is answered only by mail apps; any
							// exception, such as having no app to handle it, is swallowed and the
							// tap does nothing.
							Intent intent = new Intent(Intent.ACTION_SENDTO);//android.content.ActivityNotFoundException

				            intent.setData(Uri.parse("mailto:" + TeamInfo.Instance.EMail));
				            intent.putExtra(Intent.EXTRA_SUBJECT, "请输入标题");
				            intent.putExtra(Intent.EXTRA_TEXT, "请输入内容");

				            mRootActivity.startActivity(intent);
				        } catch(Exception e){  

				        }	
					}
				});
			}
			//没有WEB地址，就不显示WEB地址行，否则添加点击开启WEB页操作
			if(TeamInfo.Instance.WebSite == null || TeamInfo.Instance.WebSite.length() == 0){
				MyFindViewById(R.id.ContainerWebSite).setVisibility(GONE);
			}else{
				MyFindViewById(R.id.ContainerWebSite).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View _v) {
						try{  
							Uri uri = null;
							String _webSite = TeamInfo.Instance.WebSite;
							if(_webSite.contains("http://") || _webSite.contains("https://")){
								uri = Uri.parse( _webSite); 
							}else{
								 uri = Uri.parse( "http://" + TeamInfo.Instance.WebSite);
							}
							//注意返回的页面
				            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				            mRootActivity.startActivity(intent);
				        } catch(Exception e){  

				        }	
					}
				});
			}
			//没有WEIBO信息，就不显示WEIBO行
			if(TeamInfo.Instance.Weibo == null || TeamInfo.Instance.Weibo.length() == 0){
				MyFindViewById(R.id.ContainerWeibo).setVisibility(GONE);
			}
			//没有WeiXin信息，就不显示WeiXin行
			if(TeamInfo.Instance.WeiXin == null || TeamInfo.Instance.WeiXin.length() == 0){
				MyFindViewById(R.id.ContainerWeiXin).setVisibility(GONE);
			}
			
			//没有地址信息，就不显示地址行
			if(TeamInfo.Instance.Address == null || TeamInfo.Instance.Address.IsNull()){
				MyFindViewById(R.id.ContainerAddress).setVisibility(GONE);
			}
			//如果没有简介信息，就不显示简介行
			if(TeamInfo.Instance.Descript == null || TeamInfo.Instance.Descript.length() == 0){
				MyFindViewById(R.id.ContainerIntro).setVisibility(GONE);
			}
			// Same result as MyFindViewById, since mRootView is this view.
			ImageView ImageTeamLogo = (ImageView) findViewById(R.id.ImageTeamLogo); 
			// The logo path is built from the team id; for example, id 42 gives ROOT_URL +
			// "logo/42.jpg".
			String _logoUrl = SysCfg.ROOT_URL + "logo/" + TeamInfo.Instance._id + ".jpg";
			ShadingApp.Instance.displayImage(_logoUrl, ImageTeamLogo, TeamLogoLoaderOptions, null, false);
		}
		// Runs whether or not a team is loaded.
		ShadingApp.setDefaultFont(this);
	}
	/**
	 * Fetches the map once, then turns off the location layer, every gesture and every on-map
	 * control, so the map shows only what moveMapViewTo puts on it.
	 */
	private void setUpMap() {
        if (aMap == null) {
           aMap = mapView.getMap();
           mUiSettings = aMap.getUiSettings();
        }
        
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
    	aMap.setMyLocationEnabled(false);
        aMap.setMyLocationType(AMap.LOCATION_TYPE_MAP_FOLLOW);
        aMap.setMyLocationRotateAngle(180);
        
        mUiSettings.setScaleControlsEnabled(false);
        mUiSettings.setAllGesturesEnabled(false);
        
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setZoomGesturesEnabled(false);
        mUiSettings.setMyLocationButtonEnabled(false);
    }
	/**
	 * 在地图上显示标记
	 * @param _location
	 */
	void showMarker(LatLng _location){
		if(mPositionMarker == null){
			MarkerOptions  markerOption = new MarkerOptions();
			markerOption.position(new LatLng(_location.latitude, _location.longitude));
			markerOption.title("上海市").snippet("上海：34.341568, 108.940174");
			markerOption.draggable(true);//设置Marker可拖动
			
			markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_location));
	         
			// addMarker returns the marker that later calls move with setPosition.
			mPositionMarker = aMap.addMarker(markerOption);
			mPositionMarker.setObject(null);
		}else{
			mPositionMarker.setPosition(_location);
		}
	}
	/**
	 * 定位地址：有经纬度则直接移动地图，
	 * 否则按街道和城市进行地址编码查询
	 */
	protected void ConvertToLocation() {
		// TeamInfo.Instance must be non-null; both callers check it. Stored coordinates take
		// priority: when both Lan and Lon are nonzero the map moves at once, and a value of
		// exactly 0.0 in either one counts as missing. Otherwise street and city are geocoded
		// asynchronously, and onGeocodeSearched moves the map when the result arrives. With no
		// usable address, nothing happens.
		UserInfo.AddressInfo _addr = TeamInfo.Instance.Address;
		if(_addr != null && _addr.Lan != 0.0 && _addr.Lon != 0.0){
			moveMapViewTo(_addr.Lan, _addr.Lon);
		}else{
	        GeocodeSearch _geo = new GeocodeSearch(mContext);
	        _geo.setOnGeocodeSearchListener(this);
	        if(_addr != null && _addr.IsNull() == false){
		        String StreetName = _addr.Street;
		        String _CityName = _addr.City;
		        GeocodeQuery _query = new GeocodeQuery(StreetName, _CityName);
		        _geo.getFromLocationNameAsyn(_query);
	        }
		}
	}
	
	/**
	 * 逆地址编码
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) { }
	/**
	 * 编码完成
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		// Only the first match is used; an empty result leaves the map where it was.
		if(result == null || result.getGeocodeAddressList() == null
				|| result.getGeocodeAddressList().isEmpty()){
			return;
		}
		GeocodeAddress _address = result.getGeocodeAddressList().get(0);
		LatLonPoint pt = _address.getLatLonPoint();
		moveMapViewTo(pt.getLatitude(), pt.getLongitude());
	}

	/**
	 * 移动到指定的位置
	 * @param _lat
	 * @param _lon
	 */
	public void moveMapViewTo(double _lat, double _lon) {
		LatLng _newPos = new LatLng(_lat, _lon);
		showMarker(_newPos);
		// Zoom is fixed at 14, and moveCamera jumps to the new position without animating.
		CameraUpdate _update = CameraUpdateFactory.newLatLngZoom(_newPos, 14.0f);
		aMap.moveCamera(_update);
	}
	
	/**
	 * Docks a wrap-content dialog holding shareView at the bottom of the window. Any dialog still
	 * open is closed first, which also detaches shareView, because a view can have only one
	 * parent.
	 */
	private void showPopUpWindow() {
		closePopupWindow();
		dialog = new Dialog(getContext(), R.style.Theme_Dialog);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.x = 0;
		params.y = 0;
		// requestWindowFeature must come before setContentView, or the platform throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(shareView);
		dialog.show();
	}

	/**
	 * Removing shareView from its current parent lets the next dialog take it as content; without
	 * this, that dialog's setContentView would fail because shareView would already have a parent.
	 */
	private void closePopupWindow() {
		if (dialog != null) {
			((ViewGroup) shareView.getParent()).removeAllViews();
			dialog.dismiss();
			dialog = null;
		}
	}
	@Override
	public void onClick(View v) {
		// Built before the switch for every click, including close and cancel; with no team loaded
		// (show() allows it) they are built without an id and slogan, and close still works.
		String _shareUrl = SysCfg.SHADING_SHARE_TEAM_URL + (TeamInfo.Instance != null ? TeamInfo.Instance._id : "");
		String _slogan = TeamInfo.Instance != null ? TeamInfo.Instance.Slogan : "";

		// Each share case builds its text as slogan + " : " + URL and then closes the dialog; for
		// example, slogan X and team id 7 give "X : " + SHADING_SHARE_TEAM_URL + "7".
		switch (v.getId()) {
		case R.id.BtnClose:
			OnBack();
			break;
		case R.id.civ_statis_pop_weixin:
			String _shareContent = _slogan + " : " + _shareUrl;
			ShareHelper.shareToWeiXin(mContext,
					_shareUrl, "沙丁", _shareContent,
					ShareHelper.WX_SHARE_WHERE.Wx_Friend);
			closePopupWindow();
			break;
		case R.id.civ_statis_pop_pengyou:
			_shareContent = _slogan + " : " + _shareUrl;
			ShareHelper.shareToWeiXin(mContext,
					_shareUrl, "沙丁", _shareContent,
					ShareHelper.WX_SHARE_WHERE.Wx_TimeLine);
			closePopupWindow();
			break;
		case R.id.civ_statis_pop_weibo:
			_shareContent = _slogan + " : " + _shareUrl;
			// A bitmap of its own, not the resources' cached one, so recycling it spoils no later use.
			Bitmap _logBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.app_share);
			ShareHelper.Instance.shareToWeibo(mRootActivity, _logBitmap,"沙丁",_shareContent);
			_logBitmap.recycle();
			closePopupWindow();
			break;
		case R.id.civ_statis_pop_qq:
			_shareContent = _slogan + " : " + _shareUrl;
			ShareHelper.Instance.shareToQQ(mRootActivity, SysCfg.SHADING_LOGO_URL, _shareUrl,
					"沙丁", _shareContent, getResources().getString(R.string.app_name));
			closePopupWindow();
			break;
		case R.id.tv_statis_pop_cancel:
			closePopupWindow();
			break;

		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, final KeyEvent event) {
		boolean _Result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			OnBack();
			_Result = true;
		}else{
			_Result = super.onKeyDown(keyCode, event);
		}
		return _Result;
	}
	/**
	 * 显示团队卡页面
	 */
	public void show(Activity _activity, View _mainContent){
		// With no team loaded, the card is shown with whatever its views held before.
		if(TeamInfo.Instance != null){
			// Location runs here and again when the scale-in ends, after the map is visible again.
			ConvertToLocation();
			onUpdateData();
		}
		mRootActivity = _activity;
		mOverContentView = _mainContent;
		ImageView _background = (ImageView)MyFindViewById(R.id.Background);
		// Reset on every show, because OnBack recycles and nulls the screenshot; a fresh one must
		// be in ShadingApp.Instance.mScreenShot before this call.
		_background.setBackground(new BitmapDrawable(this.getResources(), ShadingApp.Instance.mScreenShot));

        
        mOverContentView.setVisibility(GONE);
        setVisibility(VISIBLE);
        
		// Scales from nothing to full size about the panel's centre over 100 ms.
		ScaleAnimation _scaleAni = new ScaleAnimation(0f, 1f, 0f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		_scaleAni.setDuration(100);
		ScaleableContent.clearAnimation();
		ScaleableContent.setAnimation(_scaleAni);
		_scaleAni.startNow();
		// The map stays hidden while the panel scales and is shown again once the animation ends.
		mapView.setVisibility(View.GONE);
		_scaleAni.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if(mapView != null){
					mapView.setVisibility(View.VISIBLE);
					// As at the start of show(), there is nothing to locate with no team loaded.
					if(TeamInfo.Instance != null){
						ConvertToLocation();
					}
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}});

	}
    /**
     * Frees the shared screenshot, hides the map and scales the panel down to nothing. Only when
     * that ends does it swap this view out for the saved content. If show was never called,
     * mOverContentView is null and the card stays visible after the animation.
     */
    private void OnBack(){
    	ShadingApp _app = ShadingApp.Instance;
    	if(_app.mScreenShot != null){
    		// The background lets go of it first: the card is still drawn while it shrinks.
    		MyFindViewById(R.id.Background).setBackground(null);
    		if(_app.mScreenShot.isRecycled() == false){
    			_app.mScreenShot.recycle();
    		}
    		_app.mScreenShot = null;
    	}
    	// Hidden before the scale-out, the mirror of show.
    	mapView.setVisibility(View.GONE);
		ScaleAnimation _scaleAni = new ScaleAnimation(1f, 0f, 1f, 0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		_scaleAni.setDuration(100);
		ScaleableContent.clearAnimation();
		ScaleableContent.setAnimation(_scaleAni);
		_scaleAni.startNow();
		final ShareCardView view = this;
		
		_scaleAni.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				try{
					if(mOverContentView != null){
						view.setVisibility(GONE);
						mOverContentView.setVisibility(VISIBLE);
					}
				}catch(Exception e){}				
			}

			@Override
			public void onAnimationRepeat(Animation animation) { }});
    }


}
