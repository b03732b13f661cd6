/*
 * Binds device entries to rows showing name, image, connection status, battery level and alarm
 * distance, and lets the user start a connection from each row. The status comes first from the
 * entity's state. Per-MAC "connecting" and "disconnecting" flags in the shared preferences then
 * override it. The row button sends a "connecting.device" broadcast with the pending MACs. It then
 * shows "connecting" until the MAC's "connect_state" flag turns true or a 20-second timer resets
 * the row. Callers replace the data through setDataChange, which copies the list and redraws.
 */
package com.sl.fdq.adpater;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavidex.smartkey.R;
import com.sl.fdq.base.Constants;
import com.sl.fdq.entity.DeviceEntity;
import com.sl.fdq.utils.BitmapUtil;
import com.sl.fdq.utils.UnitUtil;

import java.util.ArrayList;

public class DeviceAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Backing list, non-null after construction; setLists and clearlist adopt the caller's list
	 * object, while setDataChange adopts a copy.
	 */
	private ArrayList<DeviceEntity> lists;
	private Activity context;
	private int n = 0;
	private SharedPreferences share;
	private ProgressDialog dialog;
	private Handler handle = new Handler();
	private SharedPreferences.Editor edit;
	private String name;
	/**
	 * Holds MACs of rows whose button was pressed while the device was not connected; a MAC is
	 * removed again once its connect broadcast has been sent.
	 */
	private ArrayList<String> connlists;

	public DeviceAdapter(ArrayList<DeviceEntity> lists, Activity context) {
		super();

		if (lists != null) {
			this.lists = lists;
		} else {
			this.lists = new ArrayList<DeviceEntity>();
		}

		this.context = context;
		connlists = new ArrayList<String>();

		share = context.getSharedPreferences(
				"flyjiang_microcontroller", Activity.MODE_PRIVATE);

		inflater = LayoutInflater.from(context);
		edit = share.edit();
	}

	/**
	 * Takes the caller's list as its own and empties it, so the caller's list is cleared as well.
	 */
	public void clearlist(ArrayList<DeviceEntity> lists) {
		this.lists = lists;
		this.lists.clear();
	}

	public void addlist(ArrayList<DeviceEntity> lists) {
		this.lists.addAll(lists);
	}

	public void setDataChange(ArrayList<DeviceEntity> list) {
		// Shallow clone: later changes to the caller's list membership do not reach the rows, but
		// the entity objects themselves are shared.
		this.lists = (ArrayList<DeviceEntity>) list.clone();
		n = 0;
		Log.e("DeviceAdapter", "rao 更新适配器：" + list.size());

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		Log.e("DeviceAdapter", "rao lists.size:" + lists.size());
		return lists.size();
	}

	public ArrayList<DeviceEntity> getLists() {
		return lists;
	}

	public void setLists(ArrayList<DeviceEntity> lists) {
		this.lists = lists;
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void clear() {
		lists.clear();
	}

	private static class ViewHolder {
		ImageView imgdevice;
		TextView tvname;
		TextView tvstate;
		TextView tvelectricity;
		TextView tvdistance;
		TextView tvalart;
		TextView tvUnit;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_home_device, null);

			holder.imgdevice = (ImageView) convertView
					.findViewById(R.id.imgdevice);

			holder.tvname = (TextView) convertView.findViewById(R.id.tvname);

			holder.tvstate = (TextView) convertView.findViewById(R.id.tvstate);

			holder.tvelectricity = (TextView) convertView
					.findViewById(R.id.tvelectricity);

			holder.tvdistance = (TextView) convertView
					.findViewById(R.id.tvdistance);

			holder.tvalart = (TextView) convertView.findViewById(R.id.tvalarm);

			holder.tvUnit = (TextView) convertView.findViewById(R.id.tv_unit);

			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// With no entries the row is returned without any data bound to it.
		if (lists.size() > 0) {

			final DeviceEntity entity = lists.get(position);
			holder.tvname.setText(entity.getName());
			Bitmap bitmap = BitmapUtil.getBitmap(entity.getImage_url());
			if (bitmap != null) {
				holder.imgdevice.setImageBitmap(bitmap);
			} else {
				holder.imgdevice.setImageResource(R.drawable.icon_disconnect);
			}

			// State 0 shows as connected with the button disabled; 1 shows as not connected with
			// an enabled connect button; any other value uses the no_rang text with that same
			// enabled button.
			if (entity.getState() == 0) {
				holder.tvstate.setText(R.string.state_connected);
				holder.tvstate.setTextColor(Color.parseColor("#39ff46"));
				holder.tvalart.setBackgroundResource(R.drawable.btn_device_connected);
				holder.tvalart.setText("");
				holder.tvalart.setEnabled(false);
				if (bitmap != null) {
					holder.imgdevice.setImageBitmap(bitmap);
				} else {
					holder.imgdevice.setImageResource(R.drawable.icon_connected);
				}
			} else if (entity.getState() == 1) {
				holder.tvstate.setText(R.string.state_Unconnected);
				holder.tvstate.setTextColor(Color.parseColor("#0264a0"));
				holder.tvalart.setBackgroundResource(R.drawable.selector_device_btn);
				holder.tvalart.setText(R.string.connect_text_start_connected);
				holder.tvalart.setEnabled(true);

				if (bitmap != null) {
					holder.imgdevice.setImageBitmap(bitmap);
				} else {
					holder.imgdevice.setImageResource(R.drawable.icon_disconnect);
				}
				Log.e(entity.getMac() + context.getString(R.string.state_Unconnected), context.getString(R.string.state_Unconnected));
			} else {
				holder.tvstate.setText(context.getResources().getString(
						R.string.no_rang));
				holder.tvstate.setTextColor(Color.parseColor("#0264a0"));
				holder.tvalart.setBackgroundResource(R.drawable.selector_device_btn);
				holder.tvalart.setText(R.string.connect_text_start_connected);
				holder.tvalart.setEnabled(true);

				if (bitmap != null) {
					holder.imgdevice.setImageBitmap(bitmap);
				} else {
					holder.imgdevice.setImageResource(R.drawable.icon_disconnect);
				}
			}

			Log.e("fragmentstate",
					entity.getMac()
							+ entity.getState()
							+ "connecting:"
							+ share.getBoolean(entity.getMac() + "connecting",
									false)
							+ "disconnecting:"
							+ share.getBoolean(entity.getMac()
									+ "disconnecting", false));
			// Preference flags keyed by MAC override the state shown above; if both are true, the
			// disconnecting block runs last and its text is what stays on screen.
			if (share.getBoolean(entity.getMac() + "connecting", false)) {

				holder.tvstate
						.setText(R.string.connect_text_start_connecting);
				holder.tvstate.setTextColor(Color.parseColor("#0264a0"));
				holder.tvalart.setText(R.string.connect_text_start_connecting);
				holder.tvalart.setEnabled(false);
				holder.tvalart.setBackgroundResource(R.drawable.selector_device_btn);
				if (bitmap != null) {
					holder.imgdevice.setImageBitmap(bitmap);
				} else {
					holder.imgdevice.setImageResource(R.drawable.icon_disconnect);
				}
			}

			if (share.getBoolean(entity.getMac() + "disconnecting", false)) {

				holder.tvstate
						.setText(R.string.connect_text_stop_disconnecting);
				holder.tvstate.setTextColor(Color.parseColor("#0264a0"));
				holder.tvalart.setText(R.string.connect_text_stop_disconnecting);
				holder.tvalart.setEnabled(false);
				holder.tvalart.setBackgroundResource(R.drawable.selector_device_btn);

				if (bitmap != null) {
					holder.imgdevice.setImageBitmap(bitmap);
				} else {
					holder.imgdevice.setImageResource(R.drawable.icon_disconnect);
				}
			}

			Log.e("macs",
					entity.getMac()
							+ "state:"
							+ entity.getState()
							+ share.getBoolean(entity.getMac() + "connecting",
									false)
							+ ","
							+ share.getBoolean(entity.getMac()
									+ "disconnecting", false));

			// A battery level of 0 is shown as unknown rather than as 0%.
			if (entity.getmBatteryLevel() != 0) {
				holder.tvelectricity.setText(entity.getmBatteryLevel() + "%");
			} else {
				holder.tvelectricity
						.setText(context.getResources().getString(R.string.unknown));
			}
			holder.tvname.setText(entity.getName());

			// The "unit" preference defaults to "ft"; the entity's distance is converted with
			// MeterToFoot for feet and shown unchanged with "m" otherwise.
			if (share.getString("unit", "ft").equals("ft")) {
				holder.tvdistance.setText(UnitUtil.MeterToFoot(entity
						.getAlarm_distance()) + "");
				holder.tvUnit.setText("ft");
			} else {
				holder.tvdistance.setText(entity.getAlarm_distance() + "");
				holder.tvUnit.setText("m");
			}
			final ViewHolder itemHolder = holder;
			// The row's device, so a delayed reset leaves a recycled row showing another alone.
			holder.tvalart.setTag(entity.getMac());
			holder.tvalart.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Only a device that is not connected is queued; for a connected device the
					// rest of the handler still runs, just without adding its MAC.
					if (entity.getState() != 0) {
						if (!connlists.contains(entity.getMac())) {
							connlists.add(entity.getMac());
						}
					}
					// Nothing is sent while the MAC's "connect_state" flag is true, or when the
					// button no longer shows the start-connect label, so a tap during connecting
					// does not resend.
					if (!share.getBoolean(entity.getMac() + "connect_state",
							false)) {

						if (context
								.getResources()
								.getString(
										R.string.connect_text_start_connected)
								.equals(itemHolder.tvalart.getText().toString())) {

							Log.e("cnting", entity.getMac() + "连接中");
							System.out.println("发送请求连接"
									+ entity.getMac());

							itemHolder.tvalart
									.setText(context
											.getResources()
											.getString(
													R.string.connect_text_start_connecting));
							itemHolder.tvalart.setEnabled(false);
							itemHolder.tvalart
									.setBackgroundResource(R.drawable.selector_device_btn);
							itemHolder.tvstate
									.setText(R.string.connect_text_start_connecting);
							itemHolder.tvstate.setTextColor(Color
									.parseColor("#0264a0"));
							// If the flag is still false after 20000 ms and the row still belongs
							// to the same MAC, the row returns to its not-connected look so the
							// user can retry.
							handle.postDelayed(new Runnable() {

								@Override
								public void run() {

									if (!share.getBoolean(
											entity.getMac() + "connect_state",
											false) && entity.getMac().equals(itemHolder.tvalart.getTag())) {

										itemHolder.tvalart
												.setText(R.string.connect_text_start_connected);
										itemHolder.tvstate
												.setText(R.string.state_Unconnected);
										itemHolder.tvstate.setTextColor(Color
												.parseColor("#0264a0"));
										itemHolder.tvalart.setEnabled(true);
										itemHolder.tvalart
												.setBackgroundResource(R.drawable.selector_device_btn);

									}

								}
							}, 20000);

							// The receiver gets a copy, so removing the MAC afterwards does not
							// change what it reads.
							Constants.setConlist(connlists);
							context.sendBroadcast(new Intent("connecting.device")
							.putExtra("connlists", new ArrayList<String>(connlists)));

							// The MAC is taken off the queue once its broadcast is out, so a later
							// tap on another row does not send it again.
							connlists.remove(entity.getMac());

						}

					}

				}
			});

		}
		return convertView;
	}

}
