package com.green.carrycirida.fragment.dialog;

import android.view.View;

import com.green.carrycirida.R;
import com.green.carrycirida.fragment.BaseDialogFragment;
import com.green.utils.IntentUtils;

/**
 * Shown once an order is published, while it waits for a helper: the user may keep waiting on the
 * publish page or go back home. The publish page closes it when a helper takes the order.
 */
public class OrderFlyingFragment extends BaseDialogFragment implements View.OnClickListener {

	@Override
	public View getDialogView() {
		View v = mActivity.getLayoutInflater().inflate(R.layout.fragment_dialog_order_flying, null);
		v.findViewById(R.id.btn_order_goon).setOnClickListener(this);
		v.findViewById(R.id.btn_backhome).setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		// Either button closes the dialog. Going home also finishes the publish page, so back does
		// not return to it.
		dismiss();
		if (v.getId() == R.id.btn_backhome) {
			IntentUtils.backToWelcome(mActivity);
			mActivity.finish();
		}
	}
}
