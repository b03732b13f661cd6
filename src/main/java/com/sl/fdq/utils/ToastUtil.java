package com.sl.fdq.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * One toast per ToastUtil: a new message replaces the text of the one still showing.
 */
public class ToastUtil {
	private Context context;
	private Toast toast;

	public ToastUtil(Context context) {
		this.context = context;
	}

	public void getToast(String text) {
		if (toast == null) {
			toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		} else {
			toast.setText(text);
		}
		toast.show();
	}
}
