/*
 * showPw inflates the marker popup layout and looks up its circular photo view. Both stay local
 * variables, and nothing is shown or attached.
 */
package com.sl.fdq.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.quavidex.smartkey.R;
import com.meg7.widget.CircleImageView;

public class DrawView extends View {
	Activity mContext;

	public DrawView(Activity context) {
		
		super(context);
		this.mContext = context;

	}

	public void showPw() {
		// Inflating with a null parent means no layout params are applied.
		View rootView = LayoutInflater.from(mContext).inflate(
				R.layout.layout_marker_popupwindow, null);
		CircleImageView image = (CircleImageView) rootView
				.findViewById(R.id.photo_marker);

	}

}
