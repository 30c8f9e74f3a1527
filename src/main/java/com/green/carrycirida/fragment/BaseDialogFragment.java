/*
 * Base for dialogs whose content comes from the subclass's getDialogView, shown in a plain Dialog
 * styled with CustomDialog.
 */
package com.green.carrycirida.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.green.carrycirida.R;

public abstract class BaseDialogFragment extends DialogFragment{
	/**
	 * Shared tag strings; they are static and non-final, so reassigning one changes it for every
	 * user.
	 */
	public static String sTagFlying = "order_flying";
	public static String sTagCatched = "order_catched";
	
	public Activity mActivity;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(),R.style.CustomDialog);
		View rootView = getDialogView();
		dialog.setContentView(rootView);
		dialog.setCancelable(true);
        // The back key can still cancel the dialog, but touches outside it are ignored.
        dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	public abstract View getDialogView();
	
	
}
