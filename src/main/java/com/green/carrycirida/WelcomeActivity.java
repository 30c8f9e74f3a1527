/*
 * Drives the home screen: it plays an intro animation over the layout, shows a WelcomeHomeFragment
 * in its container, and wires a drawer toggle, a search button and a take-order button. Search
 * opens CityActivity for a result, and a picked city opens the order search page in
 * CommonFragmentActivity; the take button opens the pre-order page. Every resume checks the stored
 * user. An inactive user is sent to registration, the OrderService timer is stopped and the
 * activity finishes; otherwise the drawer helper and a location request are scheduled on the
 * shared handler. Leaving with Back takes two presses within 2.5 seconds.
 */
package com.green.carrycirida;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.green.bm.ImageDownloader;
import com.green.carrycirida.city.CityActivity;
import com.green.carrycirida.fragment.BaseFragment;
import com.green.carrycirida.fragment.WelcomeHomeFragment;
import com.green.carrycirida.notify.AppUpdate;
import com.green.data.LitchiCategory;
import com.green.holder.CommonTag;
import com.green.holder.LocationProxy;
import com.green.holder.MonneyList;
import com.green.holder.UserInfo;
import com.green.utils.ToastUtil;
import com.green.view.HomeSlideHelper;

public class WelcomeActivity extends FragmentActivity {

    /**
     * This value equals BaseFragment.sPageIdCouponList but is only a constant here. The city
     * request uses REQUEST_CITY_CODE.
     */
    static final int sCityRequestCode = 1004;
    private static final int REQUEST_CITY_CODE = 101;
    HomeSlideHelper mHomeSlideHelper;
    Fragment mFragment;

    /**
     * Main-thread handler for all delayed work here. onDestroy clears it so no callback runs on a
     * destroyed activity.
     */
    private Handler mHandler = new Handler();
    private View mBtnSlideSetting;
    private View mBtnToTake;
    View mBtnSearch;

    UserInfo userInfo;

