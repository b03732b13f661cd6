/*
 * Sets up the welcome pager: the adapter builds each page as a FragmentWelcome given its position,
 * and the pager asks for pages as the user swipes.
 */
package com.sl.fdq.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.quavidex.smartkey.R;
import com.sl.fdq.fragment.FragmentWelcome;

/**
 * The launcher: pages through the three welcome pages. The last page's start button opens
 * MainActivity.
 */
public class WelcomeActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				// FragmentPagerAdapter calls getItem only when its manager holds no fragment for
				// that position yet, and the position is 0 to 2.
				return new FragmentWelcome(position);
			}

			@Override
			public int getCount() {
				return 3;
			}
		});
	}
}
