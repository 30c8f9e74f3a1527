/*
 * Asks the server for update information on behalf of WelcomeActivity and reacts to the answer.
 * checkUpdate sends an AppUpdateRequest, copies the JSON fields into an AppUpdateResult and passes
 * it to onResult, which chooses by returnCode: the success code shows the update dialog, 432 leads
 * to stopApp, several other codes show toasts, and unlisted codes do nothing. Toasts appear only
 * when mByHandle is set, and both dialogs are skipped while the activity reports it is paused.
 */
package com.green.carrycirida.notify;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.green.carrycirida.R;
import com.green.carrycirida.WelcomeActivity;
import com.green.data.HttpJSONErrorCode;
import com.green.utils.LogUtil;
import com.green.utils.ToastUtil;
import com.android.volley.VolleyError;
import com.green.volley.request.AppUpdateRequest;
import com.green.volley.request.LitchiResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdate {
	
	public WelcomeActivity mContext;
	public boolean mByHandle;
	public AppUpdate(WelcomeActivity c, boolean byHandle) {
		super();
		this.mContext = c;
		this.mByHandle = byHandle;
	}
 
	
	public void checkUpdate() {
		AppUpdateRequest requestConfig = new AppUpdateRequest(new LitchiResponseListener() {
			@Override
			public void onResponse(String strJson) {
				try {
					JSONObject json = new JSONObject(strJson);
					AppUpdateResult r = new AppUpdateResult();
					// Every field uses an opt getter, so missing keys turn into defaults instead
					// of exceptions; only a body that is not JSON reaches the catch, and then
					// onResult is never called.
					r.returnCode = json.optInt("returnCode");
					r.versionCode = json.optInt("versionCode");
					r.versioName = json.optString("versioName");
					r.forceUpdate = json.optBoolean("forceUpdate");
					r.updatelogs = json.optString("updatelogs");
					r.downloadUrl = json.optString("downloadUrl");
					r.publishDate = json.optString("publishDate");
					r.size = json.optLong("size");
					r.cert = json.optString("cert");
					onResult(r);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onLitchiError(int code, Object response) {
				// Server-side and network errors both pass null, which onResult ignores without
				// any message.
				onResult(null);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				onResult(null);
			}

		});
		requestConfig.setTag("jump_response");
		requestConfig.sendRequst(false);
	}
	
	public void onResult(AppUpdateResult r) {
		if (r == null) return;
		int code = r.returnCode;
		if (code == HttpJSONErrorCode.sSuccess) {
			showAppUpdate(r);
		} else if (code == 102) {
			showToast(R.string.label_invaild_params);
		} else if (code == 104) {
			showToast(R.string.label_invaild_serversystem_error);
		} else if (code == 431) {
			showToast(R.string.label_app_not_found);
		} else if (code == 432) {
			stopApp();
		} else if (code == 433) {
			showToast(R.string.label_version_latest);
		} else if (code == 434) {
			showToast(R.string.label_update_info_null);
		}
	}
	
	public void showAppUpdate(final AppUpdateResult r) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(getString(R.string.label_got_new_version))
		.setMessage(r.updatelogs)
		.setPositiveButton(getString(R.string.download), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String tagUrl = r.downloadUrl;
				if (!tagUrl.startsWith("http://") && !tagUrl.startsWith("https://")) {
					tagUrl = "http://" + tagUrl;
				}
				Uri uri = Uri.parse(tagUrl); 
				Intent intent = new Intent(Intent.ACTION_VIEW); 
				intent.setData(uri); 
				mContext.startActivity(intent);
				// For a forced update the activity also finishes once the download is launched.
				if (r.forceUpdate) {
					mContext.finish();
				}
			}
		});

		// A forced update gets no cancel button and cannot be dismissed by back or an outside
		// touch, so download is the only way out.
		if (r.forceUpdate) {
			builder.setCancelable(false);
		} else {
			builder.setCancelable(true);
			builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		}
		
		// The dialog is not shown while the activity is paused, and any exception from creating or
		// showing it is swallowed.
		try {
			LogUtil.d("carry_wx", "isPaused is " + mContext.isPaused);
			if (!mContext.isPaused) {
				Dialog dialog = builder.create();
				dialog.show();
			}
		} catch (Exception e) {
		}
	}
	
	
	public void stopApp() {
		// The stop dialog is built only when LogUtil.release is true; otherwise this method does
		// nothing.
		if (LogUtil.release) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(getString(R.string.pay_attendtion))
			.setMessage(getString(R.string.label_invaild_cert))
			.setPositiveButton(getString(R.string.okay), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// System.exit ends the whole process, not just this activity.
					System.exit(0);
				}
			}).setCancelable(false);
			try {
				LogUtil.d("carry_wx", "isPaused is " + mContext.isPaused);
				if (!mContext.isPaused) {
					Dialog dialog = builder.create();
					dialog.show();
				}
			} catch (Exception e) {
			}
		}
	}
	
	
	public class AppUpdateResult {
		int returnCode;
		int versionCode;
		String versioName;
		String publishDate;
		boolean forceUpdate;
		long size;
		String updatelogs;
		String downloadUrl;
		String cert;
	}
		
	public void showToast(int id) {
		// Toasts show only for checks created with byHandle true, so checks made with false stay
		// silent.
		if (mByHandle) {
			ToastUtil.showMessage(id);
		}
	}
	/**
	 * Returns the resource string, falling back to the initial value if getString throws.
	 */
	private String getString(int id) {
		String s ="";
		try {
			s = mContext.getString(id);
		} catch (Exception e) {
		}
		return s;
	}
	
}