    private View.OnClickListener mUserIconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mHomeSlideHelper.toggle();
        }
    };

    private View.OnClickListener mTotakeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle fragArgs = new Bundle();
            // The take button always opens the pre-order page with the overseas category under
            // "order_category".
            LitchiCategory category = LitchiCategory.sTakeOversea;
            fragArgs.putSerializable("order_category", category);
            CommonFragmentActivity.startPageIntent(WelcomeActivity.this, BaseFragment.sPageIdPreOrder, fragArgs);
        }
    };

    /**
     * Exposes the same listener so other views can start the pre-order page the same way.
     */
    public View.OnClickListener getTotakeClickListener() {
        return mTotakeClickListener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

        // A successful city pick passes the city name, code and address type on to the order search
        // page. The address type defaults to true when absent.
        case REQUEST_CITY_CODE: {
            if (resultCode == RESULT_OK) {
                String cityName = data.getStringExtra("cityName");
                String cityCode = data.getStringExtra("cityCode");
                boolean isChinaAddr = data.getBooleanExtra("is_buy_addr_type", true);
                Bundle args = new Bundle();
                args.putString("cityName", cityName);
                args.putString("cityCode", cityCode);
                args.putBoolean("is_buy_addr_type", isChinaAddr);
                CommonFragmentActivity.startPageIntent(this, BaseFragment.sPageIdSearchOffer, args);
                break;
            }
        }
        default:
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView runs here, before onResume, because initUserInfo schedules
        // mHomeSlideHelper.init and the drawer button toggles the helper.
        setContentView(R.layout.welcome);

        initView();
        initInfos();
        // The update check starts on every creation of this activity, with false passed unchanged
        // to AppUpdate.
        AppUpdate appUpdate = new AppUpdate(this, false);
        appUpdate.checkUpdate();
        inflateFragment();
        getPackageName();

        playStartAnimation();
    }

    /**
     * Public so other code can tell whether the activity is in the background.
     */
    public boolean isPaused = false;

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    View mStartAnimationView;

    private void playStartAnimation() {
        // The null check makes the animation play at most once per activity instance; a recreated
        // activity plays it again.
        if (mStartAnimationView == null) {
            mStartAnimationView = findViewById(R.id.layout_anim);
            View imageAnim = findViewById(R.id.image_anim);
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_start);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // When the animation ends, the overlay is removed so it no longer covers the
                    // home screen. onBackPressed also reads this view's visibility.
                    mStartAnimationView.setVisibility(View.GONE);
                }
            });
            imageAnim.startAnimation(anim);
        }
    }

    /**
     * Presses since the last reset; 0 means the next Back only warns.
     */
    public int mBackPressCount = 0;

    private void inflateFragment() {
        // A recreated activity gets its fragment back from the fragment manager.
        if (mFragment == null) {
            mFragment = getSupportFragmentManager().findFragmentById(R.id.sfragment);
        }
        if (mFragment == null) {
            mFragment = new WelcomeHomeFragment(LitchiCategory.sTakeOversea);
            getSupportFragmentManager().beginTransaction().add(R.id.sfragment, mFragment).commitAllowingStateLoss();
        } else {
            // Hiding and then showing in two commits leaves a restored fragment visible.
            // commitAllowingStateLoss avoids the exception a plain commit throws after state is
            // saved.
            getSupportFragmentManager().beginTransaction().hide(mFragment).commitAllowingStateLoss();
            getSupportFragmentManager().beginTransaction().show(mFragment).commitAllowingStateLoss();
        }

    }

    private void initInfos() {
        // These shared helpers are initialised on every creation, before the home fragment is
        // added.
        MonneyList.getInstance().init();
        CommonTag.getInstance().getCommonTags(null);
        ImageDownloader.INSTANCE.initImageDownloader(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        initUserInfo();
        // The location request waits 500 ms after each resume instead of running at once.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initLocation();
            }
        }, 500);
    }

    private void initLocation() {
        LocationProxy.getInstance().requestLocation(getApplicationContext(), true);
    }

    private void initView() {
        mBtnSearch = findViewById(R.id.btn_search);

        mBtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WelcomeActivity.this, CityActivity.class);
                // The city screen is asked for overseas, free-tab, buy-address choices. Its answer
                // comes back in onActivityResult under REQUEST_CITY_CODE.
                intent.putExtra("oversea", true);
                intent.putExtra("req_type", CityActivity.sTabFree);
                intent.putExtra("is_buy_addr", true);
                startActivityForResult(intent, REQUEST_CITY_CODE);
            }
        });

        DrawerLayout layout = (DrawerLayout) findViewById(R.id.drawer_content);
        mHomeSlideHelper = new HomeSlideHelper(layout);
        mBtnSlideSetting = findViewById(R.id.btn_slide_setting);
        mBtnToTake = findViewById(R.id.btn_to_take);
        mBtnSlideSetting.setOnClickListener(mUserIconClickListener);
        mBtnToTake.setOnClickListener(mTotakeClickListener);
    }

    private void initUserInfo() {
        userInfo = UserInfo.getInstance();
        if (!userInfo.isUserActive()) {
            CommonFragmentActivity.startPageIntent(this, BaseFragment.sPageIdUserRegister);
            // For an inactive user, the order timer is also stopped through the service's stop
            // action before this screen closes.
            Intent service = new Intent(WelcomeActivity.this, OrderService.class);
            service.setAction("com.green.carrylitchi.stop_orderapi");
            startService(service);
            finish();
        } else {
            // The drawer helper is set up one second after each resume.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mHomeSlideHelper.init(WelcomeActivity.this);
                }
            }, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending runnable, including the location request, the drawer
        // setup and the back-count reset.
        mHandler.removeCallbacksAndMessages(null);
        LocationProxy.getInstance().stop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra("extra_logo_ff", false)) {

        }
    }

    @Override
    public void onBackPressed() {
        // While the intro overlay shows, Back only hides it and does not count toward leaving.
        if (mStartAnimationView.getVisibility() == View.VISIBLE) {
            mStartAnimationView.setVisibility(View.GONE);
        } else {
            // Example: the first press at time 0 shows the toast and sets the count to 1. A second
            // press before 2500 ms calls super and leaves. After 2500 ms the count is back to 0
            // and the toast shows again.
            if (mBackPressCount < 1) {
                ToastUtil.showMessage(R.string.back_press_one_more);
                mBackPressCount++;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBackPressCount = 0;
                    }
                }, 2500);
            } else {
                super.onBackPressed();
            }
        }
    }

}
