/*
 * Lists saved recordings by date, each with a play/stop button, and plays them through one shared
 * MediaPlayer. hmPlay maps a row position to whether its icon shows the stop image. lastPos
 * remembers the last clicked row, so clicking it again pauses or resumes instead of restarting.
 * Each click clears all flags with resHM, sets the flag of the row that is now playing, then calls
 * notifyDataSetChanged so getView redraws every icon. Playback ends in stopPlayback, which
 * releases the player and clears the flags, either when a file finishes or before another row
 * starts.
 */
package com.sl.fdq.adpater;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavidex.smartkey.R;
import com.sl.fdq.utils.DateInfo;
import com.sl.fdq.utils.RecordUtil;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RecordListAdapter extends BaseAdapter implements
		OnCompletionListener {
	private ArrayList<DateInfo> file = new ArrayList<DateInfo>();
	private Context mContext;

	/**
	 * Row position to "show stop icon"; replaced whole by resUI and filled lazily with false in
	 * getView.
	 */
	private HashMap<Integer, Boolean> hmPlay = new HashMap<Integer, Boolean>();
	private RecordUtil recordUtil;
	/**
	 * Row of the last click, -1 before any; the click handler compares it to choose between
	 * toggling and restarting.
	 */
	private int lastPos = -1;

	public RecordListAdapter(ArrayList<DateInfo> file, Context context,
			RecordUtil recordUtil) {
		this.mContext = context;
		this.file = file;
		this.recordUtil = recordUtil;
	}

	public void resUI(HashMap<Integer, Boolean> hmPlay) {
		this.hmPlay = hmPlay;
		this.notifyDataSetChanged();
	}

	public void setDate(ArrayList<DateInfo> file) {
		this.file = file;
		this.notifyDataSetChanged();
	}

	// 定义一个MediaPlayer 用来实现播放
	private MediaPlayer mPlayer;

	@Override
	public int getCount() {
		return file.size();
	}

	@Override
	public Object getItem(int position) {
		return file.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewgroup) {
		final ViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_record_list, null);
			holder = new ViewHolder();
			holder.tvDate = (TextView) view.findViewById(R.id.tvDate);
			holder.imgPlay = (ImageView) view.findViewById(R.id.imgPlay);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.tvDate.setText(getDate(file.get(position).getDate()));

		// Filling a missing entry with false keeps the unboxing on the next line from throwing.
		if (hmPlay.get(position) == null) {
			hmPlay.put(position, false);
		}
		if (hmPlay.get(position)) {
			holder.imgPlay.setImageResource(R.drawable.ic_play_stop);
		} else {
			holder.imgPlay.setImageResource(R.drawable.ic_play_start);
		}
		holder.imgPlay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears every flag first, so after this click at most one row shows the stop
				// icon.
				resHM();
				if (lastPos == position) {
					if (mPlayer == null) {
						startPlayback(new File(file.get(position).getPath())); // 开始播放
						// True only if startPlayback actually started, since a failed start leaves
						// mPlayer null.
						hmPlay.put(position, mPlayer != null);
					} else {
						if (mPlayer.isPlaying()) {
							pausePlayback(); // 暂停播放
							hmPlay.put(position, false);
						} else {
							resumePlayback(); // 恢复播放
							hmPlay.put(position, true);
						}
					}
				} else {
					// A different row was clicked: the current player is released, so mPlayer is
					// null here and the new file starts from the beginning.
					stopPlayback();
					if (mPlayer == null) {
						startPlayback(new File(file.get(position).getPath())); // 开始播放
						hmPlay.put(position, mPlayer != null);
					}

				}
				lastPos = position;
				notifyDataSetChanged();
			}
		});

		return view;
	}

	/**
	 * Any earlier player is released, and "recordStop" is broadcast before playback begins. If the
	 * source can't be set or prepared, the player is released and mPlayer stays null, so the row
	 * shows the play icon and the next click on it tries to start again.
	 */
	private void startPlayback(File smaplePlayFile) {
		stopPlayback();

		mContext.sendBroadcast(new Intent("recordStop"));
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(smaplePlayFile.getPath());
			mPlayer.setOnCompletionListener(mPlayerCompletionListener);
			mPlayer.prepare();
			mPlayer.start();
		} catch (IllegalArgumentException e) {
			mPlayer.release();
			mPlayer = null;
		} catch (IOException e) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	/**
	 * Set on each new player; at the end of a file it releases the player and resets all icons.
	 * lastPos keeps its value, and with mPlayer null a later click on that row starts it over.
	 */
	MediaPlayer.OnCompletionListener mPlayerCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			stopPlayback();
			resHM();
			RecordListAdapter.this.notifyDataSetChanged();
		}
	};

	private void pausePlayback() {
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause();
		}
	}

	private void resumePlayback() {
		if (mPlayer != null && !mPlayer.isPlaying()) {
			mPlayer.start();
		}
	}

	public void stopPlayback() {
		// Flags are cleared even when no player exists, so calling this also resets the icons.
		resHM();
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
	}

	public void stop() {
		stopPlayback();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		this.stop();
		resHM();
		this.notifyDataSetChanged();
	}

	private void resHM() {
		// Only values of existing keys are replaced, which leaves the map's structure unchanged,
		// so iterating while putting does not throw ConcurrentModificationException.
		Iterator iter = hmPlay.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			Integer key = (Integer) entry.getKey();
			hmPlay.put(key, false);
		}
	}

	private String getDate(long dataInfo) {// 可根据需要自行截取数据显示
		String pushDataTime = "";
		DateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// The long is taken as epoch milliseconds and formatted in the default time zone; 0 gives
		// "1970-01-01 00:00:00" where that zone is UTC.
		pushDataTime = mDateFormat.format(dataInfo);

		return pushDataTime;
	}

	class ViewHolder {
		TextView tvDate;
		ImageView imgPlay;
	}

	/**
	 * Parses the pattern "yyyy-MM-dd HH:mm" with a ParsePosition, so unparseable input returns
	 * null instead of throwing. Trailing text is ignored, so a string from getDate parses with its
	 * seconds dropped.
	 */
	public static Date stringToDate(String dateString) {
		ParsePosition position = new ParsePosition(0);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date dateValue = simpleDateFormat.parse(dateString, position);
		return dateValue;
	}
}
