/*
 * Replaces both argument lookups of WebViewFragment: the title is the use-rule string and the page
 * is the coupon rule address from HostUtil.
 */
package com.green.carrycirida.fragment;

import android.view.View;

import com.green.carrycirida.R;
import com.green.utils.HostUtil;

/**
 * The coupon rules web page.
 */
public class CouponsUseRuleFragment extends WebViewFragment {

	@Override
	protected String getPageTitle(View titleRootView) {
		return titleRootView.getContext().getString(R.string.use_rule);
	}

	@Override
	protected String getPageUrl() {
		return HostUtil.getHostCouponRule();
	}
}
