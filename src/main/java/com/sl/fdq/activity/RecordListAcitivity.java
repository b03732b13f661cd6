/*
 * Lists recorded audio files, newest first, in a swipe-to-delete list and keeps that list in step
 * with broadcasts. onCreate stores page 1 in the shared preferences and sets up the swipe menu.
 * loadData then fills the shared `file` list from RecordUtil's paths, and only after that is the
 * adapter built on it. Deleting a row, or receiving "soundrefrash", reloads `file` and hands it
 * back to the adapter; deleting and "soundStop" both stop the adapter's playback. The receiver is
 * registered in onStart and removed in onStop, and onDestroy stops any playback the adapter holds.
 */
package com.sl.fdq.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.quavidex.smartkey.R;
import com.sl.fdq.adpater.RecordListAdapter;
import com.sl.fdq.base.Constants;
import com.sl.fdq.utils.DateInfo;
import com.sl.fdq.utils.DeleteUtil;
import com.sl.fdq.utils.RecordUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class RecordListAcitivity extends Activity implements View.OnClickListener {

	private SwipeMenuListView recordList;
	private Context mContext;
	private MediaPlayer mPlayer = null;
	private HashMap<Integer, Boolean> hmPlay = new HashMap<Integer, Boolean>();
	private RecordListAdapter recordAdapter;
	/**
	 * Sorted records the adapter shows; loadData clears and refills this same list object, so
	 * swipe-menu positions index straight into it.
	 */
	private ArrayList<DateInfo> file = new ArrayList<DateInfo>();
	private ArrayList<File> fileList = new ArrayList<File>();
	private RecordUtil recordUtil;

	private ImageView imgBack;
	private TextView tvTitle;

	private long dateInfo;

	private SharedPreferences share;
	private SharedPreferences.Editor edit;
	private List<String> mVoicesList;

	private SearchReceiver receiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_list);

		// 保存当前所在的页面到偏好设置
		share = super.getSharedPreferences(
				"flyjiang_microcontroller", Activity.MODE_PRIVATE);
		edit = share.edit();
		edit.putInt("page", 1).commit();

		mContext = this;

		recordList = (SwipeMenuListView) findViewById(R.id.list_data);
		
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.radar_record_list);
		imgBack = (ImageView) findViewById(R.id.all_return_back1);
		imgBack.setOnClickListener(this);

		initDelListView();

		loadData();

		// Must follow loadData, which is where recordUtil is first assigned; built any earlier,
		// the adapter would be handed null.
		recordAdapter = new RecordListAdapter(file, mContext, recordUtil);

		recordList.setAdapter(recordAdapter);

	}

	/**
	 * Rebuilds both lists from the paths RecordUtil reports: each path becomes a File, and that
	 * file's last-modified time and path form one DateInfo.
	 */
	private void loadData() {
		fileList.clear();
		file.clear();
		recordUtil = RecordUtil.getInstance(this);
		mVoicesList = recordUtil.getFileDir();
		
		for (int i = 0; i < mVoicesList.size(); i++) {
			fileList.add(new File(mVoicesList.get(i)));
		}
		
		for (int i = 0; i < fileList.size(); i++) {
			File fileInfo = fileList.get(i);
			file.add(new DateInfo(fileInfo.lastModified(), fileInfo.getPath()));
		}

		// 文件按修改时间倒序排列，最新的录音在前
		Collections.sort(file, new Comparator<DateInfo>() {

			@Override
			public int compare(DateInfo lhs, DateInfo rhs) {

				// Larger dates sort first: with dates 100 and 200, compare(100, 200) returns 1, so
				// the record dated 200 is placed ahead of the one dated 100.
				return lhs.getDate() < rhs.getDate() ? 1 : (lhs.getDate() == rhs.getDate() ? 0 : -1);
			}
		});
	}

	private void initDelListView() {
		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(mContext);
				// set item background
				deleteItem
						.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(dp2px(80));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};

		recordList.setMenuCreator(creator);

		recordList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {

				// Playback is stopped and a "recordStop" broadcast is sent before the file is
				// deleted, so nothing keeps playing a record that no longer exists.
				recordAdapter.stopPlayback();

				sendBroadcast(new Intent("recordStop"));

				// position is read from `file` before loadData rebuilds it, so it still refers to
				// the row the user swiped.
				DeleteUtil.deleteFile(mContext, file.get(position).getPath());

				loadData();

				recordAdapter.setDate(file);

				return false;
			}
		});
	}

	@Override
	protected void onStart() {
		receiver = new SearchReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("soundrefrash");
		filter.addAction("soundStop");
		// Only senders holding Constants.BROADCAST_PERMISSION reach this receiver; each onStart
		// creates a fresh receiver, and onStop unregisters it.
		registerReceiver(receiver, filter, Constants.BROADCAST_PERMISSION, null);
		super.onStart();
	}

	@Override
	protected void onStop() {
		unregisterReceiver(receiver);
		super.onStop();
	}

	class SearchReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A refresh reloads from storage and rebinds the adapter, picking up records added or
			// removed while this screen was open.
			if (intent.getAction().equals("soundrefrash")) {
				loadData();
				recordAdapter.setDate(file);
			} else if ("soundStop".equals(intent.getAction())) {

				recordAdapter.stopPlayback();
				recordAdapter.notifyDataSetChanged();
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		recordAdapter.stopPlayback();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.all_return_back1:
			RecordListAcitivity.this.finish();
			break;
		}
		
	}
	
	/**
	 * Converts density-independent pixels to pixels for the current screen and truncates the
	 * result: 80 dp at a density of 2.0 gives 160 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				this.getResources().getDisplayMetrics());
	}

}
