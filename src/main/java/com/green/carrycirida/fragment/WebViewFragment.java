/*
 * Base web page for the fragment host. getPageTitle and getPageUrl read the arguments and are
 * overridden by fixed pages. The title bar is filled through setTitleInfo, and the page loads
 * once, when the view is built.
 */
package com.green.carrycirida.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.green.carrycirida.R;

/**
 * Shows a web page: the title comes from the argument "title_text", the page from "url_text".
 * Back goes back in the page's history first.
 */
public class WebViewFragment extends BaseFragment {
	private WebView mWebView;

	protected String getPageTitle(View titleRootView) {
		// With no arguments the title is empty; with arguments but no "title_text" key, getString
		// gives null.
		return getArguments() == null ? "" : getArguments().getString("title_text");
	}

	protected String getPageUrl() {
		return getArguments() == null ? null : getArguments().getString("url_text");
	}

	@Override
	public void setTitleInfo(View titleRootView) {
		((TextView) titleRootView.findViewById(R.id.label_title)).setText(getPageTitle(titleRootView));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_web, null);
		mWebView = (WebView) mRootView.findViewById(R.id.webview);
		// A plain WebViewClient keeps link clicks inside this view instead of handing them to a
		// browser.
		mWebView.setWebViewClient(new WebViewClient());
		if (getPageUrl() != null) {
			mWebView.loadUrl(getPageUrl());
		}
		return mRootView;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The base class gets the key first; returning false lets the host go on with its own back
		// handling.
		if (super.onKeyDown(keyCode, event)) {
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return false;
	}
}
