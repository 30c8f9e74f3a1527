/*
 * Hosts one page fragment per activity, chosen by an integer page id. The static starters put the
 * id under "page_intent" inside a bundle stored as the "litchi_page" extra, and put optional
 * fragment arguments under "args_bundle". onCreate recovers the page bundle from saved state or
 * from the intent. getBaseFragment turns the id into a fragment, createFragment attaches the
 * arguments, and the chosen fragment then gets the title bar view and first refusal of key
 * presses. onSaveInstanceState writes the page bundle back so a recreated activity shows the same
 * page.
 */
package com.green.carrycirida;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.green.carrycirida.fragment.AboutCarryLitchiFragment;
import com.green.carrycirida.fragment.AddressEditFragment;
import com.green.carrycirida.fragment.BalanceFragment;
import com.green.carrycirida.fragment.BaseFragment;
import com.green.carrycirida.fragment.CancelOrderFragment;
import com.green.carrycirida.fragment.CarryPhotoFragment;
import com.green.carrycirida.fragment.ComplaintsFragment;
import com.green.carrycirida.fragment.CouponListFragment;
import com.green.carrycirida.fragment.CouponsUseRuleFragment;
import com.green.carrycirida.fragment.FeedbackFragment;
import com.green.carrycirida.fragment.FetchMoneyFragment;
import com.green.carrycirida.fragment.MyRelativeFragment;
import com.green.carrycirida.fragment.OrderCommentFragment;
import com.green.carrycirida.fragment.OrderCompleteFragment;
import com.green.carrycirida.fragment.OrderDetailFragment;
import com.green.carrycirida.fragment.OrderHistoryFragment;
import com.green.carrycirida.fragment.OrderSearchingFragment;
import com.green.carrycirida.fragment.PayFragment;
import com.green.carrycirida.fragment.PayNightFragment;
import com.green.carrycirida.fragment.PreOrderFragment;
import com.green.carrycirida.fragment.SearchLocFragment;
import com.green.carrycirida.fragment.SearchOrderFragment;
import com.green.carrycirida.fragment.ServiceAgreementFragment;
import com.green.carrycirida.fragment.SettingsFragment;
import com.green.carrycirida.fragment.ShareFragment;
import com.green.carrycirida.fragment.TellFriendsFragment;
import com.green.carrycirida.fragment.UserProfileFragment;
import com.green.carrycirida.fragment.UserRegisterFragment;
import com.green.carrycirida.fragment.WebViewFragment;
import com.green.view.custominterface.OnKeyDowInterface;

