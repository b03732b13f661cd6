/*
 * Checks the way from the welcome pager into the main screen and back through a rotation. The
 * first test pages to the last welcome page, clicks its start button, and expects MainActivity to
 * be requested, the welcome screen to finish, each of MainActivity's six tabs to show its own
 * fragment class, and a UartService start to be queued. The second recreates the welcome screen
 * while it is on its last page and looks for a page that still shows the start button under the
 * third welcome title.
 */
package com.sl.fdq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.quavidex.smartkey.R;
import com.sl.fdq.activity.MainActivity;
import com.sl.fdq.activity.WelcomeActivity;
import com.sl.fdq.fragment.FragmentCamera;
import com.sl.fdq.fragment.FragmentHomepage;
import com.sl.fdq.fragment.FragmentLocation;
import com.sl.fdq.fragment.FragmentRadar;
import com.sl.fdq.fragment.FragmentRecord;
import com.sl.fdq.fragment.FragmentSetting;
import com.sl.fdq.service.UartService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void lastWelcomePageStartsMainWithItsTabsAndTheService() throws Exception {
		Phone.ready();
		WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
		((ViewPager) welcome.findViewById(R.id.pager)).setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = welcome.findViewById(R.id.pager);
		// Every page carries a btn_start, so the button is looked up inside one page, the pager's
		// last child, rather than from the activity.
		pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.btn_start).performClick();

		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());

		// Built from the intent the welcome screen sent, so MainActivity sees the same extras the
		// app passed.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
		Class<?>[] shown = { FragmentHomepage.class, FragmentCamera.class, FragmentLocation.class,
				FragmentRecord.class, FragmentSetting.class, FragmentRadar.class };
		for (int i = 0; i < shown.length; i++) {
			tabs.setCurrentTab(i);
			// Without this idle the tab's fragment transaction has not run and findFragmentByTag
			// would not find the fragment.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(shown[i], main.getSupportFragmentManager()
					.findFragmentByTag(tabs.getCurrentTabTag()).getClass());
		}
		// The service is only queued by MainActivity here; reading the next started service tells
		// which class it asked for.
		assertEquals(UartService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void theLastWelcomePageKeepsItsStartButtonWhenTheScreenIsMadeAgain() throws Exception {
		Phone.ready();
		ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
		((ViewPager) welcome.get().findViewById(R.id.pager)).setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		welcome.recreate(); // the phone turned
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = welcome.get().findViewById(R.id.pager);
		boolean lastPage = false;
		// After recreation the order of the pager's children is not relied on, so every page is
		// checked and any match counts.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			lastPage |= page.findViewById(R.id.btn_start).getVisibility() == View.VISIBLE
					&& ((TextView) page.findViewById(R.id.txttitle)).getText().toString()
							.equals(welcome.get().getString(R.string.title_welcom_text3));
		}
		assertTrue(lastPage);
	}
}
