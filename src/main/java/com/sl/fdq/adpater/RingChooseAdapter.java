/*
 * Lists ringtone names, each row with a check image. A row is checked when its position equals the
 * one passed to setselid or matches the 1-based index saved under "alrm_ring_item" in private
 * preferences. The saved index is read on each getView call and never written here. getItem and
 * getItemId return fixed values rather than list entries.
 */
package com.sl.fdq.adpater;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavidex.smartkey.R;

import java.util.ArrayList;

public class RingChooseAdapter extends BaseAdapter {

	private ArrayList<String> list;
	private Context mContext;
	private LayoutInflater mInflater;
	private SharedPreferences share;
	private Editor edit;
	/**
	 * 0-based position chosen through setselid; -1 matches no row.
	 */
	public int setid = -1;

	public RingChooseAdapter(ArrayList<String> list, Context context) {
		this.list = list;
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		share = context.getSharedPreferences("flyjiang_microcontroller",
				Activity.MODE_PRIVATE);
		edit = share.edit();
	}
	public void setselid(int id) {
		setid = id;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_item, null);
			viewholder = new ViewHolder();
			viewholder.tvRing = (TextView) convertView.findViewById(R.id.item);
			viewholder.imgChose = (ImageView) convertView
					.findViewById(R.id.chose);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		// Hides a check carried over on a recycled row before deciding.
		viewholder.imgChose.setVisibility(View.GONE);
		// setid is compared with the 0-based position directly, while the saved value is compared
		// with position plus one. A saved 3 marks position 2, and with nothing saved the first row
		// is marked.
		if (setid == position) {
			viewholder.imgChose.setVisibility(View.VISIBLE);
		} else {
			// The stored ring item is 1-based
			if (position+1 == share.getInt("alrm_ring_item", 1)) {
				viewholder.imgChose.setVisibility(View.VISIBLE);
			}
			else {
				viewholder.imgChose.setVisibility(View.GONE);
			}
		}
		// Exposes the check image under the R.id.chose tag key for code holding only the row view.
		convertView.setTag(R.id.chose, viewholder.imgChose);
		viewholder.tvRing.setText(list.get(position));
		return convertView;
	}

	class ViewHolder {
		TextView tvRing;
		ImageView imgChose;
	}

}
