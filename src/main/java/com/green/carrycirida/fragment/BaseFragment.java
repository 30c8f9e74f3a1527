/*
 * Common base for the app's pages. It keeps the host activity and a main-thread Handler from
 * onAttach, asks subclasses to fill the shared title bar, and owns a full-screen loading overlay.
 * The overlay is inflated on first use and added to the activity's content, and after that it is
 * only shown or hidden. While the overlay is visible, onKeyDown hides it and reports the key as
 * handled. The page ids are the codes passed to CommonFragmentActivity to choose which page to
 * open.
 */
package com.green.carrycirida.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.green.carrycirida.CommonFragmentActivity;
import com.green.carrycirida.R;
import com.green.view.custominterface.OnKeyDowInterface;

public abstract class BaseFragment extends Fragment implements OnKeyDowInterface {
    /**
     * Set in onAttach and null before attachment, which is why the helpers here check it.
     */
    public FragmentActivity mActivity;
    public View mRootView;
    public View mProgressView;

    /**
     * Mirrors the overlay's visibility; it only changes when a host activity is present.
     */
    private boolean isShowLoading = false;

    protected Handler mHandler;

    /**
     * Distinct page ids in the range 1001 to 1029; callers pass them to the CommonFragmentActivity
     * page-start methods.
     */
    public static final int sPageIdUserRegister = 1001;
    public static final int sPageIdUserProfile = 1002;
    public static final int sPageIdOrderHistory = 1003;
    public static final int sPageIdCouponList = 1004;
    public static final int sPageIdSetting = 1005;
    public static final int sPageIdAbout = 1006;
    public static final int sPageIdFeedback = 1007;
    public static final int sPageIdTellOthers = 1008;
    public static final int sPageIdAddressEdit = 1009;
    public static final int sPageIdPreOrder = 1010;
    public static final int sPageIdSearchOffer = 1012;
    public static final int sPageIdSearchLoc = 1013;
    public static final int sPageIdOrderDetail = 1014;
    public static final int sPageIdPay = 1015;
    public static final int sPageIdPayNight = 1016;
    public static final int sPageIdOrderComment = 1017;
    public static final int sPageIdShare = 1018;
    public static final int sPageIdOrderRunning = 1019;
    public static final int sPageIdCancelOrder = 1020;
    public static final int sPageIdOrderComplete = 1021;
    public static final int sPageIdCouponsUseRule = 1022;
    public static final int sPageIdServiceAgreement = 1023;
    public static final int sPageIdComplaints = 1024;
    public static final int sPageIdBalance = 1025;
    public static final int sPageIdBalanceFetch = 1026;
    public static final int sPageIdMyRelativeOrder = 1027;
    public static final int sPageIdPickedPhotos = 1028;
    public static final int sPageIdWebView = 1029;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException when the host is not a FragmentActivity.
        mActivity = (FragmentActivity) activity;
        // Posted work runs on the host's main looper, so delayed tasks in subclasses can touch
        // views.
        mHandler = new Handler(mActivity.getMainLooper());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public abstract void setTitleInfo(View titleRootView);

    /**
     * Refills the title only when the host is a CommonFragmentActivity that has already set up its
     * title bar; otherwise nothing happens.
     */
    public void resetTitleView() {
        if (mActivity != null && mActivity instanceof CommonFragmentActivity) {
            CommonFragmentActivity frameActivity = (CommonFragmentActivity) mActivity;
            if (frameActivity.titleSetted) {
                setTitleInfo(frameActivity.titleRootView);
            }
        }
    }

    public boolean isShowloading() {
        return isShowLoading;
    }

    public void showLoading(boolean isShow) {
        if (mActivity != null) {
            isShowLoading = isShow;
            // Inflated once per fragment; later calls reuse the same view and only switch its
            // visibility, so the overlay is not added to the content twice.
            if (mProgressView == null) {
                mProgressView = LayoutInflater.from(mActivity).inflate(R.layout.view_litchi_loading, null);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                // MATCH_PARENT on both axes covers the whole content area, and bringToFront keeps
                // the overlay above views added earlier.
                mActivity.addContentView(mProgressView, params);
                mProgressView.bringToFront();
                // swallow clicks so the content below the loading overlay is not touchable
                mProgressView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });
            }
            mProgressView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * The key code is not checked: any key pressed while loading hides the overlay and returns
     * true; otherwise the method returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean hasProcess = false;
        if(isShowLoading){
            showLoading(false);
            hasProcess = true;
        }
        return hasProcess;
    }
}
