/*
 * Runs the radar search screen. Two images sweep upward in endless translate animations, and a
 * worker thread loads the saved devices into the application's device list. A custom coordinates
 * view is redrawn when that load finishes or when a radar event arrives. A second background loop
 * ticks once a second, tracking the rssi field against a ceiling of 1030 until the activity is
 * destroyed. The activity registers itself with the application object on creation and clears that
 * reference on destruction.
 */
package com.sl.fdq.activity;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quavidex.smartkey.R;
import com.city.list.db.DatabaseHelper;
import com.sl.fdq.base.UILApplication;
import com.sl.fdq.bean.DeviceBean;
import com.sl.fdq.event.RadarEvent;
import com.sl.fdq.widget.Coordinates;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 雷达搜索设备页面
 * 
 */
public class RadarInfomationActivity extends Activity {
	private ImageView animation0;
	private ImageView animation1;
	/**
	 * Static so that the static handler can reach it. It holds the view of the most recently
	 * created instance.
	 */
	private static Coordinates myview;

	boolean flag = false;
	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;
	private boolean result;
	
	private RelativeLayout relativeLayout1;
	float rssi = 0.0f;
	Float y=1030.0f;
	/**
	 * Volatile so the polling thread sees the false written by onDestroy and leaves its loop.
	 */
	private volatile boolean flg;
	String name;
	/**
	 * Any message redraws the coordinates view. The loader thread posts here instead of touching
	 * the view itself.
	 */
	public static Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			myview.invalidate();
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mymessage);
		UILApplication.getInstance().radarActivity = this;
		setUpView();

		setDefaultData();

	}

	private void setDefaultData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				DatabaseHelper dbHelper = DatabaseHelper.getInstance(RadarInfomationActivity.this);
				Cursor c = dbHelper.select("device_set");
				// The old list is emptied and then replaced by a fresh list, so only device_set
				// rows whose state is 0 remain after the load.
				if (UILApplication.getInstance().getInfos() != null) {
					UILApplication.getInstance().getInfos().clear();
				}
				ArrayList<DeviceBean> entitys = new ArrayList<DeviceBean>();
				while (c.moveToNext()) {
					if (c.getInt(c.getColumnIndex("state")) == 0) {
						DeviceBean entity = new DeviceBean();
						entity.setDevicename(c.getString(c
								.getColumnIndex("name")));
						entity.setAddress(c.getString(c.getColumnIndex("mac")));
						entity.setimg(c
								.getString(c.getColumnIndex("image_url")));
						entitys.add(entity);
					}
				}
				c.close();
				UILApplication.getInstance().setInfos(entitys);
				// Signals the handler only after setInfos, so the redraw happens once the new list
				// is in place.
				mHandler.sendEmptyMessage(0);
			}
		}).start();

	}

	public void setUpView() {

		animation0=(ImageView) this.findViewById(R.id.animation);
		animation1=(ImageView) this.findViewById(R.id.animation2);


		myview=(Coordinates) this.findViewById(R.id.myView1);


		// Moves the image from 500 px below its position to 670 px above it over two seconds,
		// starting after a 2.2 s offset and restarting from the bottom on each cycle. The second
		// sweep is slightly shorter and faster.
		TranslateAnimation animation = new TranslateAnimation(0,  0,  500 , -670);
		animation.setDuration(2000);// 设置动画持续时间
		animation.setStartOffset(2200);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.RESTART);
		TranslateAnimation Translate = new TranslateAnimation(0,  0,  500 , -650);
		Translate.setDuration(1600);// 设置动画持续时间
		Translate.setStartOffset(2000);
		Translate.setRepeatCount(Animation.INFINITE);
		Translate.setRepeatMode(Animation.RESTART);
		animation1.setAnimation(Translate);
		animation0.setAnimation(animation);
		animation.startNow();
		Translate.startNow();
		flg=true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// While rssi is still 0, the first tick clamps it to 1030. After that, each tick
				// sees 1030, builds a translation from the previous y to rssi and copies rssi into
				// y. A later rssi of 600 would therefore give a move from 1030 to 600.
				while (flg) {
					try {
						Thread.sleep(1000);
						if(rssi!=0.0f&&!(rssi>1030.0f)){
							TranslateAnimation animationbutton = new TranslateAnimation(200,  200,  y ,rssi );

							y=rssi;
							Log.e("r", String.valueOf(y));
							animationbutton.setDuration(2000);// 设置动画持续时间
							animationbutton.setStartOffset(2200);
							animationbutton.setRepeatCount(Animation.INFINITE);
							animationbutton.setRepeatMode(Animation.RESTART);
						} else {
							rssi=1030.0f;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
						Log.e("a", "断网了");

					}

					 
				}

			}
		}).start();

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
		super.onDestroy();
		// Clears the application's reference so it does not outlive this activity, and ends the
		// polling thread.
		UILApplication.getInstance().radarActivity = null;
		flg = false;
	}
	
	public void onRadarEvent(RadarEvent event){
		myview.invalidate();
	}

}
