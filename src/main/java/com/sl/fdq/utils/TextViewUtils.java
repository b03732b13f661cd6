package com.sl.fdq.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

public class TextViewUtils {

	/**
	 * Puts the drawable above the text, at its own size, as on a tab.
	 */
	public static void setTextDrawable(Context context, int resId, TextView textView) {
		Drawable drawable = context.getResources().getDrawable(resId);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		textView.setCompoundDrawables(null, drawable, null, null);
	}
}
