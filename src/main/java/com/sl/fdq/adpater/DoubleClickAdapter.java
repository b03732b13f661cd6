/*
 * Shows a list of string resources as choices and puts a check mark on the chosen one. The mark
 * appears on the row matching setid, which is set through setselid. It also appears on the row
 * whose index is stored under "doubleItem" in the shared preferences, so both rows are marked when
 * the two differ.
 */
package com.sl.fdq.adpater;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavidex.smartkey.R;

import java.util.ArrayList;

public class DoubleClickAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	private SharedPreferences share;
	private SharedPreferences.Editor edit;
	private ArrayList<Integer> list;
	/**
	 * Index picked on screen; -1 means none, and then only the stored preference decides which row
	 * is marked.
	 */
	public int setid = -1;
	
	public DoubleClickAdapter(ArrayList<Integer> list, Context context) {
		super();
		share = context.getSharedPreferences(
				"flyjiang_microcontroller", Context.MODE_PRIVATE);
		edit = share.edit();
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	public void setselid(int id) {

		setid = id;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		TextView content;
		ImageView chose;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_item, null);
			holder = new ViewHolder();
			holder.content = (TextView) convertView.findViewById(R.id.item);

			holder.chose = (ImageView) convertView.findViewById(R.id.chose);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.chose.setVisibility(View.GONE);

		if (setid == position) {
			holder.chose.setVisibility(View.VISIBLE);
		} else if (position == share.getInt("doubleItem", 0)) {
			holder.chose.setVisibility(View.VISIBLE);
		} else {

			holder.chose.setVisibility(View.GONE);

		}

		convertView.setTag(R.id.chose, holder.chose);
		// Each list entry is a string resource ID, resolved to its text here.
		holder.content.setText(context.getResources().getString(list.get(position).intValue()));

		return convertView;
	}

}
