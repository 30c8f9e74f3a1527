/*
 * Shows short toasts through one reused Toast built from the application instance, so a new
 * message replaces the current toast's text instead of queueing a second toast.
 */
package com.green.utils;

import android.widget.Toast;

import com.green.carrycirida.CarryLitchiApplication;

public class ToastUtil {

	private static Toast mToast;

	public static void showMessage(int resId) {
		if (mToast == null) {
			mToast = Toast.makeText(CarryLitchiApplication.getInstance(), resId, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(resId);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}

	public static void showMessage(String msg) {
		if (mToast == null) {
			mToast = Toast.makeText(CarryLitchiApplication.getInstance(), msg, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(msg);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}



}
