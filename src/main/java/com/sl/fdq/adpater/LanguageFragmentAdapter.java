/*
 * Shows a list of strings as rows, each with a check image. A row shows the check when its
 * position equals the one passed to setselid or, failing that, the index saved under "settagfre"
 * in the app's private preferences. The saved value is read again on every getView call, and this
 * adapter never writes it. So a value saved elsewhere appears once the list redraws.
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

public class LanguageFragmentAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<String> list;
	private SharedPreferences share;
	private Editor edit;
	/**
	 * Position chosen through setselid, compared with 0-based row positions; -1 matches no row, so
	 * only the saved index can mark one.
	 */
	public int setid = -1;

	private Context context;

	public LanguageFragmentAdapter(ArrayList<String> list, Context context) {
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
		// A recycled row may still show the check from an earlier position, so it is hidden before
		// the test.
		viewholder.chose.setVisibility(View.GONE);
		if (setid == position) {
			viewholder.chose.setVisibility(View.VISIBLE);
		} else {
			// With nothing saved the default is 2, so the third row is marked; a saved 0 marks the
			// first row instead.
			if (position == share.getInt("settagfre", 2)) {
				viewholder.chose.setVisibility(View.VISIBLE);
			} else {
				viewholder.chose.setVisibility(View.GONE);
			}

		}
		// Keeps the check image under the R.id.chose tag key, so code holding only the row view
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
