package com.sl.fdq.activity;

import android.app.Activity;
import android.os.Bundle;

import com.quavidex.smartkey.R;

/**
 * The terms of use (English only). Its BackButton closes it.
 */
public class HelpInfoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_info);
	}
}
