package com.sl.fdq.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.sl.fdq.utils.PermissionsChecker;

/**
 * Asks for the permissions that are lacking, then finishes with RESULT_OK when all are granted,
 * or RESULT_CANCELED when any is denied.
 */
public class PermissionsActivity extends Activity {

	private static final String EXTRA_PERMISSIONS =
			"com.quavidex.smartkey.permission.extra_permission";
	private static final int PERMISSION_REQUEST_CODE = 0;

	public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
		Intent intent = new Intent(activity, PermissionsActivity.class);
		intent.putExtra(EXTRA_PERMISSIONS, permissions);
		ActivityCompat.startActivityForResult(activity, intent, requestCode, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
		if (new PermissionsChecker(this).lacksPermissions(permissions)) {
			ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
		} else {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		setResult(new PermissionsChecker(this).lacksPermissions(permissions) ? RESULT_CANCELED : RESULT_OK);
		finish();
	}
}
