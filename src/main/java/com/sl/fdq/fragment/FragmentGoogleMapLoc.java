/*
 * Shows a Google map with the my-location layer, or an empty layout when no map can be obtained.
 * onCreateView inflates the view once, resets the stored position in shared preferences and calls
 * setMap, which drives the MapView's create and resume steps by hand and sets isOpen only when
 * getMap returns a map. isOpen then decides whether later resume, pause, low-memory and destroy
 * calls are forwarded to the MapView. On each resume a marker is added from the stored latitude,
 * longitude, address and name, and a broadcast receiver is registered in onStart and released in
 * onStop.
 */
package com.sl.fdq.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavidex.smartkey.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sl.fdq.activity.RecordActivity;
import com.sl.fdq.utils.GPSLocationUtil;
import com.sl.fdq.utils.ToastUtil;

public class FragmentGoogleMapLoc extends Fragment {

	private View view;
	
	private RelativeLayout layEmpty,layNotEmpty;	
	private FragmentActivity mContext;
	private MapView mapView;
	private MyReceiver receiver;
	MapFragment mapFragment;
	/**
	 * True only after getMap returned a map; gates every later forwarding to mapView.
	 */
	private boolean isOpen = false;
		
	GoogleMap map;
	GoogleMap mMap;
	private ToastUtil toastUtil;
	
