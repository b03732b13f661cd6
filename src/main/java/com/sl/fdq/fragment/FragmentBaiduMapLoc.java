/*
 * Shows a Baidu map centred on the phone's own position, with a heading arrow and, on resume, a
 * marker built from values in shared preferences. onCreateView wires the two record links,
 * registers an SDK broadcast receiver and calls setDefaultMap, which builds the map and a
 * LocationClient asking for a fix about once a second. Each fix reaching MyLocationListenner
 * updates the location layer; the first fix after creation, after the locate button or after a
 * resume also recentres the map and makes a new GeoCoder, and each fix then requests a reverse
 * geocode from it. The location and orientation listeners share the last coordinates, accuracy and
 * heading so either can rebuild the layer data, and the lifecycle methods start and stop the
 * client, orientation listener and map view in pairs.
 */
package com.sl.fdq.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.quavidex.smartkey.R;
import com.city.list.db.DatabaseHelper;
import com.sl.fdq.activity.MyOrientationListener;
import com.sl.fdq.activity.RecordActivity;
import com.sl.fdq.base.Constants;
import com.sl.fdq.entity.DeviceEntity;
import com.sl.fdq.utils.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FragmentBaiduMapLoc extends Fragment {
	public static final String LTAG = FragmentBaiduMapLoc.class
			.getSimpleName();

	private View view;
	private Activity mContext;
	MapView mMapView;
	BaiduMap mBaiduMap;

	// UI相关
	private Button requestLocButton; // 请求定位
	private TextView lost_history; // lost location history
	private TextView location_listing; // location listing
	private MyLocationConfiguration.LocationMode mCurrentMode;
	private BitmapDescriptor mCurrentMarker;
	private BitmapDescriptor mCurrentMarker_location;
	RadioGroup.OnCheckedChangeListener radioButtonListener;
	// 定位相关
	LocationClient mLocClient;
	/**
	 * Created with the fragment, so it already exists when setDefaultMap registers it on the
	 * LocationClient.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	private MyOrientationListener myOrientationListener;

	/**
	 * Last fix and its accuracy, written by the location listener and read by the orientation
	 * listener; they stay 0 until the first fix arrives.
	 */
	private double mCurrentLantitude;
	private double mCurrentLongitude;
	private String adress;

	/**
	 * Set back to true by the locate button and by onResume, and cleared by the next fix after
	 * recentring the map.
	 */
	private boolean isFirstLoc = true;// 是否首次定位，第一次定位之后，设置为false

	private SDKReceiver mReceiver;

	private LocationManager loctionManager;

	private float mCurrentAccracy;
	private TextView txt_listmiss;
	private TextView txt_listloc;
	private InfoWindow mInfoWindow;
	/**
	 * Last heading from the orientation listener in whole degrees, passed as direction in both
	 * places that build MyLocationData.
	 */
	private int mXDirection;
	private GeoCoder geoCoder;
	private boolean isFirstCode = true;
	private String placename;
	private ArrayList<DeviceEntity> lists;
	private Marker mMarkerA;
	/**
	 * Both map fragments use the same preferences file and the same latitude, longitude, address,
	 * name and page keys.
	 */
	private SharedPreferences share = null;
	private SharedPreferences.Editor edit;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.i("onDestroyView", "onDestroyView");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.i("onDetach", "onDetach");
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		Log.i("hidden", "hidden");
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		Log.e("baidumap", "baidumap");

		// The view and mContext are kept across view recreations, but the setup below runs again
		// on every call.
		if (view == null) {
			view = inflater.inflate(R.layout.layout_fragment_location, null);
			mContext = getActivity();
		}
		share = getActivity().getSharedPreferences(
				"flyjiang_microcontroller", Context.MODE_PRIVATE);
		edit = share.edit();
		// Empties the stored position so onResume draws no marker until a new latitude is written
		// after this point; page is set to 1 here and again on each resume.
		edit.putString("latitude", "").commit();
		edit.putString("longitude", "").commit();
		share.edit().putInt("page", 1).commit();
		// registerBroadcast needs mContext from above, and setDefaultMap must run before onResume,
		// which uses mLocClient, mMapView and mBaiduMap.
		init(view);

		registerBroadcast();
		setDefaultMap();

		return view;
	}

	/**
	 * then ,the baidu default map
	 */
	private void setDefaultMap() {

		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		// 获取可以刷新的图标

		requestLocButton = (Button) view.findViewById(R.id.button1);
		// The locate button shares the click listener type with the record links; the switch in
		// onClick tells them apart by view id.
		requestLocButton.setOnClickListener(new OnClickListenerImpl());
		// 地图初始化 mMapView
		mMapView = (MapView) view.findViewById(R.id.bmapView);

		mMapView.showZoomControls(false);

		// Besides turning off zoom controls, the child at index 1 is hidden when it exists and is
		// an ImageView or ZoomControls.
		View child = mMapView.getChildAt(1);
		if (child != null
				&& (child instanceof ImageView || child instanceof ZoomControls)) {
			child.setVisibility(View.INVISIBLE);
		}
		mBaiduMap = mMapView.getMap();
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// 定位初始化

		mLocClient = new LocationClient(mContext);
		// Registered before start so the first fix is delivered to myListener.
		mLocClient.registerLocationListener(myListener); // 注册监听函数
		// Creates myOrientationListener here, before onStart calls start on it.
		initOritationListener();
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// bd09ll gives latitude and longitude in the coordinate system the Baidu map draws in.
		option.setCoorType("bd09ll"); // 设置坐标类型
		// A scan span of 1000 ms gives about one fix per second, and each fix triggers one reverse
		// geocode request.
		option.setScanSpan(1000);

		mLocClient.setLocOption(option);
		mLocClient.start();

		// 小蓝点图标显示
		mCurrentMarker = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_geo);
		// The map opens at zoom level 15 before the first fix moves it.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory
				.newMapStatus(new MapStatus.Builder().zoom(15).build()));

		mCurrentMarker_location = BitmapDescriptorFactory
				.fromResource(R.drawable.navi_map_gps_locked);

		// 设置定位图层的配置（定位模式，是否允许方向信息，用户自定义定位图标）
		mBaiduMap
				.setMyLocationConfigeration(new MyLocationConfiguration(
						mCurrentMode, true, mCurrentMarker_location));

		// 定位初始化完成
	}

	/**
	 * deal with the map click event ,then onclick event.
	 */
	private class OnClickListenerImpl implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			Intent intent = null;
			// Each record link opens RecordActivity with type lost or listing; the locate button
			// starts no activity and only re-arms recentring.
			switch (v.getId()) {

			case R.id.map_lost_history:

				intent = new Intent(getActivity(), RecordActivity.class);
				intent.putExtra("type", "lost");
				break;

			case R.id.map_location_listing:

				intent = new Intent(getActivity(), RecordActivity.class);
				intent.putExtra("type", "listing");

				break;
			case R.id.button1:
				// The next fix will animate the map back to the current position and create a
				// fresh GeoCoder.
				isFirstLoc = true;
				mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
				// 设置定位图层的配置（定位模式，是否允许方向信息，用户自定义定位图标）
				mBaiduMap
						.setMyLocationConfigeration(new MyLocationConfiguration(
								mCurrentMode, true, mCurrentMarker_location));

				break;

			default:
				break;
			}
			if (intent != null) {
				// Request code 100 is attached to both record screens.
				startActivityForResult(intent, 100);
			}
		}
	}

	/**
	 * Stores a location record with the given address for every connected
	 * device that has no record yet.
	 * 
	 * @param result
	 */
	private void location(ReverseGeoCodeResult result) {

		String location_mac;
		String name = "";

		DatabaseHelper db = DatabaseHelper.getInstance(getActivity());
		lists = Constants.getLists_connected();
		for (int i = 0; i < lists.size(); i++) {
			location_mac = lists.get(i).getMac();

			Cursor cursor = db.select("device_set", null, " mac = ? ",
					new String[] { location_mac }, null, null, null, null);
			while (cursor.moveToNext()) {
				name = cursor.getString(cursor.getColumnIndex("name"));
			}

			cursor.close();
			Map<String, String> map = new HashMap<String, String>();
			map.put("address", result.getAddress());
			map.put("name", name);
			map.put("time", DateUtil.getCurrentDatatime());
			map.put("location", result.getLocation().latitude + " "
					+ result.getLocation().longitude);
			map.put("image_url", "default_image.jpg");
			map.put("mac", location_mac);
			map.put("type", "1");

			Cursor recordCursor = db.select("detail_record", null, " mac = ? ",
					new String[] { location_mac }, null, null, null, null);

			if (recordCursor.getCount() == 0) {
				db.insert("detail_record", map);
			}
			recordCursor.close();

		}

	}

	@Override
	public void onStart() {
		super.onStart();
		myOrientationListener.start();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarts the location client that onStop stopped.
		mLocClient.start();
		share.edit().putInt("page", 1).commit();
		mMapView.setVisibility(View.VISIBLE);
		mMapView.onResume();
		isFirstLoc = true;

		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		// 设置定位图层的配置（定位模式，是否允许方向信息，用户自定义定位图标）
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				mCurrentMode, true, mCurrentMarker_location));

		// Only a non-empty latitude leads to a marker; the default values in getString apply only
		// when a key is missing, and Double.valueOf throws if a stored value is not a number, for
		// example an empty longitude.
		if (!"".equals(share.getString("latitude", ""))) {
			LatLng ll = new LatLng(Double.valueOf(share.getString("latitude",
					"1.023123")), Double.valueOf(share.getString("longitude",
					"1.021325")));
			String adr = share.getString("address", "");
			String name = share.getString("name", "");

			// The marker image is this inflated layout showing address and name, turned into a
			// bitmap by fromView.
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.layout_marklay, null);
			TextView txt_addresss = (TextView) view
					.findViewById(R.id.txt_addresss);
			TextView txt_name = (TextView) view.findViewById(R.id.marker_name);
			txt_addresss.setText(adr);
			txt_name.setText(name);

			BitmapDescriptor mLocMarker = BitmapDescriptorFactory
					.fromView(view);
			OverlayOptions ooA = new MarkerOptions().position(ll)
					.icon(mLocMarker).zIndex(0).draggable(true);
			// onStop clears all overlays, so after a stop and resume the marker is drawn once more
			// from the stored values.
			mMarkerA = (Marker) mBaiduMap.addOverlay(ooA);

		}

	}

	@Override
	public void onDestroy() {
		// 退出时销毁定位
		if (mLocClient != null)
			mLocClient.stop();
		// Teardown order: stop location, free the GeoCoder, switch off the location layer, destroy
		// the map view, then unregister the receiver before the base class runs.
		Log.i("onDestroy", "onDestroy");
		// 释放检索
		if (geoCoder != null) {
			geoCoder.destroy();
			geoCoder = null;
		}
		// 关闭定位图层
		if (mBaiduMap != null) {
			mBaiduMap.setMyLocationEnabled(false);
		}

		if (mMapView != null) {
			mMapView.onDestroy();
		}
		// A null mMapView makes location callbacks that arrive after this return at once.
		mMapView = null;
		// Releases the receiver registered in registerBroadcast through the same mContext.
		mContext.unregisterReceiver(mReceiver);

		super.onDestroy();

	}

	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {

			// Fixes are ignored when missing or once the map view has been released in onDestroy.
			if (location == null || mMapView == null)
				return;

			mCurrentLantitude = location.getLatitude();
			mCurrentLongitude = location.getLongitude();

			// Combines the new fix with the latest heading from the orientation listener.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(mXDirection).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			// Kept so the orientation listener can rebuild layer data with the same accuracy.
			mCurrentAccracy = location.getRadius();

			mBaiduMap.setMyLocationData(locData);

			// The first fix after a reset moves the camera to it and replaces the GeoCoder,
			// destroying the old one so only one stays alive.
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);

				if (geoCoder != null) {
					geoCoder.destroy();
				}
				geoCoder = GeoCoder.newInstance();
				geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListenerImpl());

			}

			// Runs on each fix, using the GeoCoder created by an earlier first-fix branch.
			onReceivePoi(location);

		}

		/**
		 * Asks for the address of the fix's coordinates; the answer arrives in
		 * OnGetGeoCoderResultListenerImpl.
		 */
		public void onReceivePoi(BDLocation location) {
			LatLng lat = new LatLng(location.getLatitude(),
					location.getLongitude());
			ReverseGeoCodeOption option = new ReverseGeoCodeOption();
			option.location(lat);
			geoCoder.reverseGeoCode(option);

		}

	}

	private class OnGetGeoCoderResultListenerImpl implements
			OnGetGeoCoderResultListener {

		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			// The first answer only clears isFirstCode; the result itself is not read here.
			if (isFirstCode) {
				isFirstCode = false;
			}

		}
	}

	@Override
	public void onStop() {
		Log.i("onStop", "onStop");

		// Removes every overlay, including the marker added in onResume.
		mBaiduMap.clear();

		// 退出时销毁定位
		mLocClient.stop();
		myOrientationListener.stop();

		super.onStop();

	}

	@Override
	public void onPause() {
		Log.i("onPause", "onPause");
		// The map view is hidden while paused and made visible again in onResume.
		mMapView.setVisibility(View.INVISIBLE);
		mMapView.onPause();
		super.onPause();
	}

	public class SDKReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Receives the two actions added in registerBroadcast and logs each one.
			String action = intent.getAction();
			Log.d(LTAG, "action: " + action);
			if (action.equals("permission check error")) {
			} else if (action.equals("network error")) {
			}
		}
	}

	private void init(View view) {
		lost_history = (TextView) view.findViewById(R.id.map_lost_history);
		location_listing = (TextView) view
				.findViewById(R.id.map_location_listing);

		// Each link gets its own listener instance; dispatch happens by view id in onClick.
		location_listing.setOnClickListener(new OnClickListenerImpl());
		lost_history.setOnClickListener(new OnClickListenerImpl());

	}

	private void registerBroadcast() {

		// 注册广播
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("permission check error");

		iFilter.addAction("network error");

		// A view made again registers anew, so the receiver of the last view is released first.
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
		}
		mReceiver = new SDKReceiver();
		// Registered with Constants.BROADCAST_PERMISSION, so only senders holding that permission
		// can reach this receiver.
		mContext.registerReceiver(mReceiver, iFilter, Constants.BROADCAST_PERMISSION, null);

	}

	private void initOritationListener() {

		myOrientationListener = new MyOrientationListener(mContext);
		myOrientationListener
				.setOnOrientationListener(new MyOrientationListener.OnOrientationListener() {
					@Override
					public void onOrientationChanged(float x) {
						// The heading is truncated to whole degrees, so 123.9 becomes 123.
						mXDirection = (int) x;
						// 构造定位数据
						MyLocationData locData = new MyLocationData.Builder()
								.accuracy(mCurrentAccracy)
								// 此处设置开发者获取到的方向信息，顺时针0-360
								.direction(mXDirection)
								.latitude(mCurrentLantitude)
								.longitude(mCurrentLongitude).build();
						// 设置定位数据

						mBaiduMap.setMyLocationData(locData);

						// Each orientation change builds a new icon and configuration with the
						// current mode.
						BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
								.fromResource(R.drawable.navi_map_gps_locked);
						MyLocationConfiguration config = new MyLocationConfiguration(
								mCurrentMode, true, mCurrentMarker);
						mBaiduMap.setMyLocationConfigeration(config);

					}
				});
	}

}
