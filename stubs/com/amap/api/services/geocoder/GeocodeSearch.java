/*
 * Stand-in for AMap's com.amap.api.services.geocoder.GeocodeSearch (AMap Search SDK, not served),
 * in place of AMap's geocoding server. Answers are computed from what the caller gives, and come
 * back on the main thread with code 0, as the SDK's do:
 * - reverse geocoding: province, city and district of the nearest of a few city centres below,
 *   and a street and number worked out from the coordinates (the same point always gives the same
 *   address);
 * - geocoding: the centre of the city named in the query (or named in the text), else a point
 *   derived from the city text, moved by an offset derived from the address text (up to about
 *   2 km), so the same text always gives the same point. An empty text and city find nothing.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	public static final String AMAP = "autonavi";
	public static final String GPS = "gps";

	/** province, city, district, latitude, longitude */
	private static final Object[][] CENTRES = {
			{ "北京市", "北京市", "东城区", 39.9288, 116.4164 },
			{ "上海市", "上海市", "黄浦区", 31.2317, 121.4846 },
			{ "天津市", "天津市", "和平区", 39.1170, 117.2140 },
			{ "重庆市", "重庆市", "渝中区", 29.5570, 106.5770 },
			{ "广东省", "广州市", "越秀区", 23.1291, 113.2644 },
			{ "广东省", "深圳市", "福田区", 22.5431, 114.0579 },
			{ "浙江省", "杭州市", "西湖区", 30.2592, 120.1300 },
			{ "江苏省", "南京市", "玄武区", 32.0487, 118.7978 },
			{ "四川省", "成都市", "锦江区", 30.6570, 104.0810 },
			{ "湖北省", "武汉市", "江岸区", 30.6003, 114.3095 },
			{ "陕西省", "西安市", "新城区", 34.2664, 108.9603 },
			{ "山东省", "济南市", "历下区", 36.6667, 117.0765 },
			{ "福建省", "厦门市", "思明区", 24.4455, 118.0824 },
			{ "辽宁省", "沈阳市", "和平区", 41.7890, 123.4010 },
			{ "湖南省", "长沙市", "芙蓉区", 28.1936, 112.9886 },
			{ "河南省", "郑州市", "金水区", 34.7998, 113.6605 },
	};
	private static final String[] ROADS = { "人民路", "中山路", "解放路", "建设路", "和平路", "新华路", "长江路", "黄河路",
			"胜利路", "文化路" };

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener mListener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		mListener = listener;
	}

	/**
	 * Never fails and needs no network: the listener always gets a result with code 0, where the
	 * SDK reports network and key errors through other codes.
	 */
	public void getFromLocationAsyn(final RegeocodeQuery query) {
		LatLonPoint _pt = query.getPoint();
		// The query's radius and coordinate type are not read, so a point given as GPS is not
		// converted to AMap's coordinates as the SDK does.
		final RegeocodeResult _result = new RegeocodeResult(query, regeocode(_pt.getLatitude(), _pt.getLongitude()));
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onRegeocodeSearched(_result, 0);
				}
			}
		});
	}

	public void getFromLocationNameAsyn(final GeocodeQuery query) {
		// Always one address for any text that is not empty, where the SDK's list comes back empty
		// when the server finds no match.
		final GeocodeResult _result = new GeocodeResult(query, geocode(query.getLocationName(), query.getCity()));
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGeocodeSearched(_result, 0);
				}
			}
		});
	}

	static RegeocodeAddress regeocode(double lat, double lon) {
		Object[] _best = CENTRES[0];
		double _bestDist = Double.MAX_VALUE;
		for (Object[] _c : CENTRES) {
			double _dLat = lat - (Double) _c[3];
			double _dLon = (lon - (Double) _c[4]) * Math.cos(Math.toRadians(lat));
			double _dist = _dLat * _dLat + _dLon * _dLon;
			if (_dist < _bestDist) {
				_bestDist = _dist;
				_best = _c;
			}
		}
		String _road = ROADS[(int) Math.floorMod((long) Math.floor(lat * 100), (long) ROADS.length)];
		String _number = (Math.floorMod((long) Math.floor(lon * 1000), 200L) + 1) + "号";
		return new RegeocodeAddress((String) _best[0], (String) _best[1], (String) _best[2], new StreetNumber(_road, _number));
	}

	static List<GeocodeAddress> geocode(String name, String city) {
		List<GeocodeAddress> _list = new ArrayList<GeocodeAddress>();
		name = name == null ? "" : name.trim();
		city = city == null ? "" : city.trim();
		if (name.length() == 0 && city.length() == 0) {
			return _list;
		}
		Object[] _centre = findCentre(city);
		if (_centre == null) {
			_centre = findCentre(name);
		}
		String _province, _city, _district;
		double _lat, _lon;
		if (_centre != null) {
			_province = (String) _centre[0];
			_city = (String) _centre[1];
			_district = city.equals(_centre[2]) || name.contains((String) _centre[2]) ? (String) _centre[2] : "";
			_lat = (Double) _centre[3];
			_lon = (Double) _centre[4];
		} else {
			// an unknown place: a point in China derived from the city text
			int _h = city.hashCode();
			_province = "";
			_city = city;
			_district = "";
			_lat = 22 + Math.floorMod(_h, 1500) / 100.0;
			_lon = 103 + Math.floorMod(_h >>> 11, 1800) / 100.0;
		}
		int _h = name.hashCode();
		_lat += ((_h & 0xffff) / 65535.0 - 0.5) * 0.04;
		_lon += (((_h >>> 16) & 0xffff) / 65535.0 - 0.5) * 0.04;
		String _format = _province + (_city.equals(_province) ? "" : _city) + _district + name;
		_list.add(new GeocodeAddress(new LatLonPoint(_lat, _lon), _format));
		return _list;
	}

	/** The centre whose city, district or province the text names (with or without 市/省/区). */
	private static Object[] findCentre(String text) {
		if (text.length() == 0) {
			return null;
		}
		for (int _field = 2; _field >= 0; _field--) {
			for (Object[] _c : CENTRES) {
				String _n = (String) _c[_field];
				String _short = _n.substring(0, _n.length() - 1);
				if (text.equals(_n) || text.equals(_short)) {
					return _c;
				}
			}
		}
		for (int _field = 1; _field >= 0; _field--) {
			for (Object[] _c : CENTRES) {
				String _n = (String) _c[_field];
				if (text.contains(_n.substring(0, _n.length() - 1))) {
					return _c;
				}
			}
		}
		return null;
	}
}
