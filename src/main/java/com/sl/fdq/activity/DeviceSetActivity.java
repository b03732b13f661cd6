/*
 * Edits one stored device, picked by the "mac" Intent extra. It shows the device's name and saved
 * picture, lets the user choose or shoot a new picture, and writes the name and picture path back
 * to the "device_set" table. A gallery pick (code 1) or a camera shot saved to a fixed temporary
 * PNG (code 2) both go to startPhotoZoom, which opens a square 200x200 crop (code 3).
 * getImageToView then shows the cropped bitmap and saves it as a JPEG named after the mac. Confirm
 * stores that same JPEG path and broadcasts "device.update"; delete removes the row and broadcasts
 * "delete.device".
 */
package com.sl.fdq.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavidex.smartkey.R;
import com.city.list.db.DatabaseHelper;
import com.sl.fdq.utils.BitmapUtil;
import com.sl.fdq.utils.ExitManager2;
import com.sl.fdq.utils.ToastUtil;
import com.sl.fdq.utils.Tools;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DeviceSetActivity extends Activity {

	private String name;
	private SharedPreferences.Editor edit;
	private ImageView btn_delete;
	private ImageView return_back;
	private ToastUtil toast;
	private String[] items = new String[2];
	private TextView picSelect;
	private TextView phoneSelect;
	private ImageView take_image;
	private TextView confirmModify;
	/**
	 * Key of the device row. It starts as "" and setDefaultData replaces it with the "mac" extra,
	 * which is null when the extra is absent. Every table query, picture path and broadcast in
	 * this class uses it.
	 */
	private String mac = "";

	/**
	 * The three request codes pick the branch that runs in onActivityResult.
	 */
	private static final int IMAGE_REQUEST_CODE = 1;
	private static final int CAMERA_REQUEST_CODE = 2;
	private static final int RESULT_REQUEST_CODE = 3;
	private EditText ed_name;
	
	private SharedPreferences share=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.device_set);
		// Registered with ExitManager2, whose exit() is called after a device is deleted.
		ExitManager2.getInstance().addActivity(this);
		
		share = super.getSharedPreferences("flyjiang_microcontroller", Context.MODE_PRIVATE);
		edit = share.edit();

		// init must run first, because setDefaultData writes into take_image, which init looks up.
		init();
		setDefaultData();

	}

	private void setDefaultData() {
		/**
		 * 为选相册和拍摄模式赋值
		 */
		items[0] = getResources().getString(R.string.user_info_photo1);
		items[1] = getResources().getString(R.string.user_info_photo2);
		if (getIntent() != null) {
			mac = getIntent().getStringExtra("mac");

			DatabaseHelper db = DatabaseHelper.getInstance(this);
			// Selects every device_set row whose mac column equals mac. Each row whose picture
			// decodes replaces the image, so the last decodable row is the one shown.
			Cursor cursor = db.select("device_set", null, " mac = ? ",
					new String[] { mac }, null, null, null, null);
			while (cursor.moveToNext()) {
				Bitmap bitmap = BitmapUtil.getBitmap(cursor.getString(cursor
						.getColumnIndex("image_url")));
				// A null bitmap keeps the layout's default image.
				if (bitmap != null)
					take_image.setImageBitmap(bitmap);
			}
			cursor.close();
		}
	}

	private void init() {
		toast = new ToastUtil(DeviceSetActivity.this);
		name = getIntent().getStringExtra("name");
		ed_name = (EditText) findViewById(R.id.ed_device_name);
		ed_name.setText(name);
		return_back = (ImageView) findViewById(R.id.all_return_back);
		btn_delete = (ImageView) findViewById(R.id.device_delete_the_device);
		confirmModify = (TextView) findViewById(R.id.confirm_modify);
		return_back.setOnClickListener(new ClickListener());

		take_image = (ImageView) findViewById(R.id.take_image);

		picSelect = (TextView) findViewById(R.id.pic_select);
		phoneSelect = (TextView) findViewById(R.id.photo_select);

		picSelect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The gallery result comes back under IMAGE_REQUEST_CODE with the chosen image's
				// Uri in data.
				Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
				intentFromGallery.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*"); // 设置文件类型
				startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
			}
		});

		phoneSelect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 判断存储卡是否可以用，可用进行存储
				if (Tools.hasSdcard()) {
					Intent intentFromCapture = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);

					// The camera writes the full image to DCIM/Camera/edit_headimg.png.
					// onActivityResult reads this same path back, and confirm deletes it.
					// File(parent, "/edit_headimg.png") still resolves inside the DCIM/Camera
					// folder.
					intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri
							.fromFile(new File(Environment
									.getExternalStorageDirectory()
									+ "/DCIM/Camera", "/edit_headimg.png")));
					startActivityForResult(intentFromCapture,
							CAMERA_REQUEST_CODE);
				}
			}
		});

		confirmModify.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("SdCardPath")
			@Override
			public void onClick(View v) {
				DatabaseHelper db_name = DatabaseHelper
						.getInstance(DeviceSetActivity.this);
				Map<String, String> map = new HashMap<String, String>();
				// The name is trimmed before it is stored, and an empty name is stored as it is.
				map.put("name", ed_name.getText().toString().trim());
				// image_url is always set to the mac-named JPEG path, even when no new picture was
				// cropped in this session. It matches the path getImageToView saves to.
				map.put(
						"image_url",
						Environment.getExternalStorageDirectory()
								+ "/DCIM/Camera/Avatar/"
								+ DeviceSetActivity.this.mac + ".jpg");
				db_name.update("device_set", "mac", DeviceSetActivity.this.mac,
						map);
				db_name.close();
				
				edit.putString("device_update_mac", DeviceSetActivity.this.mac).commit();	//刷新Home页面的设备列表
				sendBroadcast(new Intent("device.update").putExtra("mac",
						DeviceSetActivity.this.mac));
				
				// Only confirm removes the temporary camera file. Leaving by the back button keeps
				// it.
				File file = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera/edit_headimg.png");
				if(file.exists()){
					file.delete();
				}
				
				finish();

			}
		});

		btn_delete.setOnClickListener(new ClickListener());

		ed_name.setOnClickListener(new ClickListener());

	}

	/*
	 * 点击事件
	 */
	private class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The row is deleted and the broadcast sent before ExitManager2 closes the registered
			// screens.
			case R.id.device_delete_the_device:
				DatabaseHelper db = DatabaseHelper
						.getInstance(DeviceSetActivity.this);
				db.delete("device_set", "mac",
						DeviceSetActivity.this.mac);
				sendBroadcast(new Intent("delete.device").putExtra("mac",
						DeviceSetActivity.this.mac));
				ExitManager2.getInstance().exit();		//退出到HOme页面 
				break;
			case R.id.all_return_back:
				DeviceSetActivity.this.finish();
				break;
			// Tapping the name field toggles the soft keyboard, but only if the input method
			// manager reports itself active.
			case R.id.ed_device_name:
				InputMethodManager imm = (InputMethodManager) DeviceSetActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// 得到InputMethodManager的实例
				if (imm.isActive()) {
					// 如果开启
					imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// This branch ignores resultCode and depends on data being null when the pick is
		// cancelled.
		if (IMAGE_REQUEST_CODE == requestCode) {
			if (data != null) {
				startPhotoZoom(data.getData());
			}
		} else if (CAMERA_REQUEST_CODE == requestCode) {
			// Because EXTRA_OUTPUT is set, the camera's result Intent carries no image. So this
			// branch checks resultCode and crops the temporary file instead.
			if (resultCode != RESULT_CANCELED) {
				if (Tools.hasSdcard()) {
					File temp = new File(Environment
							.getExternalStorageDirectory()
							+ "/DCIM/Camera/edit_headimg.png");
					startPhotoZoom(Uri.fromFile(temp));
				} else {
					toast.getToast(getResources().getString(
							R.string.user_info_no_sd_card));
				}
			}

		} else if (RESULT_REQUEST_CODE == requestCode) {
			// This is the crop result. A null data, as on cancel, leaves the current picture as it
			// is.
			if (data != null) {
				getImageToView(data);
			}
		}

	}

	private void startPhotoZoom(Uri uri) {
		// The crop is set to a 1:1 aspect with a 200x200 output. Because "return-data" is true,
		// the bitmap comes back in the result extras under "data" rather than as a file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);//// 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);// 输出图片大小
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	/**
	 * 保存裁剪之后的图片数据并显示
	 * 
	 * @param data
	 */

	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			take_image.setImageBitmap(photo);
			// The crop is saved to DCIM/Camera/Avatar/<mac>.jpg, the path that confirm writes into
			// the table.
			BitmapUtil.save(photo, Environment.getExternalStorageDirectory()
					+ "/DCIM/Camera/Avatar/" + mac + ".jpg");
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics calls are made in matched pairs in onResume and onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private class CheckedChangeListener implements
			android.widget.CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			DatabaseHelper db = DatabaseHelper
					.getInstance(DeviceSetActivity.this);
			Map<String, String> map = new HashMap<String, String>();
			switch (buttonView.getId()) {
			}
			db.update("device_set", "mac", DeviceSetActivity.this.mac, map);
			map.clear();
		}

	}
}
