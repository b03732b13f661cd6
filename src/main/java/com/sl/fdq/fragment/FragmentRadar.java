/*
 * Draws a radar screen with a rotating sweep image and up to eight slots, each showing a connected
 * device's name, alarm distance and photo, taken from FragmentHomepage.lists_already_connect.
 * onCreateView inflates the layout once, writes page 1 to preferences, starts the sweep, binds the
 * slot views and fills them. Between onStart and onStop a Handler reruns initData every
 * "frequency" seconds. An "animation" broadcast restarts the sweep, and tapping slot i opens
 * ConnectActivity for entry i of lists_connected, the same entry initData drew there.
 */
package com.sl.fdq.fragment;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavidex.smartkey.R;
import com.meg7.widget.CircleImageView;
import com.sl.fdq.activity.ConnectActivity;
import com.sl.fdq.base.Constants;
import com.sl.fdq.entity.DeviceEntity;
import com.sl.fdq.utils.BitmapUtil;
import com.sl.fdq.utils.UnitUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentRadar extends Fragment implements View.OnClickListener {

	private View view;
	private ImageView image;
	private Animation anim;
	private AnimationReciver animationReciver;
	private TextView radar_name_1, radar_name_2, radar_name_3, radar_name_4,
			radar_name_5, radar_name_6, radar_name_7, radar_name_8;
	private TextView radar_distance_1, radar_distance_2, radar_distance_3,
			radar_distance_4, radar_distance_5, radar_distance_6,
			radar_distance_7, radar_distance_8;
	private LinearLayout radar_lay_1, radar_lay_2, radar_lay_3, radar_lay_4,
			radar_lay_5, radar_lay_6, radar_lay_7, radar_lay_8;
	private CircleImageView radar_img_1, radar_img_2, radar_img_3, radar_img_4,
			radar_img_5, radar_img_6, radar_img_7, radar_img_8;
	/**
	 * Number of connected devices found by the last initData; slots at this index and above are
	 * hidden.
	 */
	private int num;
	/**
	 * Devices with state 0 from the last refresh, in homepage order; index i is the device drawn
	 * in slot i and opened by its click.
	 */
	private ArrayList<DeviceEntity> lists_connected = new ArrayList<DeviceEntity>();
	/**
	 * init appends the eight views of each kind in slot order, so index i of list_distance,
	 * list_name, list_lay and list_photo refers to slot i.
	 */
	private ArrayList<TextView> list_distance = new ArrayList<TextView>();
	private ArrayList<TextView> list_name = new ArrayList<TextView>();
	private ArrayList<Integer> list_radar = new ArrayList<Integer>();
	private ArrayList<LinearLayout> list_lay = new ArrayList<LinearLayout>();
	private ArrayList<CircleImageView> list_photo = new ArrayList<CircleImageView>();
	private HashMap<String, Integer> hm = new HashMap<String, Integer>();
	private SharedPreferences share;
	private Handler mHandler;
	private Runnable mRunnable;
	BluetoothAdapter adapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	@SuppressLint({ "InflateParams", "HandlerLeak" })
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		if (view == null) {
			// Inflated only on the first call; later calls reuse the cached view and its child
			// views.
			view = inflater
					.inflate(R.layout.layout_fragment_radar, null);
		}
		share = getActivity().getSharedPreferences("flyjiang_microcontroller",
				Context.MODE_PRIVATE);
		// commit writes the "page" value synchronously before the screen is set up.
		share.edit().putInt("page", 1).commit();
		// "frequency" holds seconds as text, so the default "5" gives a 5000 ms sweep, the same
		// length as one refresh interval; a non-numeric value makes Float.valueOf throw
		// NumberFormatException.
		startAnimation(Float.valueOf(share.getString("frequency", "5")) * 1000);
		init();
		initData();
		// Created on the main thread that runs onCreateView, so the runnable runs on that thread's
		// looper and may update views.
		mHandler = new Handler();
		mRunnable = new Runnable() {
			@Override
			public void run() {
				// Refresh the device slots and reschedule at the configured frequency
				initData();
				// The interval is reread each cycle, so a changed setting applies from the next
				// refresh; for example "2.5" schedules the next run after 2500 ms.
				mHandler.postDelayed(this, (long) (Float.valueOf(share
						.getString("frequency", "5")) * 1000));
			}
		};
		animationReciver = new AnimationReciver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("animation");
		// Only broadcasts from senders holding Constants.BROADCAST_PERMISSION reach this receiver.
		getActivity().registerReceiver(animationReciver, filter, Constants.BROADCAST_PERMISSION, null);
		return view;
	}

	private void startAnimation(float time) {
		// Kept in anim so onStart and the broadcast receiver can restart the same animation.
		anim = AnimationUtils.loadAnimation(getActivity(), R.anim.radar_anim);
		// 使用ImageView显示动画
		LinearInterpolator lin = new LinearInterpolator();
		anim.setInterpolator(lin);
		anim.setDuration((long) time);// 动画持续时间
		// The sweep image that rotates over the radar.
		image = (ImageView) view.findViewById(R.id.imageView3);
		image.startAnimation(anim);
	}

	/**
	 * Looks up the name, distance, photo and clickable layout of all eight slots, collects them
	 * into the per-slot lists and hides every slot until initData shows the occupied ones.
	 */
	private void init() {
		radar_name_1 = (TextView) view.findViewById(R.id.radar_name_1);
		radar_name_2 = (TextView) view.findViewById(R.id.radar_name_2);
		radar_name_3 = (TextView) view.findViewById(R.id.radar_name_3);
		radar_name_4 = (TextView) view.findViewById(R.id.radar_name_4);
		radar_name_5 = (TextView) view.findViewById(R.id.radar_name_5);
		radar_name_6 = (TextView) view.findViewById(R.id.radar_name_6);
		radar_name_7 = (TextView) view.findViewById(R.id.radar_name_7);
		radar_name_8 = (TextView) view.findViewById(R.id.radar_name_8);

		radar_distance_1 = (TextView) view.findViewById(R.id.radar_distance_1);
		radar_distance_2 = (TextView) view.findViewById(R.id.radar_distance_2);
		radar_distance_3 = (TextView) view.findViewById(R.id.radar_distance_3);
		radar_distance_4 = (TextView) view.findViewById(R.id.radar_distance_4);
		radar_distance_5 = (TextView) view.findViewById(R.id.radar_distance_5);
		radar_distance_6 = (TextView) view.findViewById(R.id.radar_distance_6);
		radar_distance_7 = (TextView) view.findViewById(R.id.radar_distance_7);
		radar_distance_8 = (TextView) view.findViewById(R.id.radar_distance_8);

		radar_img_1 = (CircleImageView) view.findViewById(R.id.radar_img_1);
		radar_img_2 = (CircleImageView) view.findViewById(R.id.radar_img_2);
		radar_img_3 = (CircleImageView) view.findViewById(R.id.radar_img_3);
		radar_img_4 = (CircleImageView) view.findViewById(R.id.radar_img_4);
		radar_img_5 = (CircleImageView) view.findViewById(R.id.radar_img_5);
		radar_img_6 = (CircleImageView) view.findViewById(R.id.radar_img_6);
		radar_img_7 = (CircleImageView) view.findViewById(R.id.radar_img_7);
		radar_img_8 = (CircleImageView) view.findViewById(R.id.radar_img_8);

		radar_lay_1 = (LinearLayout) view.findViewById(R.id.radar_lay_1);
		radar_lay_1.setOnClickListener(this);
		// The tag is the slot index that onClick reads back as the position in lists_connected.
		radar_lay_1.setTag(0);
		radar_lay_2 = (LinearLayout) view.findViewById(R.id.radar_lay_2);
		radar_lay_2.setOnClickListener(this);
		radar_lay_2.setTag(1);
		radar_lay_3 = (LinearLayout) view.findViewById(R.id.radar_lay_3);
		radar_lay_3.setOnClickListener(this);
		radar_lay_3.setTag(2);
		radar_lay_4 = (LinearLayout) view.findViewById(R.id.radar_lay_4);
		radar_lay_4.setOnClickListener(this);
		radar_lay_4.setTag(3);
		radar_lay_5 = (LinearLayout) view.findViewById(R.id.radar_lay_5);
		radar_lay_5.setOnClickListener(this);
		radar_lay_5.setTag(4);
		radar_lay_6 = (LinearLayout) view.findViewById(R.id.radar_lay_6);
		radar_lay_6.setOnClickListener(this);
		radar_lay_6.setTag(5);
		radar_lay_7 = (LinearLayout) view.findViewById(R.id.radar_lay_7);
		radar_lay_7.setOnClickListener(this);
		radar_lay_7.setTag(6);
		radar_lay_8 = (LinearLayout) view.findViewById(R.id.radar_lay_8);
		radar_lay_8.setOnClickListener(this);
		radar_lay_8.setTag(7);

		list_distance.add(radar_distance_1);
		list_distance.add(radar_distance_2);
		list_distance.add(radar_distance_3);
		list_distance.add(radar_distance_4);
		list_distance.add(radar_distance_5);
		list_distance.add(radar_distance_6);
		list_distance.add(radar_distance_7);
		list_distance.add(radar_distance_8);
		list_name.add(radar_name_1);
		list_name.add(radar_name_2);
		list_name.add(radar_name_3);
		list_name.add(radar_name_4);
		list_name.add(radar_name_5);
		list_name.add(radar_name_6);
		list_name.add(radar_name_7);
		list_name.add(radar_name_8);
		list_lay.add(radar_lay_1);
		list_lay.add(radar_lay_2);
		list_lay.add(radar_lay_3);
		list_lay.add(radar_lay_4);
		list_lay.add(radar_lay_5);
		list_lay.add(radar_lay_6);
		list_lay.add(radar_lay_7);
		list_lay.add(radar_lay_8);
		list_photo.add(radar_img_1);
		list_photo.add(radar_img_2);
		list_photo.add(radar_img_3);
		list_photo.add(radar_img_4);
		list_photo.add(radar_img_5);
		list_photo.add(radar_img_6);
		list_photo.add(radar_img_7);
		list_photo.add(radar_img_8);
		for (int i = 0; i < 8; i++) {
			list_lay.get(i).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Rebuilds lists_connected from the homepage list and fills slots 0 to num-1 with its entries;
	 * when the homepage list is null, nothing is cleared or redrawn and the slots keep what they
	 * last showed.
	 */
	private void initData() {
		// Cleared first so devices that disconnected since the last run drop out and slot
		// positions are recomputed from scratch.
		lists_connected.clear();
		if (FragmentHomepage.lists_already_connect != null) {
			for (int i = 0; i < FragmentHomepage.lists_already_connect.size(); i++) {
				// state 0 marks a connected device
				if (FragmentHomepage.lists_already_connect.get(i).getState() == 0) {
					lists_connected.add(FragmentHomepage.lists_already_connect
							.get(i));
				}
			}
			num = lists_connected.size();
			for (int i = 0; i < num; i++) {
				list_lay.get(i).setVisibility(View.VISIBLE);
				list_name.get(i).setText(lists_connected.get(i).getName());
				// The "unit" preference defaults to "ft": the alarm distance goes through
				// UnitUtil.MeterToFoot with an ft suffix, any other unit shows the stored value
				// with an m suffix.
				if (share.getString("unit", "ft").equals("ft")) {
					list_distance.get(i).setText(
							UnitUtil.MeterToFoot(lists_connected.get(i)
									.getAlarm_distance())
									+ "ft");
				} else {
					list_distance.get(i).setText(
							lists_connected.get(i).getAlarm_distance() + "m");
				}
				Bitmap bitmap = BitmapUtil.getBitmap(lists_connected.get(i)
						.getImage_url());
				// A missing bitmap leaves whatever photo the slot showed before.
				if (bitmap != null) {
					list_photo.get(i).setImageBitmap(bitmap);
				}
			}
			// Slots of devices that have gone since the last refresh are hidden again.
			for (int i = num; i < 8; i++) {
				list_lay.get(i).setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onResume() {
		// Rebinds and refreshes right away so returning from ConnectActivity shows current devices
		// without waiting for the next scheduled tick.
		init();
		initData();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Only slots below num are visible, so the tag indexes lists_connected as it stood at the
		// last refresh.
		int position = (Integer) v.getTag();
		// The device's name, state, image URL, MAC, alarm distance and battery level are handed
		// over as extras under these keys.
		Intent intent = new Intent(getActivity(), ConnectActivity.class);
		intent.putExtra("title",
				lists_connected.get(position).getName());
		intent.putExtra("state",
				lists_connected.get(position).getState());
		intent.putExtra("img_url",
				lists_connected.get(position)
						.getImage_url());
		intent.putExtra("mac",
				lists_connected.get(position).getMac());
		intent.putExtra("alarm_distance",
				lists_connected.get(position)
						.getAlarm_distance());
		intent.putExtra("mBatteryLevel",
				lists_connected.get(position)
						.getmBatteryLevel());
		startActivity(intent);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The sweep stops while paused; onStart or an "animation" broadcast starts it again.
		image.clearAnimation();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onCreateView, so each newly created view registers a
		// fresh receiver.
		getActivity().unregisterReceiver(animationReciver);
	}

	class AnimationReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter only admits "animation", but the action is still checked before
			// restarting the sweep.
			if ("animation".equals(intent.getAction())) {
				image.startAnimation(anim);
			}
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// Restarts the sweep and schedules the first timed refresh one full interval later; the
		// runnable then keeps rescheduling itself.
		image.startAnimation(anim);
		mHandler.postDelayed(mRunnable,
				(long) (Float.valueOf(share.getString("frequency", "5")) * 1000));
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancels the pending refresh, which also ends the self-rescheduling chain until the next
		// onStart.
		mHandler.removeCallbacks(mRunnable);
	}
}