	private TextView lost_history;		// lost location history
	private TextView location_listing;		// location listing	
	private LocationManager loctionManager;
	private SharedPreferences share = null;
	private SharedPreferences.Editor edit;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);
		if(view==null)
		{
			view  = inflater.inflate(R.layout.fragment_googlemap, null);	
			mContext = getActivity();
		}
		
		layEmpty = (RelativeLayout) view.findViewById(R.id.layout_empty);
		// Starts on the map layout; setMap switches to the empty layout when no map is available.
		layEmpty.setVisibility(View.GONE);
		
		layNotEmpty = (RelativeLayout) view.findViewById(R.id.layout_not_empty);
		layNotEmpty.setVisibility(View.VISIBLE);
		
		toastUtil = new ToastUtil(mContext);
		
		share = getActivity().getSharedPreferences("flyjiang_microcontroller",
				Context.MODE_PRIVATE);
		edit = share.edit();
		// Empties the stored position so onResume adds no marker until a new latitude is written.
		edit.putString("latitude", "").commit();
		edit.putString("longitude", "").commit();
		share.edit().putInt("page",1).commit();
		
		mapView = (MapView) view.findViewById(R.id.map);
		
		setMap(savedInstanceState);
		
		return view;
	}
	
	private void setMap(Bundle savedInstanceState){
		
		try {		
			       
	        // MapView needs onCreate with the saved state and a resume before getMap is called;
	        // onResume later forwards resume again when isOpen is true.
	        mapView.onCreate(savedInstanceState);
	        // Gets to GoogleMap from the MapView and does initialization stuff
	        mapView.onResume();
	        try {
				// A failure here is only printed, and setup continues with getMap.
				MapsInitializer.initialize(getActivity().getApplicationContext());
			} catch (Exception e) {
				e.printStackTrace();
			}
	         map = mapView.getMap();
	         // Without a map the method returns early, so the camera move and the link listeners
	         // below are skipped.
	         if(map==null)
	         {
	        		isOpen = false;
	        		layEmpty.setVisibility(View.VISIBLE);
	        		layNotEmpty.setVisibility(View.GONE);
	        		return;
	         }else{
	        	    isOpen = true;
			         map.setMapType(GoogleMap.MAP_TYPE_NORMAL); 
			         map.getUiSettings().setZoomControlsEnabled(false);
			         showMarker();
			         
				
					// Record links are wired only when a map was obtained.
					init(view);   
					      
	         }
          } catch (InflateException e) {
              Log.wtf("*****",e.getMessage());
          }
		
		// The object is built only for its side effect; the location is then read from the static
		// GPSLocationUtil.location, and when present the camera jumps there at zoom 15.
		new GPSLocationUtil(mContext);
		Location location = GPSLocationUtil.location;
		if (location != null) {
			
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15));
		} 
		
		
		
	}
	
	
	private void init(View view) {
		lost_history = (TextView) view.findViewById(R.id.map_lost_history);
		location_listing = (TextView) view
				.findViewById(R.id.map_location_listing);
		location_listing.setOnClickListener(new OnClickListenerImpl());
		lost_history.setOnClickListener(new OnClickListenerImpl());
	}
	
	
	private class OnClickListenerImpl implements View.OnClickListener {

		
		@Override
		public void onClick(View v) {
			
			Intent intent = null;
			switch (v.getId()) {

			case R.id.map_lost_history:

				intent = new Intent(getActivity(), RecordActivity.class);
				intent.putExtra("type", "lost");
				break;

			case R.id.map_location_listing:

				intent = new Intent(getActivity(), RecordActivity.class);
				intent.putExtra("type", "listing");

				break;

			default:
				break;
			}
			if (intent != null) {
				// Request code 10 is attached to both record screens.
				startActivityForResult(intent, 10);
			}
		}
	}
	
	

	/**
	 * mark that my present location
	 */
	private void showMarker() {
		// Enables the map's own my-location layer; no marker is added here.
		map.setMyLocationEnabled(true); //显示当前我的位置   

	}
	/* 
	 * BroadcastReceiver实现类 
	 */  
	class MyReceiver extends BroadcastReceiver{  
	  
	    @Override  
	    public void onReceive(Context context, Intent intent){  
	    }  
	}  
	
	  
	/** 
	  *  動態註冊廣播事件 
	  */   
	@Override  
	public void onStart(){  
	// A new receiver is made on each start and paired with the unregister in onStop.
	receiver = new MyReceiver();  
	IntentFilter filter = new IntentFilter();  
	filter.addAction("flyjiang.toast.update"); //動態註冊用於接收自定義 toast 消息的廣播事件  
	// Registered with no permission, so any sender of this action reaches it.
	mContext.registerReceiver(receiver, filter);  
	  
	super.onStart();  
	}  
	
	/**
	 *  解註冊廣播事件 
	 */  
	@Override  
	public void onStop(){  
	    super.onStop();  
	    // Releases the receiver created in the matching onStart.
	    mContext.unregisterReceiver(receiver);  
	}  
	
	@Override  
	public void onDestroyView() {  
	super.onDestroyView();  
	}  
	
	@Override  
	public void onDestroy(){  
	    super.onDestroy();  
	    // The MapView is destroyed only when it was set up with a map.
	    if(isOpen&&mapView!=null)
	        	mapView.onDestroy();  
	}  
	
	
	
	@Override
	public void onResume() {

				super.onResume();
				// Forwarded only when a map was obtained, matching the manual resume in setMap.
				if(isOpen){
					mapView.onResume();
				}
				
				
				// A marker is added only when a map was obtained and a non-empty latitude is stored.
				// Each resume adds one more, and the markers are not cleared here.
				if (map != null && !"".equals(share.getString("latitude", ""))) {
					LatLng ll = new LatLng(Double.valueOf(share.getString(
							"latitude", "1.023123")), Double.valueOf(share
							.getString("longitude", "1.021325")));
					String adr = share.getString("address", "");
					String name = share.getString("name", "");
					// The stored address becomes the snippet and the stored name the title.
					map.addMarker(new MarkerOptions()
							.snippet(adr)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_loc_marker))
							.title(name).position(ll));

				}
				
			
	}
	
	
	@Override  
	public void onPause(){  
	    super.onPause();  
	    // Pause and low-memory calls reach the MapView only when a map was obtained.
	    if(isOpen)
	        	mapView.onPause();  
	}  
	
	@Override  
	public void onLowMemory(){  
	    super.onLowMemory();  
	    if(isOpen)
	        	mapView.onLowMemory();  
	}  
	
}
