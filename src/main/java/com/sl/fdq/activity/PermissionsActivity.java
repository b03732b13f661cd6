package com.sl.fdq.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.sl.fdq.utils.DialogView;
import com.sl.fdq.utils.PermissionsChecker;

/**
 * Asks for the permissions that are lacking, then finishes with RESULT_OK when all are granted,
 * or RESULT_CANCELED when any is denied.
 */
public class PermissionsActivity extends Activity {

	// The key DialogView.startActivityForResult puts the permissions under.
	private static final String EXTRA_PERMISSIONS =
			"com.quavidex.smartkey.permission.extra_permission";
	private static final int PERMISSION_REQUEST_CODE = 0;

	public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
		DialogView.startActivityForResult(activity, requestCode, permissions);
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
