/*
 * Lists unit names, each row with a check image. A row is checked when its position equals the one
 * passed to setselid or the index saved under "settagunit" in private preferences. The saved index
 * defaults to 0, so with nothing saved the first row is marked. The preference is read on each
 * getView call and never written here, so a value saved elsewhere shows once the list next
 * redraws.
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

public class UnitFragmentAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<String> list;
	private SharedPreferences share;
	private Editor edit;
	/**
	 * Position chosen through setselid, compared with 0-based positions; -1 matches no row.
	 */
	public int setid = -1;

	private Context context;

	public UnitFragmentAdapter(ArrayList<String> list, Context context) {
		share = context.getSharedPreferences("flyjiang_microcontroller",
				Activity.MODE_PRIVATE);
		edit = share.edit();
		this.context = context;
		mInflater = LayoutInflater.from(context);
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_item, null);
			viewholder = new ViewHolder();
			viewholder.content = (TextView) convertView.findViewById(R.id.item);
			viewholder.chose = (ImageView) convertView.findViewById(R.id.chose);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		// Every branch sets the visibility, so a recycled row never keeps an old check. For
		// example, setid 3 with a saved 0 marks rows 3 and 0.
		if (setid == position) {
			viewholder.chose.setVisibility(View.VISIBLE);
		} else {
			if (position == share.getInt("settagunit", 0)) {
				viewholder.chose.setVisibility(View.VISIBLE);
			} else {
				viewholder.chose.setVisibility(View.GONE);
			}
			
		}
		// Exposes the check image under the R.id.chose tag key, so code holding only the row view
		// can reach it with getTag(R.id.chose).
		convertView.setTag(R.id.chose, viewholder.chose);
		viewholder.content.setText(list.get(position));
		return convertView;
	}

	class ViewHolder {
		TextView content;
		ImageView chose;
	}
}
