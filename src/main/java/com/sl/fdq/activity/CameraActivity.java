package com.sl.fdq.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.sl.fdq.fragment.FragmentCamera;

/**
 * The camera screen opened from the Home tab: it only hosts FragmentCamera.
 */
public class CameraActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportFragmentManager().beginTransaction()
				.replace(android.R.id.content, new FragmentCamera()).commit();
	}
}
