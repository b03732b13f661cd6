/*
 * Binds a list of RecordEntity to item_record rows: getView inflates a row once and keeps its
 * views in a ViewHolder set as the row's tag, then fills them for the position. setDataChange
 * replaces the whole list and asks the list view to redraw.
 */
package com.sl.fdq.adpater;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavidex.smartkey.R;
import com.sl.fdq.entity.RecordEntity;
import com.sl.fdq.utils.BitmapUtil;

import java.util.ArrayList;

/**
 * Rows of recorded positions: the tag's picture (the default one when it has none), its name, the
 * address and the time.
 */
public class RecordAdapter extends BaseAdapter {
	private ArrayList<RecordEntity> lists;
	private LayoutInflater mInflater;

	public RecordAdapter(ArrayList<RecordEntity> lists, Context context) {
		this.lists = lists;
		mInflater = LayoutInflater.from(context);
	}

	public void setDataChange(ArrayList<RecordEntity> lists) {
		this.lists = lists;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids change when the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with no parent, so the layout params of item_record's root are dropped and
			// the list view gives the row its own.
			convertView = mInflater.inflate(R.layout.item_record, null);
			holder = new ViewHolder();
			holder.imgRecord = (ImageView) convertView.findViewById(R.id.img_record);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_record_name);
			holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_record_address);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_record_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RecordEntity entity = lists.get(position);
		// BitmapUtil returns null for a missing path or file; a file that exists is decoded again
		// on every bind, on the UI thread.
		Bitmap bitmap = BitmapUtil.getBitmap(entity.getImage_url());
		if (bitmap != null) {
			holder.imgRecord.setImageBitmap(bitmap);
		} else {
			// A recycled row must be reset here, or it would keep the previous record's picture.
			holder.imgRecord.setImageResource(R.drawable.edit_headimg);
		}
		holder.tvName.setText(entity.getName());
		holder.tvAddress.setText(entity.getAddress());
		holder.tvTime.setText(entity.getTime());
		return convertView;
	}

	class ViewHolder {
		ImageView imgRecord;
		TextView tvName;
		TextView tvAddress;
		TextView tvTime;
	}
}