public class CommonFragmentActivity extends BaseNetFragmentActivity {
    /**
     * Starts the page with no fragment arguments, so createFragment leaves the new fragment's
     * arguments unset.
     */
    public static void startPageIntent(Context context, int fragmentId) {
        Intent intent = new Intent(context, CommonFragmentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("page_intent", fragmentId);
        intent.putExtra("litchi_page", bundle);
        context.startActivity(intent);
    }

    public static void startPageIntent(Context context, int fragmentId, Bundle args) {
        Intent intent = new Intent(context, CommonFragmentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("page_intent", fragmentId);
        intent.putExtra("litchi_page", bundle);
        intent.putExtra("args_bundle", args);
        context.startActivity(intent);
    }

    /**
     * Builds the same intent as the three-argument starter but returns it unstarted, so the caller
     * can add flags or launch it itself.
     */
    public static Intent getPageIntent(Context context, int fragmentId, Bundle args) {
        Intent intent = new Intent(context, CommonFragmentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("page_intent", fragmentId);
        intent.putExtra("litchi_page", bundle);
        intent.putExtra("args_bundle", args);
        return intent;
    }

    /**
     * Launches through the fragment rather than its activity, so the result comes back to that
     * fragment's onActivityResult under requestCodeArg. The intent's context is the fragment's
     * mActivity field.
     */
    public static void startPageIntentForResult(BaseFragment fragment, int fragmentId, Bundle args, int requestCodeArg) {
        Intent intent = new Intent(fragment.mActivity, CommonFragmentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("page_intent", fragmentId);
        intent.putExtra("litchi_page", bundle);
        intent.putExtra("args_bundle", args);
        fragment.startActivityForResult(intent, requestCodeArg);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key the intent uses, so onCreate reads it back the same way from
        // either source. The args bundle is not saved here; onCreate always rereads it from the
        // activity intent.
        outState.putBundle("litchi_page", mPageBundle);
    }

    /**
     * The page fragment in use. onKeyDown and setTitleInfo both act on it, so it must be set
     * before setTitleInfo runs.
     */
    private BaseFragment mBaseFragment;
    private Bundle mArgsBundle;
    private Bundle mPageBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved state takes priority over the intent, matching what onSaveInstanceState wrote.
        if (null != savedInstanceState) {
            // Setting page bundle from saved instance
            mPageBundle = savedInstanceState.getBundle("litchi_page");
        } else {
            // Setting page bundle from activity intent
            mPageBundle = getIntent().getBundleExtra("litchi_page");
        }
        // Without a page bundle there is no page id to map, so creation stops here with an
        // exception instead of showing a default page.
        if (mPageBundle == null) {
            throw new NullPointerException("page bundle can not be null");
        }
        // Both bundles are assigned before super.onCreate because createFragment and
        // getBaseFragment read them and have no other source.
        mArgsBundle = getIntent().getBundleExtra("args_bundle");
        super.onCreate(savedInstanceState);
        // When getBaseFragment did not run in this instance, the fragment is taken from the base
        // class's mFrag. setTitleInfo on the next line needs it non-null.
        if (mBaseFragment == null) {
            mBaseFragment = (BaseFragment) mFrag;
        }
        setTitleInfo();
    }

    /**
     * Maps a page id to a new fragment and remembers it in mBaseFragment. A missing id reads as 0.
     * Unknown ids, including 1011, which has no page, fall back to the registration page.
     */
    private BaseFragment getBaseFragment() {
        int intPage = mPageBundle.getInt("page_intent");
        BaseFragment targetFragment = null;
        switch (intPage) {
        case BaseFragment.sPageIdUserRegister:
            targetFragment = new UserRegisterFragment();
            break;
        case BaseFragment.sPageIdUserProfile:
            targetFragment = new UserProfileFragment();
            break;
        case BaseFragment.sPageIdOrderHistory:
            targetFragment = new OrderHistoryFragment();
            break;
        case BaseFragment.sPageIdCouponList:
            targetFragment = new CouponListFragment();
            break;
        case BaseFragment.sPageIdSetting:
            targetFragment = new SettingsFragment();
            break;
        case BaseFragment.sPageIdAbout:
            targetFragment = new AboutCarryLitchiFragment();
            break;
        case BaseFragment.sPageIdFeedback:
            targetFragment = new FeedbackFragment();
            break;
        case BaseFragment.sPageIdTellOthers:
            targetFragment = new TellFriendsFragment();
            break;
        case BaseFragment.sPageIdAddressEdit:
            targetFragment = new AddressEditFragment();
            break;
        case BaseFragment.sPageIdPreOrder: {
            targetFragment = new PreOrderFragment();
            break;
        }
        case BaseFragment.sPageIdSearchOffer: {
            targetFragment = new SearchOrderFragment();
            break;
        }
        case BaseFragment.sPageIdSearchLoc: {
            targetFragment = new SearchLocFragment();
            break;
        }
        case BaseFragment.sPageIdOrderDetail: {
            targetFragment = new OrderDetailFragment();
            break;
        }
        case BaseFragment.sPageIdPay: {
            targetFragment = new PayFragment();
            break;
        }
        case BaseFragment.sPageIdPayNight: {
            targetFragment = new PayNightFragment();
            break;
        }
        case BaseFragment.sPageIdOrderComment: {
            targetFragment = new OrderCommentFragment();
            break;
        }
        case BaseFragment.sPageIdShare: {
            targetFragment = new ShareFragment();
            break;
        }
        case BaseFragment.sPageIdOrderRunning: {
            targetFragment = new OrderSearchingFragment();
            break;
        }
        case BaseFragment.sPageIdCancelOrder: {
            targetFragment = new CancelOrderFragment();
            break;
        }
        case BaseFragment.sPageIdOrderComplete: {
            targetFragment = new OrderCompleteFragment();
            break;
        }
        case BaseFragment.sPageIdCouponsUseRule: {
            targetFragment = new CouponsUseRuleFragment();
            break;
        }
        case BaseFragment.sPageIdServiceAgreement: {
            targetFragment = new ServiceAgreementFragment();
            break;
        }
        
        case BaseFragment.sPageIdComplaints: {
            targetFragment = new ComplaintsFragment();
            break;
        }
        
        case BaseFragment.sPageIdBalance: {
            targetFragment = new BalanceFragment();
            break;
        }
        case BaseFragment.sPageIdBalanceFetch: {
            targetFragment = new FetchMoneyFragment();
            break;
        }
        
        case BaseFragment.sPageIdMyRelativeOrder: {
            targetFragment = new MyRelativeFragment();
            break;
        }
        
        case BaseFragment.sPageIdPickedPhotos: {
            targetFragment = new CarryPhotoFragment();
            break;
        }
        case BaseFragment.sPageIdWebView:{
        	targetFragment=new WebViewFragment();
        	break;
        }
         default:
            targetFragment = new UserRegisterFragment();
            break;
        }
        // Recording the choice here lets onKeyDown and setTitleInfo reach the same instance that
        // createFragment returns.
        mBaseFragment = targetFragment;
        return mBaseFragment;
    }

    @Override
    public Fragment createFragment() {
        Fragment fragment = getBaseFragment();
        // A null args bundle leaves the fragment with no arguments rather than an empty bundle.
        if (mArgsBundle != null) {
            fragment.setArguments(mArgsBundle);
        }
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.base_net_activity;
    }

    /**
     * Public together with titleSetted, so other code can reach the title bar and tell whether the
     * fragment has already filled it.
     */
    public View titleRootView;
    public boolean titleSetted = false;

    public void setTitleInfo() {
        // Requires the layout from getLayoutId to contain title_root; the fragment fills in its
        // own title on that view.
        titleRootView = findViewById(R.id.title_root);
        mBaseFragment.setTitleInfo(titleRootView);
        titleSetted = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passing to super lets FragmentActivity route the results of startPageIntentForResult to
        // the fragment that made the request.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// A fragment implementing OnKeyDowInterface sees every key first. Returning true consumes
    	// the key; false lets the activity handle it as usual.
    	if(mBaseFragment instanceof OnKeyDowInterface ){
    		if(((OnKeyDowInterface)mBaseFragment).onKeyDown(keyCode, event)){
				return true;
			}
    	}
        return super.onKeyDown(keyCode, event);

    }
}
