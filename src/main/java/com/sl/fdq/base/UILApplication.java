package com.sl.fdq.base;

import android.app.Activity;
import android.app.Application;

import com.sl.fdq.bean.DeviceBean;

import java.util.ArrayList;

/**
 * The application. It holds the radar screen while it is open, so the service can ask it to
 * redraw, and the tags that the radar draws (infos).
 */
public class UILApplication extends Application {
	private static UILApplication mInstance;
	public Activity radarActivity;
	private ArrayList<DeviceBean> infos;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
	}

	public static UILApplication getInstance() {
		return mInstance;
	}

	public ArrayList<DeviceBean> getInfos() {
		return infos;
	}

	public void setInfos(ArrayList<DeviceBean> infos) {
		this.infos = infos;
	}
}
