/*
 * An image button that shows the back icon and, when tapped, finishes the activity it was built
 * with.
 */
package com.sl.fdq.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.quavidex.smartkey.R;

public class BackButton extends ImageButton {
	
	Context mContext;
	
	public BackButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	private void init() {
		setImageResource(R.drawable.icon_back);
		setOnClickListener(new OnClickListener() {

			// The constructor's context must be an Activity, or this cast throws
			// ClassCastException on click.
			@Override
			public void onClick(View v) {
				((Activity)mContext).finish();
			}
		});
	}

	public BackButton(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

}
