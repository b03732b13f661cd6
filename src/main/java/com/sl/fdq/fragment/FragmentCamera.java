/*
 * Owns the Camera from onResume to onPause and drives bursts: a shutter tap or a photo.or.location
 * broadcast calls takePictures, which sets picturesLeft from picture_number and posts takeOne;
 * each JPEG callback saves the file, restarts the preview and, while pictures remain, posts the
 * next shot after interval_time seconds. The surface and the camera may come in either order, so
 * hasSurface and the null check in surfaceCreated make setPreviewDisplay run once both exist.
 * onPause cancels the burst before it releases the camera.
 */
package com.sl.fdq.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.quavidex.smartkey.R;
import com.sl.fdq.activity.CameraSetActivity;
import com.sl.fdq.base.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Camera tab, also hosted by CameraActivity: live preview, a shutter and the burst settings of
 * CameraSetActivity. While it shows, page is 2 and is_camera true, so a tag's single press
 * (photo.or.location) is a remote shutter.
 */
public class FragmentCamera extends Fragment implements View.OnClickListener, SurfaceHolder.Callback {

	private Camera camera;
	private SurfaceHolder holder;
	private boolean hasSurface;
	private SharedPreferences share = null;
	private Handler handler = new Handler();
	// pictures of the running burst still to take
	private int picturesLeft;

	private BroadcastReceiver photoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			takePictures();
		}
	};

	private Runnable takeOne = new Runnable() {
		@Override
		public void run() {
			// The next shot is posted only from jpegCallback, after startPreview, so shots of a
			// burst run one at a time.
			camera.takePicture(null, null, jpegCallback);
		}
	};

	private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
					"Camera/IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date()) + "_" + picturesLeft + ".jpg");
			file.getParentFile().mkdirs();
			try {
				FileOutputStream out = new FileOutputStream(file);
				out.write(data);
				out.close();
				Toast.makeText(getActivity(), getString(R.string.camera_saved, file.getPath()), Toast.LENGTH_SHORT).show();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Taking a picture stops the preview, so it is restarted before the next shot.
			camera.startPreview();
			if (--picturesLeft > 0) {
				// With picture_number 3, picturesLeft goes 3, 2, 1, 0 over three callbacks;
				// interval_time 0 posts the next shot at once.
				handler.postDelayed(takeOne, share.getInt("interval_time", 0) * 1000L);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_camera, container, false);
		share = getActivity().getSharedPreferences("flyjiang_microcontroller", Context.MODE_PRIVATE);
		holder = ((SurfaceView) view.findViewById(R.id.camera_preview)).getHolder();
		holder.addCallback(this);
		view.findViewById(R.id.camera_shutter).setOnClickListener(this);
		view.findViewById(R.id.camera_setting).setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		share.edit().putInt("page", 2).putBoolean("is_camera", true).commit();
		// Only senders holding BROADCAST_PERMISSION reach this receiver, and it is unregistered in
		// onPause, so key presses away from this screen don't fire the shutter.
		getActivity().registerReceiver(photoReceiver, new IntentFilter("photo.or.location"), Constants.BROADCAST_PERMISSION, null);
		camera = Camera.open();
		if (hasSurface) {
			setPreviewDisplay();
		}
		camera.startPreview();
	}

	@Override
	public void onPause() {
		super.onPause();
		handler.removeCallbacks(takeOne);
		// Zeroing picturesLeft lets takePictures start a fresh burst once the screen returns.
		picturesLeft = 0;
		getActivity().unregisterReceiver(photoReceiver);
		share.edit().putBoolean("is_camera", false).commit();
		camera.stopPreview();
		camera.release();
		camera = null;
	}

	/**
	 * Starts a burst of picture_number pictures, interval_time seconds apart, unless one runs.
	 */
	private void takePictures() {
		if (picturesLeft == 0) {
			picturesLeft = share.getInt("picture_number", 1);
			handler.post(takeOne);
		}
	}

	private void setPreviewDisplay() {
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.camera_shutter:
			takePictures();
			break;
		case R.id.camera_setting:
			startActivity(new Intent(getActivity(), CameraSetActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			setPreviewDisplay();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}
}
