/*
 * Shows an about page whose version label joins the app name and version name, e.g. "Name v1.2",
 * both read through the host activity.
 */
package com.green.carrycirida.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.green.carrycirida.R;
import com.green.utils.ManifestUtil;
import com.green.utils.PhonePropertiesUtils;

public class AboutCarryLitchiFragment extends BaseFragment {

    private TextView tv_version;

    @Override
    public void setTitleInfo(View titleRootView) {

        TextView titleText = (TextView) titleRootView.findViewById(R.id.label_title);
        titleText.setText(R.string.about_bangdai);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before the label is set; otherwise tv_version is still null and
        // setText fails.
        mRootView = inflater.inflate(R.layout.fragment_aboutus, null);
        initView();
        tv_version.setText(ManifestUtil.getAppName(mActivity) + " v" + PhonePropertiesUtils.getVersionName(mActivity));
        return mRootView;
    }

    private void initView() {
        tv_version = (TextView) mRootView.findViewById(R.id.tv_version);
    }
}
