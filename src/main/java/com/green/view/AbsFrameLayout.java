/*
 * Hosts one content layout supplied by a subclass, plus loading, empty and error placeholders, and
 * picks which to show from a State value. The constructor inflates a shell layout holding four
 * ViewStubs and inflates the data stub at once. The other three stubs are inflated the first time
 * their state is requested, and after that are only toggled between VISIBLE and GONE. Callers use
 * showState or showStateWithMsg, which skip a repeated identical request, hand off to one show
 * method per state and then notify the optional OnStateChangeListener. Layout ids, default strings
 * and the retry listener are plain fields read when a view is displayed.
 */
package com.green.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.green.carrycirida.R;

public abstract class AbsFrameLayout extends FrameLayout {
    protected Context mContext;
    private ViewStub mVsLoading;
    private ViewStub mVsEmpty;
    private ViewStub mVsError;
    private ViewStub mVsData;
    protected View mLoadingView;
    protected View mEmptyView;
    protected View mErrorView;
    protected View mDataView;
    /**
     * Stays null until the first call to showStateWithMsg, so the first request with a non-null
     * state always renders.
     */
    private State mCurrentState;
    private OnClickListener mRetryListener;
    private OnStateChangeListener mOnStateChangeListener;
    private String mEmptyString;
    private String mLoadingString;
    private String mErrorString;
    /**
     * Zero keeps the stub's own layout. Each id is read only on that stub's first inflation, so it
     * must be set before that state is first shown.
     */
    private int mEmptyLayoutResID;
    private int mErrorLayoutResID;
    private int mLoadingLayoutResID;
    /**
     * The message rendered last, compared with the next one to detect a text-only change.
     */
    private String mMessage;

    public AbsFrameLayout(Context context) {
        this(context, null);
    }

