/*
 * Lists choices whose labels are string resource ids, each row with a check image. A row is
 * checked when its position equals the one passed to setselid or the index saved under "settagmap"
 * in private preferences. When nothing is saved, the default index comes from the Google Play
 * services license text. That text is fetched again on each getView call, so the default can
 * differ between redraws only if that result changes.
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
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;

public class MapFragmentAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<Integer> list;
	private SharedPreferences share;
	private Editor edit;
	/**
	 * Position chosen through setselid; -1 matches no row, leaving the saved index as the only
	 * mark.
	 */
	public int setid = -1;
	private Context context;

	public MapFragmentAdapter(ArrayList<Integer> list, Context context) {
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
		// Clears a check carried over on a recycled row before deciding.
		viewholder.chose.setVisibility(View.GONE);
		// Default selection depends on whether Google Play services are available
		String result = GooglePlayServicesUtil.getOpenSourceSoftwareLicenseInfo(context);
		int tag=0;
		// A non-null license string makes row 0 the default, a null one makes row 1 the default; a
		// saved value overrides both.
		if(result != null){
			tag = 0;
		}else{
			tag = 1;
		}
		if (setid == position) {
			viewholder.chose.setVisibility(View.VISIBLE);
		} else if (position == share.getInt("settagmap", tag)) {
			viewholder.chose.setVisibility(View.VISIBLE);
		} else {
			viewholder.chose.setVisibility(View.GONE);
		}
		// Exposes the check image under the R.id.chose tag key for code holding only the row view.
		convertView.setTag(R.id.chose, viewholder.chose);
		// Each list entry is a string resource id resolved here; an id with no string resource
		// makes getString throw.
		viewholder.content.setText(context.getResources().getString(
				list.get(position)));
		return convertView;
	}

	class ViewHolder {
		TextView content;
		ImageView chose;
	}
}
