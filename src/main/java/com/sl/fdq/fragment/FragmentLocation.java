/*
 * Shows one map fragment inside R.id.lay_loc, choosing the Baidu or Google implementation from the
 * "maptype" preference each time onCreateView runs, while the inflated view itself is built only
 * once and then reused.
 */
package com.sl.fdq.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavidex.smartkey.R;

public class FragmentLocation extends Fragment {

	private View view;
	private SharedPreferences.Editor edit;
	private SharedPreferences share = null;
	private FragmentActivity mActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_blank, container, false);
			mActivity = getActivity();
		}
		share = getActivity().getSharedPreferences("flyjiang_microcontroller",
				Context.MODE_PRIVATE);
		edit = share.edit();
		// The saved value is a string resource id compared by number, not text; with nothing
		// saved, R.string.baidumap is the default, so Baidu is chosen.
		initUI(share.getInt("maptype", R.string.baidumap));
		return view;
	}

	private void initUI(int maptype) {
		if (maptype == R.string.baidumap) {
			FragmentManager fmgr = getChildFragmentManager();
			FragmentTransaction ft = fmgr.beginTransaction();
			Fragment newFragment = new FragmentBaiduMapLoc();
			// replace swaps out whichever map an earlier onCreateView call had added, so only one
			// child map sits in the container.
			ft.replace(R.id.lay_loc, newFragment);
			ft.commitAllowingStateLoss();
		} else {
			FragmentManager fmgr = getChildFragmentManager();
			FragmentTransaction ft = fmgr.beginTransaction();
			Fragment newFragment = new FragmentGoogleMapLoc();
			ft.replace(R.id.lay_loc, newFragment);
			ft.commitAllowingStateLoss();
		}
	}

	
}
