/*
 * Replaces both argument lookups of WebViewFragment: the title is the service agreement string and
 * the page is the user rule address from HostUtil.
 */
package com.green.carrycirida.fragment;

import android.view.View;

import com.green.carrycirida.R;
import com.green.utils.HostUtil;

/**
 * The service agreement web page.
 */
public class ServiceAgreementFragment extends WebViewFragment {

	@Override
	protected String getPageTitle(View titleRootView) {
		return titleRootView.getContext().getString(R.string.service_agreement);
	}

	@Override
	protected String getPageUrl() {
		return HostUtil.getHostUserRule();
	}
}
