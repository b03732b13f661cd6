/*
 * Shows one of four scrollable help pages, chosen by the device's default language: Chinese,
 * Dutch, French, and English for any other language. Exactly one page is visible after onCreate.
 * Opening the screen also writes "page" = 1 to shared preferences, and the back image closes it.
 */
package com.sl.fdq.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.quavidex.smartkey.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Locale;

public class HelpActivity extends Activity {

	/**
	 * Each branch below makes exactly one of these four containers visible and hides the other
	 * three.
	 */
	private ScrollView	lay_zh,lay_hl,lay_us,lay_fa;
	private ImageView all_return_back;
	private SharedPreferences.Editor edit;
	private SharedPreferences share=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		share = super.getSharedPreferences("flyjiang_microcontroller", Context.MODE_PRIVATE);
		edit = share.edit();
		edit.putInt("page", 1).commit();
		lay_zh = (ScrollView) findViewById(R.id.lay_zh);
		lay_hl = (ScrollView) findViewById(R.id.lay_hl);
		lay_us = (ScrollView) findViewById(R.id.lay_us);
		lay_fa = (ScrollView) findViewById(R.id.lay_fa);

		/*
		 * 根据系统语言显示对应的帮助页面
		 */
		 
		String lan = Locale.getDefault().getLanguage();
		// getLanguage() gives only the language code, so zh_CN and zh_TW both get the Chinese
		// page. A language such as "de" falls through to English.
		if (lan.equals("zh")) //中文
		{
			lay_zh.setVisibility(View.VISIBLE);
			lay_us.setVisibility(View.GONE);
			lay_hl.setVisibility(View.GONE);
			lay_fa.setVisibility(View.GONE);
		} else if (lan.equals("nl"))			//dutch 荷兰语
		{
			lay_zh.setVisibility(View.GONE);
			lay_us.setVisibility(View.GONE);
			lay_hl.setVisibility(View.VISIBLE);
			lay_fa.setVisibility(View.GONE);
		} else if (lan.equals("fr"))			//法语
		{
			lay_zh.setVisibility(View.GONE);
			lay_us.setVisibility(View.GONE);
			lay_hl.setVisibility(View.GONE);
			lay_fa.setVisibility(View.VISIBLE);
			
		} else {						//默认为English

			lay_zh.setVisibility(View.GONE);
			lay_us.setVisibility(View.VISIBLE);
			lay_hl.setVisibility(View.GONE);
			lay_fa.setVisibility(View.GONE);

		}

		all_return_back = (ImageView) findViewById(R.id.all_return_back);
		all_return_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HelpActivity.this.finish();
			}

		});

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

}