    public AbsFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other constructors funnel here. Inflation therefore runs inside construction, before any
     * subclass field initialisers have run.
     */
    public AbsFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        initViews();
        initListeners();
    }

    protected int getLayoutResouceId() {
        return R.layout.view_abs_layout;
    }

    protected void initViews() {
        // With attachToRoot true the shell becomes a child of this frame, which is why the stubs
        // can then be found with this view's findViewById.
        LayoutInflater.from(mContext).inflate(getLayoutResouceId(), this, true);
        mVsLoading = (ViewStub) findViewById(R.id.loading_layout);
        mVsEmpty = (ViewStub) findViewById(R.id.empty_data);
        mVsError = (ViewStub) findViewById(R.id.no_net_layout);
        mVsData = (ViewStub) findViewById(R.id.vs_dataview);
        int layoutId = initLayoutResId();
        // Fails fast: zero would leave the data stub without a layout.
        if (layoutId == 0) {
            throw new RuntimeException(getClass().getSimpleName() + " need resource id. Try to use initLayoutResId() method");
        }
        mVsData.setLayoutResource(layoutId);
        // ViewStub.inflate can run only once per stub; the inflated view replaces the stub and is
        // kept in mDataView.
        mDataView = mVsData.inflate();
    }

    protected View getDataView() {
        return mDataView;
    }

    /**
     * Called from the constructor, so the implementation must return a fixed non-zero layout id
     * that does not depend on subclass instance fields.
     */
    protected abstract int initLayoutResId();

    private void initListeners() {
    }

    public State getLayoutState() {
        return mCurrentState;
    }

    public void showState(State state) {
        showStateWithMsg(state, null);
    }

    public void showStateWithMsg(State state, String msg) {
        // Renders when the state changes, or when the message changes with null handled. For
        // example, EMPTY with "a" after EMPTY with "a" is skipped, and null after null is skipped.
        // "a" after null, or null after "a", renders again.
        if ((state != mCurrentState) || (((msg != null) || (mMessage != null)) && (msg == null
                || mMessage == null || !msg.equals(mMessage)))) {
            mCurrentState = state;
            mMessage = msg;
            switch (state) {
                case STATE_ALL_EMPTY:
                    showAllEmpty();
                    break;
                case STATE_LOADING:
                    showLoadingState(msg);
                    break;
                case STATE_EMPTY:
                    showEmptyState(msg);
                    break;
                case STATE_ERROR:
                    showErrorState(state, msg);
                    break;
                case STATE_DATA:
                    showListState();
                    break;

            }
            // Runs after the views are updated, so the listener sees the new visibility.
            if (mOnStateChangeListener != null) {
                mOnStateChangeListener.onStateChange(state);
            }
        }
    }

    /**
     * Null is allowed because placeholders that were never inflated are still null.
     */
    protected void showView(View view, boolean isShow) {
        if (view != null) {
            view.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    protected void showLoadingState(String msg) {
        if (mLoadingView != null) {
            showView(mLoadingView, true);
        } else {
            // Inflating makes the new view visible, so only the branch for an existing view needs
            // showView.
            if (mLoadingLayoutResID != 0) {
                mVsLoading.setLayoutResource(mLoadingLayoutResID);
            }
            mLoadingView = mVsLoading.inflate();
        }
        showView(mEmptyView, false);
        showView(mErrorView, false);
        showView(mDataView, false);
    }

    protected void showEmptyState(String msg) {
        if (mEmptyView != null) {
            showView(mEmptyView, true);
        } else {
            if (mEmptyLayoutResID != 0) {
                mVsEmpty.setLayoutResource(mEmptyLayoutResID);
            }
            mEmptyView = mVsEmpty.inflate();
        }
        // The whole empty view is the retry target. It is set again on every display, so a retry
        // listener changed later takes effect the next time this state is shown.
        mEmptyView.setOnClickListener(mRetryListener);
        showNoticMessage(R.id.tv_empty_message, msg, mEmptyString);
        showView(mLoadingView, false);
        showView(mErrorView, false);
        showView(mDataView, false);
    }

    protected void showErrorState(State state, String msg) {

        if (mErrorView != null) {
            showView(mErrorView, true);
        } else {
            if (mErrorLayoutResID != 0) {
                mVsError.setLayoutResource(mErrorLayoutResID);
            }
            mErrorView = mVsError.inflate();
            // The button is looked up across the whole frame and wired only when the error view is
            // first inflated. setRetryListener must be called before the first error display for
            // the button to get it.
            View retry = findViewById(R.id.btn_error_retry);
            if (retry != null && mRetryListener != null) {
                retry.setOnClickListener(mRetryListener);
            }
        }
        showNoticMessage(R.id.tv_error_message, msg, mErrorString);
        showView(mLoadingView, false);
        showView(mEmptyView, false);
        showView(mDataView, false);
    }

    protected void showListState() {
        showView(mDataView, true);
        showView(mLoadingView, false);
        showView(mEmptyView, false);
        showView(mErrorView, false);
    }

    /**
     * Public, so it can be called directly. It does not change mCurrentState, and the listener
     * receives whatever state is stored.
     */
    public void showAllEmpty() {
        showView(mDataView, false);
        showView(mLoadingView, false);
        showView(mEmptyView, false);
        showView(mErrorView, false);
        if (mOnStateChangeListener != null) {
            mOnStateChangeListener.onStateChange(mCurrentState);
        }
    }

    /**
     * The custom text wins if non-empty, otherwise the default. For example, customMsg null with
     * defaultMsg "x" shows "x". When both are empty the TextView keeps its previous text.
     */
    protected void showNoticMessage(int textViewId, String customMsg, String defaultMsg) {
        TextView mTvMsg = (TextView) findViewById(textViewId);
        if (mTvMsg != null) {
            if (!TextUtils.isEmpty(customMsg)) {
                mTvMsg.setText(customMsg);
            } else if (!TextUtils.isEmpty(defaultMsg)) {
                mTvMsg.setText(defaultMsg);
            }
        }
    }

    public enum State {
        STATE_LOADING, STATE_DATA, STATE_EMPTY, STATE_ERROR, STATE_ALL_EMPTY
    }

    public interface OnStateChangeListener {
        void onStateChange(State state);
    }

    public OnClickListener getRetryListener() {
        return mRetryListener;
    }

    public void setRetryListener(OnClickListener retryListener) {
        mRetryListener = retryListener;
    }

    public OnStateChangeListener getOnStateChangeListener() {
        return mOnStateChangeListener;
    }

    public void setOnStateChangeListener(OnStateChangeListener onStateChangeListener) {
        mOnStateChangeListener = onStateChangeListener;
    }

    public String getEmptyString() {
        return mEmptyString;
    }

    public void setEmptyString(String emptyString) {
        mEmptyString = emptyString;
    }

    public String getLoadingString() {
        return mLoadingString;
    }

    public void setLoadingString(String loadingString) {
        mLoadingString = loadingString;
    }

    public String getErrorString() {
        return mErrorString;
    }

    public void setErrorString(String errorString) {
        mErrorString = errorString;
    }

    public int getEmptyLayoutResID() {
        return mEmptyLayoutResID;
    }

    public void setEmptyLayoutResID(int emptyLayoutResID) {
        mEmptyLayoutResID = emptyLayoutResID;
    }

    public int getmErrorLayoutResID() {
        return mErrorLayoutResID;
    }

    public void setmErrorLayoutResID(int errorLayoutResID) {
        mErrorLayoutResID = errorLayoutResID;
    }

    public int getmLoadingLayoutResID() {
        return mLoadingLayoutResID;
    }

    public void setmLoadingLayoutResID(int loadingLayoutResID) {
        mLoadingLayoutResID = loadingLayoutResID;
    }
}
