/*
 * Lets the user pick an address on an AMap map and hand it back to an edit context. One path
 * starts at the camera: every camera move drags the marker, and when a move ends the map centre is
 * reverse-geocoded into mCameraAddress, shown in the address label, and copied into
 * mCurrentAddress only if that is still empty. The other path starts at the typed district and
 * street text: edits are parsed into mCurrentAddress and forward-geocoded, and the first match
 * moves the marker and camera. setEditControl needs the views found in onFinishInflate, and
 * committing passes mCurrentAddress to the edit context.
 */
package com.sydavia.teamoa.input;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.sydavia.teamoa.R;
import com.sydavia.teamoa.control.AppHeaderView;
import com.sydavia.teamoa.data.ShadingApp;
import com.sydavia.teamoa.data.UserInfo.AddressInfo;
import com.sydavia.teamoa.input.TextInputView.TextInputInfo;
import com.sydavia.teamoa.uitool.VarInputHost;
import com.sydavia.teamoa.util.IDispatcher;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AMapPickView extends LinearLayout implements CustomTextEditor,
														  View.OnClickListener, AMapLocationListener,
														  LocationSource, AMap.OnMapScreenShotListener,
														  AMap.OnCameraChangeListener,CustomTextEditor.OnTextInput,
														  GeocodeSearch.OnGeocodeSearchListener {

	/** Map */
	private AMap aMap;
	/**
	 * Fetched together with aMap in setUpMap, so it is null until the map has been set up.
	 */
	private UiSettings mUiSettings;
	
	private MapView mapView;
	
	Context mContext = null;
	
	/** Variables */
	EditContext mEditTarget = null;

	/** locations */
	private LocationManagerProxy mAMapLocationManager;
	/**
	 * Callback handed over by the map in activate; it draws the location dot and is cleared in
	 * deactivate.
	 */
	private OnLocationChangedListener mListener;
	
	/** Position Marker */
	Marker mPositionMarker = null;
	
	/** Address */
	TextView mTagAddress     = null;
	TextView mTextDist = null;
	EditText mTextStreet = null;
	String mFullAddressName = ""; 
	/**
	 * The address that is committed; it is filled from the saved value, from typed text, or from
	 * the camera address when the label is tapped.
	 */
	AddressInfo mCurrentAddress = new AddressInfo();
	/**
	 * The reverse-geocoded address under the map centre, rewritten after every finished camera
	 * move.
	 */
	AddressInfo mCameraAddress  = new AddressInfo(); /** the address of marker */
	
	CityPicker mCityPicker = null;
	TextInputView.TextInputInfo mCityInputInfo = new TextInputView.TextInputInfo();
	
	/**
	 * Routes a tap on the district text to the city picker, with this view as the callback that
	 * receives the result.
	 */
	VarInputHost mInputHost = new VarInputHost();
	
	
	public AMapPickView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    
	    mContext = context;
	}
	
	public AMapPickView(Context context) {
		this(context, null);
		
		mContext = context;
	}

	public void OnCommit()
	{
		
		TextView view = (TextView)findViewById(R.id.TextContent);
		// The address is handed over as an object, and the view hides only when the edit context
		// accepts it by returning true.
		if (null != mEditTarget && true == mEditTarget.OnTextInput(mCurrentAddress))
		{
			hideInput();
		}
	}

	@Override
	public EditContext getEditContext() {
		return mEditTarget;
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}
	
	/**
	 * \brief set the edited control
	 */
	@Override
	public void setEditControl(EditContext _view)
	{
		mEditTarget = _view;
		
		if (null != mEditTarget)
		{
			showInitContent();
		}
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.BtnCommit:
				
				OnCommit();
				
				break;
				
			case R.id.BtnCancel:

				// The edit context's own target view loses focus so that cancelling leaves nothing
				// active in the form.
				if (null != mEditTarget && null != mEditTarget.mEditTarget)
				{
					mEditTarget.mEditTarget.clearFocus();
				}
				
				hideInput();
				
				break;
		}
	}

	/************************************************************************/
	/* Initialize map                                                       */
	/************************************************************************/
	private void setUpMap()
	{
		if (aMap == null)
		{
			// The map object comes from the MapView, so this only works after mapView is found and
			// onCreate has run in onFinishInflate.
			aMap = mapView.getMap();
			mUiSettings = aMap.getUiSettings();
		}
	
		aMap.setOnCameraChangeListener(this);
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.setMyLocationType(AMap.LOCATION_TYPE_MAP_FOLLOW);// 设置定位的类型为跟随模式
		// With map-follow mode the camera tracks each location fix, and each resulting camera move
		// goes through onCameraChange and onCameraChangeFinish.
		aMap.setMyLocationRotateAngle(180);// 设置定位图标的旋转角度
		
		aMap.setLocationSource(this);// 设置定位监听
		mUiSettings.setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		
	}

	public void getMapScreenShot(View v) {
		aMap.getMapScreenShot(this);
	}

	@Override
	public void onMapScreenShot(Bitmap bitmap) {
		
		SimpleDateFormat sdf   = new SimpleDateFormat("yyyyMMddHHmmss");
		
		FileOutputStream fos;
		try {
			// The file name carries a seconds-resolution timestamp, e.g. test_ followed by 14
			// digits and .png, in the external storage root.
			fos = new FileOutputStream(Environment.getExternalStorageDirectory() + "/test_" + sdf.format(new Date()) + ".png");
			// Quality 100 is ignored for PNG, which is lossless; b records whether the bitmap was
			// written, and it decides which toast is shown.
			boolean b = bitmap.compress(CompressFormat.PNG, 100, fos);
			try {
				fos.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (b)
				Toast.makeText(mContext.getApplicationContext(), "截屏成功", Toast.LENGTH_SHORT).show();
			else {
				Toast.makeText(mContext.getApplicationContext(), "截屏失败", Toast.LENGTH_SHORT).show();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

	}
	
	
	protected void OnAddressChanged() {
		// The label always follows the map centre, but the committed address only takes it over
		// when it has no value yet, so typed edits are not overwritten by later camera moves.
		mTagAddress.setText(mCameraAddress.toString());
		
		if (mCurrentAddress.IsNull()) {

			mCurrentAddress.Lan = mCameraAddress.Lan;
			mCurrentAddress.Lon = mCameraAddress.Lon;
			mCurrentAddress.Street = mCameraAddress.Street;
			mCurrentAddress.Province = mCameraAddress.Province;
			mCurrentAddress.City = mCameraAddress.City;
			mCurrentAddress.Dist = mCameraAddress.Dist;
		}
	}
	
	
	void buildCityInputItem()
	{
		// The picker input is keyed "CityDist" and starts from the current district text, used as
		// both the shown content and the content object.
		String _Key = "CityDist";
		String _title = "城市选择";
		String _content = mTextDist.getText().toString();
		String _hint = "";
		String _tips = "";
		String _object = mTextDist.getText().toString();

		mCityInputInfo.mContent = _content;
		mCityInputInfo.mHintText = _hint;
		mCityInputInfo.mTipsText = _tips;
		mCityInputInfo.mTitle = _title;
		mCityInputInfo.mContentObject = _object;

		mCityInputInfo.mKey = _Key;
	}
	
	
	private void onAddressEdited()
	{
        // The district text is space-separated; "P D" has two parts, so province and city both
        // take P, matching showCurrentAddress, which prints only two parts when province equals
        // city. "P C D" fills all three, and a single word leaves all three unchanged.
        String[] _Citys = mTextDist.getText().toString().split(" ");
        if (_Citys.length == 2) {
            
        	mCurrentAddress.Province = _Citys[0];
        	mCurrentAddress.City = _Citys[0];
        	mCurrentAddress.Dist = _Citys[1];
            
        }
        else if (_Citys.length > 2)
        {
        	mCurrentAddress.Province = _Citys[0];
        	mCurrentAddress.City = _Citys[1];
        	mCurrentAddress.Dist = _Citys[2];
        }
        mCurrentAddress.Street = mTextStreet.getText().toString();

		// The edited text is forward-geocoded, and onGeocodeSearched moves the map to the first
		// match.
		ConvertToLocation();
		
		// The picker info is rebuilt so that the next time the picker opens it starts from the
		// text just edited.
		buildCityInputItem();
	}
	
	@Override
	public boolean onTextInput(EditContext _item, Object _result) 
	{
		// The picker result is written into the district text and then parsed back through
		// onAddressEdited, the same path a typed edit takes; true accepts the result.
		mTextDist.setText(_result.toString());
		onAddressEdited();
		
		return true; 
	}
	
	@Override
	protected void onFinishInflate() {
	
		super.onFinishInflate();
		
		// The layout editor gets an empty view, because the map and the inflated children are not
		// available there.
		if (isInEditMode()){ return ;}
		
		LayoutInflater.from(getContext()).inflate(R.layout.location_input_view, this);
		
		AppHeaderView pHeader = (AppHeaderView)findViewById(R.id.Header);
		pHeader.setOnButtonClickEvent(this);
		
        mapView = (MapView) findViewById(R.id.amap_view);
        // MapView needs onCreate before getMap is used in setUpMap; an empty Bundle means there is
        // no saved map state to restore.
        mapView.onCreate(new Bundle());

        /** Picker init */
        mCityPicker = (CityPicker) findViewById(R.id.AddressCityPicker);

        /** others */
		mTextStreet = (EditText)findViewById(R.id.TextStreet);
		mTextDist = (TextView)findViewById(R.id.TextDist);
		mTagAddress = (TextView)findViewById(R.id.TagAddress);
		if (!mapView.isInEditMode()) {
			setUpMap();
		}
		
		Handler handler = new Handler();
		Runnable runnable = new Runnable(){
            @Override
            public void run() {
            	ShadingApp.Dispatcher.Invoke(new IDispatcher() {
        			@Override
        			public void OnAction() {
        					OnInitShow();
        			}
        		});
            }
		};
		
		// OnInitShow runs 500 ms after inflation, through ShadingApp.Dispatcher, and it wires the
		// city picker and the address label.
		handler.postDelayed(runnable, 500);
		
		ShadingApp.setDefaultFont(this);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// The map's own resources and its location updates end with the view.
		if (mapView != null) {
			mapView.onDestroy();
		}
		super.onDetachedFromWindow();
	}
	
	void showInitContent()
	{
		// The watcher is detached while the saved address is loaded, so filling the street text
		// cannot fire onAddressEdited; it is attached again at the end.
		mTextStreet.removeTextChangedListener(mStreetChangeWatcher);
		
		// Precondition: the edit context's mInfo must be a TextInputInfo whose mContentObject is
		// an AddressInfo, otherwise these casts throw ClassCastException.
		TextInputInfo _info = (TextInputInfo)mEditTarget.mInfo;
		AddressInfo _address = (AddressInfo)_info.mContentObject;
		
		// A zero latitude or longitude counts as no saved position, so the camera stays where it
		// is and only the text fields are refreshed.
		if (_address.Lon != 0 && _address.Lan != 0) {
			
			LatLng _newPos = new LatLng(_address.Lan, _address.Lon);
			// showMarker runs before the copy below, because creating the first marker replaces
			// mCurrentAddress with a new empty AddressInfo; the following assignments then fill
			// that fresh object.
			showMarker(_newPos);
			
			// Zoom level 18 is used here and in onGeocodeSearched, so a saved or found address is
			// shown close up.
			CameraUpdate _update = CameraUpdateFactory.newLatLngZoom(_newPos, 18);
			
			aMap.moveCamera(_update);
			
			mCurrentAddress.Lan = mCameraAddress.Lan = _address.Lan;
			mCurrentAddress.Lon = mCameraAddress.Lon = _address.Lon;
			mCurrentAddress.Street = mCameraAddress.Street = _address.Street;
			mCurrentAddress.Province = mCameraAddress.Province = _address.Province;
			mCurrentAddress.City = mCameraAddress.City = _address.City;
			mCurrentAddress.Dist = mCameraAddress.Dist = _address.Dist;
		}
		
		showCurrentAddress();
		
		/** Active Address change events */
		mTextStreet.addTextChangedListener(mStreetChangeWatcher);
	}

	/**
	 * While this is false, the next street text change is skipped instead of being parsed;
	 * afterTextChanged sets it back to true, so only one change is skipped.
	 */
	private boolean mIsStreetChangeWatcher = true;
	private TextWatcher mStreetChangeWatcher = new TextWatcher() {
		 
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
 
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
 
        @Override
        public void afterTextChanged(Editable s) {
        	if (mIsStreetChangeWatcher) {
        		onAddressEdited();
        	}
        	mIsStreetChangeWatcher = true;
        }
    };

	void showCurrentAddress()
	{
		if (mCurrentAddress != null)
		{
			// When province and city match, e.g. "C" and "C", the text becomes "C D" rather than
			// "C C D", and onAddressEdited reads two parts back the same way.
			if (mCurrentAddress.Province.equals(mCurrentAddress.City))
    		{
				mTextDist.setText(mCurrentAddress.City + " " + mCurrentAddress.Dist);
    		}
    		else
    		{
    			mTextDist.setText(mCurrentAddress.Province + " " + mCurrentAddress.City + " " + mCurrentAddress.Dist);
    		}
			// The flag stops the programmatic setText from being taken as a user edit, which would
			// re-parse the text and start a new geocode.
			mIsStreetChangeWatcher = false;
			mTextStreet.setText(mCurrentAddress.Street);
			mIsStreetChangeWatcher = true;
		}
	}
	
	/**
	 * \brief 显示UI初始化内容
	 */
	void OnInitShow()
	{
		if (null != mEditTarget)
		{
			showInitContent();
		}
		
		mInputHost.SetContent(getContext());
		
		mInputHost.InputCityPicker =  mCityPicker;

		buildCityInputItem();
		// A tap on the district text opens the city picker filled from mCityInputInfo, and the
		// picker's answer comes back through onTextInput.
		mInputHost.RegisteClickInput(mTextDist, mTextDist, InputType.City, mCityInputInfo, this);
		
		mTagAddress.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View _view) 
			{
				// A tap on the label takes the address under the map centre as the committed one
				// and writes it into the text fields.
				mCurrentAddress.Lan = mCameraAddress.Lan;
				mCurrentAddress.Lon = mCameraAddress.Lon;
				mCurrentAddress.Street = mCameraAddress.Street;
				mCurrentAddress.Province = mCameraAddress.Province;
				mCurrentAddress.City = mCameraAddress.City;
				mCurrentAddress.Dist = mCameraAddress.Dist;
				showCurrentAddress();
			}
		});
	}

	void showMarker(LatLng _location)
	{
		if (mPositionMarker == null)
		{	
			MarkerOptions markerOption = new MarkerOptions();
			
			markerOption.position(new LatLng(_location.latitude, _location.longitude));
			// The title and snippet are fixed texts and do not follow the position.
			markerOption.title("上海市").snippet("上海：34.341568, 108.940174");
			// The marker is draggable, but only camera changes and location fixes move it through
			// this method.
			markerOption.draggable(true);
			markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_location));
			
			mPositionMarker = aMap.addMarker(markerOption);
			
			mPositionMarker.setObject(null);
			
			if (mCurrentAddress != null)
			{
				// Only when the marker is first created is the committed address reset to an empty
				// AddressInfo, so the following camera or geocode result can fill it through
				// OnAddressChanged.
				mCurrentAddress = new AddressInfo();
			}
		}
		else
		{
			// After the first call the same marker is only moved, so at most one position marker
			// is on the map.
			mPositionMarker.setPosition(_location);
		}
		
	}
	
	@Override
	public void onCameraChange(CameraPosition position)
	{
		LatLng _location = position.target;
		// This runs repeatedly while the camera moves, keeping the marker on the map centre
		// without starting a geocode.
		showMarker(_location);
	}
	
	@Override
	public void onCameraChangeFinish(CameraPosition position)
	{
		mCameraAddress.Lan  = position.target.latitude;
		mCameraAddress.Lon  = position.target.longitude; 
		
		// The reverse-geocode starts only once the movement has ended, so a pan gives one query
		// instead of one per frame.
		ConvertToAddress(mCameraAddress.Lan, mCameraAddress.Lon);
	}
	
	@Override
	public void onLocationChanged(Location location) {
		
		// A platform location fix only places the marker while no camera address exists yet, so it
		// does not move a position the camera has set.
		if (mCameraAddress.IsNull()) 
		{
			showMarker(new LatLng(location.getLatitude(), location.getLongitude()));
		}
		
	}
	
	protected void ConvertToAddress(double _lat, double _lon)
	{
		
		LatLonPoint _pt = new LatLonPoint(_lat, _lon); 
		GeocodeSearch geocoderSearch = new GeocodeSearch(mContext);
        geocoderSearch.setOnGeocodeSearchListener(this);
        
        // The reverse-geocode looks within 200 metres of the point, in AMap coordinates; the
        // answer arrives in onRegeocodeSearched.
        RegeocodeQuery query = new RegeocodeQuery(_pt, 200, GeocodeSearch.AMAP);
        
        geocoderSearch.getFromLocationAsyn(query);
		
	}
	
	@Override
	public void onRegeocodeSearched(final RegeocodeResult result, int rCode) {
		
		// A failed search (code other than 0, e.g. no network) leaves the camera address as it is.
		if (rCode != 0 || result == null || result.getRegeocodeAddress() == null) {
			return;
		}
		
		RegeocodeAddress geoAddress = result.getRegeocodeAddress();
		
		mCameraAddress.Dist = geoAddress.getDistrict();
		mCameraAddress.Province = geoAddress.getProvince();
		mCameraAddress.City = geoAddress.getCity();
		// Street name and house number are joined with no separator between them.
		mCameraAddress.Street = geoAddress.getStreetNumber().getStreet() + geoAddress.getStreetNumber().getNumber();
		mFullAddressName = geoAddress.getFormatAddress();
		
		// Only the field values are set here; the label and the committed address are updated
		// through ShadingApp.Dispatcher.
		ShadingApp.Dispatcher.Invoke(new IDispatcher() {
			@Override
			public void OnAction() {
				
				OnAddressChanged();
			}
		});
	}
	
	
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		
		/** nothing found for the typed address */
		if (result == null || result.getGeocodeAddressList() == null || result.getGeocodeAddressList().isEmpty()) {
			return;
		}
		
		// Only the first candidate is used, and only its coordinates and formatted text are taken;
		// the province, city and street typed earlier stay as they are.
		GeocodeAddress _address = result.getGeocodeAddressList().get(0);
		
		LatLonPoint pt = _address.getLatLonPoint();
		
		mCurrentAddress.Lan = pt.getLatitude();
		mCurrentAddress.Lon = pt.getLongitude();
		mTagAddress.setText(_address.getFormatAddress());
		
		LatLng _newPos = new LatLng(pt.getLatitude(), pt.getLongitude());
		showMarker(_newPos);
		CameraUpdate _update = CameraUpdateFactory.newLatLngZoom(_newPos, 18);
		// Moving the camera also fires the camera listeners, so the marker follows and a
		// reverse-geocode refreshes mCameraAddress and the label.
		aMap.moveCamera(_update);
	}
	
	
	protected void ConvertToLocation() {
		
		GeocodeSearch geocoderSearch = new GeocodeSearch(mContext);
        geocoderSearch.setOnGeocodeSearchListener(this);
        
        String StreetName = mTextStreet.getText().toString();
        String[] _Citys = mTextDist.getText().toString().split(" ");
        String _CityName = ""; 
        // The city for the query comes from the district text: "P D" gives P, "P C D" gives the
        // last part D, and a single word is used as it is.
        if (_Citys.length == 2) {
            
            _CityName = _Citys[0];
        }
        else if (_Citys.length > 0)
        {
        	_CityName = _Citys[_Citys.length - 1];
        }

        GeocodeQuery _query = new GeocodeQuery(StreetName, _CityName);
        
        // An empty street string is still sent; if nothing is found, onGeocodeSearched returns
        // with no change.
        geocoderSearch.getFromLocationNameAsyn(_query);
	}
	
	@Override
	@SuppressWarnings("deprecation")
	public void onLocationChanged(AMapLocation amapLocation) {
		
		if (mListener != null && amapLocation != null) {
			// Only error code 0 counts as a valid fix; the dot on the map and the marker are
			// updated for it only.
			if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
				mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
			}
		}
		
		if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
			
			LatLng _location = new LatLng(amapLocation.getLatitude(),amapLocation.getLongitude());
			// Every valid fix moves the marker, and the first marker created resets
			// mCurrentAddress, as in showMarker.
			showMarker(_location);
		}
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		// The manager is created only once per activation, so a second activate call only replaces
		// the listener.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(mContext);

			// Asks for network-based fixes at most every 60 * 1000 = 60000 ms or after 10 m of
			// movement, delivered to onLocationChanged(AMapLocation).
			mAMapLocationManager.requestLocationData("lbs", 60 * 1000, 10, this);
		}
	}

	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		// Setting it to null lets the next activate build a new manager after this one was
		// destroyed.
		mAMapLocationManager = null;
	}
	
	@Override
	public boolean isVisible()
	{
		return (getVisibility() == View.VISIBLE);
	}


	@Override
	public void showInput()
	{
		// The X start of 2.0f relative to self places the view two of its own widths to the right,
		// and it slides to its place in 300 ms.
		TranslateAnimation mShowAction = new TranslateAnimation(
				 Animation.RELATIVE_TO_SELF, 2.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				 Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		mShowAction.setDuration(300);
		setAnimation(mShowAction);
		setVisibility(View.VISIBLE);
	}

	@Override
	public void hideInput()
	{
		TranslateAnimation mHiddenAction = new TranslateAnimation(
				 Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 2.0f,
				 Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		mHiddenAction.setDuration(300);
		setAnimation(mHiddenAction);
		// INVISIBLE keeps the view's layout space, unlike GONE, and isVisible then reports false.
		setVisibility(View.INVISIBLE);
	}
}
