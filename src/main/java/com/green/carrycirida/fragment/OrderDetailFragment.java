/*
 * Shows one carry order to either its sender or its receiver, and offers the actions that fit the
 * order's status and the viewer's role. onAttach reads the order from the arguments. onCreateView
 * binds the views, builds the cancel helper, then fills in the header, detail fields, action
 * buttons and photo strip through changeOrderContent. Order updates arrive through onOrderChange
 * and onActionFailed, which redraw the screen, show a dialog or leave for another page. Photos
 * from the camera or a picker go to a photo page for upload, and the strip is reloaded from the
 * server when that page returns.
 */
package com.green.carrycirida.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.green.carrycirida.CommonFragmentActivity;
import com.green.carrycirida.R;
import com.green.carrycirida.api.IOrderListener;
import com.green.carrycirida.api.OrderApi;
import com.green.carrycirida.chat.RcToken;
import com.green.carrycirida.fragment.dialog.UploadPicPopMenu;
import com.green.data.LitchiCategory;
import com.green.data.Order;
import com.green.holder.CancelLeader;
import com.green.holder.UserInfo;
import com.green.holder.UserUiController;
import com.green.utils.IntentUtils;
import com.green.utils.LogUtil;
import com.green.utils.ToastUtil;
import com.green.utils.UiUtil;
import com.android.volley.VolleyError;
import com.green.volley.request.LitchiResponseListener;
import com.green.volley.request.OrderDetailRequest;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.iwf.photopicker.utils.PhotoPickerIntent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick handles the title cancel button, the upload area and the photo strip. The order
 * callbacks overridden below receive updates for any order, so each one first matches the carry
 * order id against mOrder.
 */
public class OrderDetailFragment extends BaseOrderFragment implements View.OnClickListener {

    static String TAG = OrderDetailFragment.class.getSimpleName();

    /**
     * Request codes for pages started from here. A RESULT_OK from REQ_CANCEL or REQ_COMPLAIN marks
     * the order canceled and closes the screen. Any return from REQ_UPLOAD reloads the photo
     * strip.
     */
    public static int REQ_COMPLAIN = 1001;
    public static int REQ_CANCEL = 1002;
    public static int REQ_UPLOAD = 1003;
    /**
     * With this code the camera result is read from fileUri, not from the returned intent.
     */
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 200;
    public static final int PICK_IMAGE_ACTIVITY_REQUEST_CODE = 201;
    /**
     * Type codes for getOutputMediaFile; this screen only asks for MEDIA_TYPE_IMAGE.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    /**
     * Set in onAttach and replaced in onOrderChange when an update with the same carry order id
     * arrives. Most methods below dereference it without a null check, so they rely on onAttach
     * having found an order.
     */
    private Order mOrder;

    private TextView mRequired;
    private TextView mBuyAddress;
    private TextView mReceiveAddress;
    private TextView mTime;
    private TextView mReward;
    private TextView mCash;
    private TextView mTvEvaluatePrice;
    private TextView mPayState;

    private View mBtnPhone;
    private View mUserLayout;
    private View mBtnToPay;
    private View mBtnToHelp;
    private View mLayCancel;
    private View mLayoutUpload;
    private View mLayoutHorScroll;
    private View mLayoutPayStatus;
    private View mLayoutPicZone;
    private ViewGroup mLayoutPicList;
    private ViewGroup mLayoutShowPics;

    private TextView mStatus;
    private ImageView mStatusIcon;
    private TextView mTextCancel;

    private TextView mTextReason;

    UserUiController mUserUiController;


    /**
     * Lists copied from the spicList and rpicList of the parsed server order; both stay null until
     * the first loadCarryPhoto response.
     */
    private List<String> slist;
    private List<String> rlist;

    /**
     * Target file handed to the camera; onActivityResult reads it back to find the captured image.
     */
    private Uri fileUri;
    private CancelLeader mCancelLeader;

    /**
     * True when the current user sent the order, taken from Order.isSendBySelf in onAttach. It
     * picks whose profile is shown, which buttons appear and where photo and completion flows
     * lead.
     */
    private boolean isSend = false;

    // for camera photo

    /** Create a file Uri for saving an image or video */
    private static Uri getOutputMediaFileUri(int type) {
        // Returns null when no file could be made, so the caller can show an error instead of
        // starting the camera.
        File file = getOutputMediaFile(type);
        return file == null ? null : Uri.fromFile(file);
    }

    /** Create a File for saving an image or video */
    private static File getOutputMediaFile(int type) {
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.

        File mediaStorageDir = null;
        try {
            // The folder is MyCameraApp inside the shared public Pictures directory.
            mediaStorageDir = new File(
                    Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    "MyCameraApp");

            LogUtil.d(TAG, "Successfully created mediaStorageDir: "
                    + mediaStorageDir);

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(TAG, "Error in Creating mediaStorageDir: "
                    + mediaStorageDir);
        }
        // Create a media file name
        File mediaFile = null;

        // If mkdirs fails, mediaFile stays null and no camera is started. A type other than
        // MEDIA_TYPE_IMAGE or MEDIA_TYPE_VIDEO also returns null.
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            LogUtil.d(TAG,
                    "failed to create directory, check if you have the WRITE_EXTERNAL_STORAGE permission");
        } else {
            // File names are IMG_ or VID_ followed by a yyyyMMdd_HHmmss stamp taken at call time.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                    .format(new Date());
            if (type == MEDIA_TYPE_IMAGE) {
                mediaFile = new File(mediaStorageDir.getPath() + File.separator
                        + "IMG_" + timeStamp + ".jpg");
            } else if (type == MEDIA_TYPE_VIDEO) {
                mediaFile = new File(mediaStorageDir.getPath() + File.separator
                        + "VID_" + timeStamp + ".mp4");
            }
        }

        return mediaFile;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume; initToken only asks for a chat token when a user id is known and
        // no token is held yet, so repeated resumes do not re-request it.
        initToken();
    }

    private void initToken() {
        String userId = UserInfo.getInstance().userId;
        if(!TextUtils.isEmpty(userId)) {
            RcToken rcToken = RcToken.getInstance();
            if(TextUtils.isEmpty(rcToken.getToken())) {
                rcToken.initToken(userId, null);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The order comes from the fragment arguments through the base class helper.
        mOrder = getOrderFromArgsBundle();

        if (mOrder == null) {
            // With no order, debug builds only show a toast and keep the screen open, while
            // release builds close the activity.
            if (LogUtil.isDebug()) {
                ToastUtil.showMessage("没有oder对象");
            } else {
                getActivity().finish();
            }
        } else {
            isSend = mOrder.isSendBySelf();
        }
    }

    /**
     * Replaces mToPayListener on the sender's pay button once the order is past
     * sStatusPreOrderToPay. Take-package orders are confirmed through the API; other types are
     * sent again through OrderLeader.
     */
    private View.OnClickListener mPackageConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOrder.getType() == LitchiCategory.sTakePackage.typeId) {
                mOrderApi.requestForConfirm(mOrder);
            } else {
                new com.green.holder.OrderLeader( mOrder).sendOrder(mActivity);
            }
        }
    };

    /**
     * Default action of the pay button: sends the order through OrderLeader from the host
     * activity.
     */
    private View.OnClickListener mToPayListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new com.green.holder.OrderLeader( mOrder).sendOrder(mActivity);
        }
    };

    /**
     * Receiver takes the order. The spinner shown here is hidden later in onOrderChange when the
     * state change comes back.
     */
    private View.OnClickListener mToHelpListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showLoading(true);
            mOrderApi.receiveOrder(mOrder);
        }
    };

    // 获取图片信息
    private void loadCarryPhoto() {
        // Fetches the full order and parses its carryOrder object into a throwaway Order, used
        // only to read the two photo lists before calling showPics. JSON or parse failures and
        // network errors are only printed or ignored, so the strip keeps whatever it showed
        // before.
        OrderDetailRequest request = new OrderDetailRequest(mOrder,
                new LitchiResponseListener() {

                    @Override
                    public void onResponse(String jsonstr) {
                        Order order = new Order();
                        try {
                            JSONObject body = new JSONObject(jsonstr);
                            order.parse(body.getJSONObject("carryOrder")
                                    .toString());
                            slist = order.spicList;
                            rlist = order.rpicList;
                            showPics();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }

                    @Override
                    public void onLitchiError(int action, Object tag) {
                    }
                });
        request.sendRequst(false);
    }

    private void showPics() {
        // Sender list first, then receiver list; an empty result leaves the strip hidden.
        List<String> picList = new ArrayList<>();
        picList.addAll(slist);
        picList.addAll(rlist);

        if(picList == null || picList.size() == 0) {
            return;
        }

        mLayoutHorScroll.setVisibility(View.VISIBLE);
        mLayoutShowPics.setVisibility(View.VISIBLE);

        // Cleared first because loadCarryPhoto runs again after each upload, and old thumbnails
        // would otherwise stay.
        mLayoutPicList.removeAllViews();

        int sw = UiUtil.getScreenWidth(mActivity);
        // Each thumbnail is a square a quarter of the screen wide. On a 1080 px screen that is 270
        // px, so four thumbnails plus their margins are wider than the screen and the strip
        // scrolls.
        int itemSize = sw / 4;

        LayoutInflater inflater = LayoutInflater.from(mActivity);

        for (int i = 0; i < picList.size(); i++) {
            View v = inflater.inflate(R.layout.item_photo, null);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    itemSize, itemSize);
            // The same params object is changed below, so the margins still take effect after it
            // is attached to the view.
            v.setLayoutParams(params);

            // Only inner edges get a 5 dp margin: the first item has just a right margin and the
            // last just a left one, leaving 10 dp between neighbours.
            if (i != 0) {
                params.leftMargin = UiUtil.dip2px(mActivity,5);
            }

            if (i != picList.size() - 1) {
                params.rightMargin = UiUtil.dip2px(mActivity,5);
            }

            ImageView ivPhoto = (ImageView) v.findViewById(R.id.iv_photo);
            View vSelected = v.findViewById(R.id.v_selected);
            // The selection overlay of the shared item layout is hidden because this strip only
            // displays photos.
            vSelected.setVisibility(View.GONE);

            Uri uri = Uri.parse(picList.get(i));

            // Loaded with the application context; thumbnail(0.1f) shows a tenth-size preview
            // while the full image loads.
            Glide.with(mActivity.getApplicationContext())
                    .load(uri)
                    .thumbnail(0.1f)
                    .into(ivPhoto);

            mLayoutPicList.addView(v);
        }
    }

    @Override
    public void setTitleInfo(View titleRootView) {
        TextView tvTitle = (TextView) titleRootView.findViewById(R.id.label_title);
        tvTitle.setText(R.string.app_name);
        // The text of this button decides its action in onClick, so changeOrderContent relabels it
        // per role and status.
        mTextCancel = (TextView) titleRootView.findViewById(R.id.btn_cancel);
        mTextCancel.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_order_detail, null);
        // initViews must come before initData, because the CancelLeader built there takes the
        // mUserUiController that initViews creates.
        initViews(mRootView);
        initData();
        if (mOrder != null) {
            changeOrderContent();
        }

        return mRootView;
    }



    private void initData() {

        // The cancel helper calls back either to cancel through the API with a spinner, or to open
        // the cancel-reason page whose result arrives under REQ_CANCEL.
        mCancelLeader = new CancelLeader( mActivity, mUserUiController, mOrder,
                new CancelLeader.IActionListener() {
                    @Override
                    public void cancelOrder() {
                        showLoading(true);
                        mOrderApi.cancelOrder( mOrder);
                    }

                    @Override
                    public void giveTalk() {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("key_feed_order", mOrder);
                        CommonFragmentActivity.startPageIntentForResult(
                                OrderDetailFragment.this,
                                BaseFragment.sPageIdCancelOrder, bundle,
                                REQ_CANCEL);
                    }
                });
    }

    private void initViews(View parent) {
        // The sender sees the receiver's profile and the receiver sees the sender's. While no
        // receiver is assigned, ruid is empty and falls back to the sender id, so a sender then
        // sees their own profile.
        String ruid ;
        if(isSend) {
            ruid = mOrder.getRuid();
        } else {
            ruid = mOrder.getSuid();
        }

        if(TextUtils.isEmpty(ruid)) {
            ruid = mOrder.getSuid();
        }

        mUserUiController=new UserUiController(parent, ruid, new UserUiController.TalkUnit(mActivity,
                ruid));
        mUserUiController.init();
        mBtnPhone=mUserUiController.getBtnPhone();
        mRequired = (TextView)parent.findViewById(R.id.tv_detail_required_content);
        mBuyAddress= (TextView)parent.findViewById(R.id.tv_detail_buy_address_content);
        mReceiveAddress= (TextView)parent.findViewById(R.id.tv_detail_receive_address_content);
        mTime= (TextView)parent.findViewById(R.id.tv_detail_time_content);
        mReward= (TextView)parent.findViewById(R.id.tv_detail_reward_content);
        mCash= (TextView)parent.findViewById(R.id.tv_detail_cash_content);
        mTvEvaluatePrice= (TextView)parent.findViewById(R.id.tv_evaluate_price_content);
        mPayState=(TextView)parent.findViewById(R.id.tv_detail_status);

        mUserLayout=parent.findViewById(R.id.layout_user_info);
        mBtnToPay=parent.findViewById(R.id.btn_pay);
        mBtnToHelp=parent.findViewById(R.id.btn_tohelp);
        mLayoutPayStatus=parent.findViewById(R.id.layout_pay_status);
        mLayCancel=parent.findViewById(R.id.lay_pay_cancel);
        mTextReason=(TextView)parent.findViewById(R.id.tv_cancel_reason);

        mLayoutPicZone= parent.findViewById(R.id.layout_pic_zone);
        mLayoutUpload= parent.findViewById(R.id.layout_upload);
        mLayoutUpload.setOnClickListener(this);

        // horizontal scroll view
        mLayoutHorScroll = parent.findViewById(R.id.layout_hor_piclist);
        // show content
        mLayoutPicList = (ViewGroup) parent.findViewById(R.id.hlv_hor_piclist);
        // show content handler
        mLayoutShowPics = (ViewGroup) parent.findViewById(R.id.layout_show_pic);

        // Tapping the strip or its holder opens the photo review page through onClick.
        mLayoutPicList.setOnClickListener(this);
        mLayoutShowPics.setOnClickListener(this);

    }


    /**
     * The sender's cancel button shows only while the order runs. The receiver's button is shown
     * and relabelled as applyargu only for canceled states, and otherwise keeps its previous text
     * and visibility. The four show steps then redraw the whole screen from mOrder.
     */
    private void changeOrderContent() {
        if(isSend) {
            if(mOrder.isOrderRunning()) {
                mTextCancel.setVisibility(View.VISIBLE);
            } else {
                mTextCancel.setVisibility(View.GONE);
            }
        } else {
            if (mOrder.getStatus() == Order.sStatusCanceled
                    || mOrder.getStatus() == Order.sStatusCanceledPayback) {
                mTextCancel.setText(R.string.applyargu);
                mTextCancel.setVisibility(View.VISIBLE);

            }
        }
        showOrderHeader();
        showOrderDetail();
        showOrderAction();
        showOrderPic();
    }

    private void showOrderPic() {
        // A canceled order hides the whole photo zone. Otherwise the display area stays hidden
        // until showPics reveals it, and upload is offered to the sender or the assigned receiver
        // only.
        if(mOrder.isCanceled()) {
            mLayoutPicZone.setVisibility(View.GONE);
        } else {
            mLayoutShowPics.setVisibility(View.GONE);

            String userId = UserInfo.getInstance().getUserId();
            if(mOrder.isSendBySelf() || TextUtils.equals(userId, mOrder.getRuid())) {
                mLayoutUpload.setVisibility(View.VISIBLE);
            } else {
                mLayoutUpload.setVisibility(View.GONE);
            }

            loadCarryPhoto();
        }
    }

    private void showOrderHeader() {
        // Phone and chat buttons are disabled while no receiver has taken the order, and also when
        // the order is canceled. Otherwise they follow isCanCall.
        mUserLayout.setVisibility(View.VISIBLE);


        if (mOrder.getStatus() == Order.sStatusPreOrderToBeReceived
                && TextUtils.isEmpty(mOrder.getRuid())) {
            View messageButton=mUserUiController.getBtnPhone();
            if(messageButton!=null) {
                messageButton.setEnabled(false);
            }
            View chatButton=mUserUiController.getBtnChat();
            if(chatButton!=null) {
                chatButton.setEnabled(false);
            }
        }

        if(mOrder.isCanceled()) {
            View messageButton=mUserUiController.getBtnPhone();
            if(messageButton!=null) {
                messageButton.setEnabled(false);
            }
            View chatButton=mUserUiController.getBtnChat();
            if(chatButton!=null) {
                chatButton.setEnabled(false);
            }

            mUserLayout.setVisibility(View.VISIBLE);
            String uid = mUserUiController.getUid();
            // A canceled order whose profile uid is empty is re-initialised with the current
            // user's id, and mBtnPhone is fetched again from the rebuilt controller.
            if(TextUtils.isEmpty(uid)) {
                mUserUiController.setUid(UserInfo.getInstance().getUserId());
                mUserUiController.init();
                mBtnPhone=mUserUiController.getBtnPhone();
                changePhoneCallStatus();
            }
        } else {
            View messageButton=mUserUiController.getBtnPhone();
            if(messageButton!=null) {
                messageButton.setEnabled(isCanCall());
            }
            View chatButton=mUserUiController.getBtnChat();
            if(chatButton!=null) {
                chatButton.setEnabled(isCanCall());
            }
        }
    }

    private void changePhoneCallStatus() {
        if (mBtnPhone != null) {
            mBtnPhone.setEnabled(isCanCall());
        }
    }

    /**
     * Calling is allowed only for a running order that has passed both sStatusPreOrderCreated and
     * sStatusPreOrderToBeReceived.
     */
    private boolean isCanCall() {
        return mOrder != null
                && mOrder.getStatus() != Order.sStatusPreOrderCreated
                && mOrder.getStatus() != Order.sStatusPreOrderToBeReceived
                && mOrder.isOrderRunning();
    }

    private void showOrderDetail() {
        // Canceled orders relabel the status row and show the cancel reason. Both branches show
        // the status text as seen by the sender or by the receiver.
        if (mOrder.isCanceled()) {
            mLayoutPayStatus.setVisibility(View.VISIBLE);
            final TextView labelPayStatus=(TextView)mLayoutPayStatus.findViewById(R.id.order_pay_status);
            labelPayStatus.setText(R.string.label_order_status);
            mPayState.setText(mOrder.getStatusDescription(mOrder.isSendBySelf()));
            mLayCancel.setVisibility(View.VISIBLE);
            mTextReason.setText(getString(R.string.label_cancel_reason_s,mOrder.getCancelReason()));
        } else {
            mLayoutPayStatus.setVisibility(View.VISIBLE);
            mPayState.setText(mOrder.getStatusDescription(mOrder.isSendBySelf()));
        }

        // The status icon is shown only for sStatusToConfirm.
        if (mOrder.getStatus() != Order.sStatusToConfirm) {
            mLayoutPayStatus.findViewById(R.id.tv_detail_status_icon).setVisibility(View.GONE);
        } else {
            mLayoutPayStatus.findViewById(R.id.tv_detail_status_icon).setVisibility(View.VISIBLE);
        }
        mRequired.setText(mOrder.getDescription());
        mReceiveAddress.setText(mOrder.getAddrArea());
        mBuyAddress .setText(mOrder.getBuyAddr());
        mTime.setText(mOrder.getReceiveTime());
        // Tip, front money and evaluated price are all formatted through the R.string.money
        // template.
        mReward.setText(mActivity.getString( R.string.money,mOrder.getTip()));
        mCash.setText(mActivity.getString( R.string.money,mOrder.getFrontMoney()));
        mTvEvaluatePrice.setText(mActivity.getString( R.string.money,mOrder.getEvaluatePrice()));

    }

    private void showOrderAction()
    {
        // Listeners are reset on every redraw, so a later call restores the plain pay action
        // before any status-specific override is applied.
        mBtnToPay.setOnClickListener(mToPayListener);
        mBtnToHelp.setOnClickListener(mToHelpListener);

        // Finished orders hide both buttons. The sender sees the pay button, disabled while no
        // receiver has taken the order, and relabelled to confirm once past the to-pay state. A
        // receiver sees the help button only while the order has no receiver.
        if (mOrder.getStatus() == Order.sStatusCanceledPayback
                || mOrder.getStatus() == Order.sStatusCanceled
                || mOrder.getStatus() == Order.sStatusCompleted) {
            mBtnToHelp.setVisibility(View.GONE);
            mBtnToPay.setVisibility(View.GONE);
        } else {
            if (isSend) {
                if(mOrder.getStatus() == Order.sStatusPreOrderToBeReceived
                        && TextUtils.isEmpty(mOrder.getRuid())) {
                    mBtnToPay.setEnabled(false);
                    mBtnToPay.setVisibility(View.VISIBLE);
                } else {
                    mBtnToPay.setEnabled(true);
                    mBtnToPay.setVisibility(View.VISIBLE);
                    if(mOrder.getStatus()!=Order.sStatusPreOrderToPay) {
                        ((TextView)mBtnToPay).setText(R.string.confirm2);
                        mBtnToPay.setOnClickListener(mPackageConfirmListener);
                    }
                }
            } else {
                if(TextUtils.isEmpty(mOrder.getRuid())) {
                    mBtnToHelp.setVisibility(View.VISIBLE);
                    mBtnToPay.setVisibility(View.GONE);
                } else {
                    mBtnToHelp.setVisibility(View.GONE);
                    mBtnToPay.setVisibility(View.GONE);
                }


            }
        }
    }


    @Override
    public void onOrderCreate(Order order) {

    }

    @Override
    public void onOrderChange(int lastState, int curState, Order order) {
        // Updates for other orders are ignored. A matching update replaces mOrder and refreshes
        // the phone button before the state checks.
        LogUtil.d("carry_order", "last state is " + lastState
                + "curState is " + curState);
        if (mOrder != null
                && order != null
                &&mOrder.getCarryOrderId()!=null
                && mOrder.getCarryOrderId().equals(order.getCarryOrderId())) {
            mOrder = order;

            changePhoneCallStatus();

            // A pay order id together with sStatusPreOrderToPay redraws in place. The same move
            // from sStatusPreOrderToBeReceived without a pay id is the receiver's accept
            // succeeding, which shows a dialog, returns to the welcome page and closes this one.
            if (!TextUtils.isEmpty(order.getPayOrderId()) && curState == Order.sStatusPreOrderToPay) {
                changeOrderContent();
                showLoading(false);

            } else {
                if(lastState == Order.sStatusPreOrderToBeReceived &&
                        curState == Order.sStatusPreOrderToPay) {
                    showLoading(false);
                    mOrderApi.showDialog(OrderApi.sDialogReceiveSuccess, order);
                    IntentUtils.backToWelcome(mActivity, "extra_goto_first_order");
                    mActivity.finish();

                } else if(lastState != curState
                        && curState == Order.sStatusCanceled) {
                    // Both roles return to the welcome page on cancel, but only the sender sees
                    // the cancel dialog first.
                    showLoading(false);
                    if(isSend)
                        mOrderApi.showComplexDialog(OrderApi.sDialogCancelForSend,mOrder);
                    IntentUtils.backToWelcome(mActivity);
                } else if(lastState != curState
                        && curState == Order.sStatusToConfirm) {
                    // Moving to sStatusToConfirm redraws so the status icon and confirm action
                    // appear.
                    mOrder.setStatus(Order.sStatusToConfirm);
                    changeOrderContent();
                } else if(lastState != curState
                        && curState == Order.sStatusCompleted) {
                    // On reaching status 7, only the sender is forwarded to the comment page with
                    // the order. The receiver stays on this screen.
                    if(isSend) {
                        Bundle bundle = new Bundle();
                        mOrder = order;
                        bundle.putSerializable("key_feed_order", mOrder);
                        CommonFragmentActivity.startPageIntent(
                                mActivity,
                                BaseFragment.sPageIdOrderComment,
                                bundle);
                        mActivity.finish();
                    }
                }
            }

        }
    }

    @Override
    public void onActionFailed(int action, Order order) {
        // sActionCancel failures only hide the spinner for this order. Other failed actions are
        // ignored here.
        if (action == IOrderListener.sActionCancel) {
            // TextUtils.equals matches the ids even when one of them is null.
            if (order != null&&TextUtils.equals( order.getCarryOrderId(),mOrder.getCarryOrderId())) {
                ToastUtil.showMessage(R.string.label_cancel_action_error);
                showLoading(false);
            }
        }
    }

    @Override
    public void onPushOrderList(int type, Order[] orders) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_cancel) {
            // The button's current text picks the action. The applyargu label opens the complaint
            // page. Any other text opens the cancel dialog: the missed variant while the order
            // still waits for a receiver, the talk variant otherwise.
            String cancelButtonText = mTextCancel.getText().toString().trim();
            if (TextUtils.equals(cancelButtonText, mActivity.getString(R.string.applyargu))) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("key_feed_order", mOrder);

                CommonFragmentActivity.startPageIntentForResult(
                        OrderDetailFragment.this,
                        BaseFragment.sPageIdComplaints, bundle,
                        REQ_COMPLAIN);
            } else {
                int status = mOrder.getStatus();
                if (status == Order.sStatusPreOrderToBeReceived) {
                    mCancelLeader.showDialog(CancelLeader.sDialogMissed);
                } else {
                    mCancelLeader.showDialog(CancelLeader.sDialogTalkCancel);
                }
            }
        } else if (id == R.id.layout_upload) {
            // Popup item 1 starts the camera and item 2 the multi-photo picker; other indexes do
            // nothing.
            UploadPicPopMenu menu = new UploadPicPopMenu(mActivity, new UploadPicPopMenu.IPayPopCallback() {
                @Override
                public void onItemClicked(int index) {
                    if (1 == index) {
                        Intent intent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        // create a file to save the image
                        fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
                        // With no file to write to, an error toast is shown and the camera is not
                        // started.
                        if (fileUri == null) {
                            ToastUtil.showMessage(R.string.error_message);
                            return;
                        }

                        // set the image file name
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

                        startActivityForResult(intent,
                                CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
                    } else if (2 == index) {
                        PhotoPickerIntent intent = new PhotoPickerIntent(mActivity);
                        // Up to nine photos, with the picker's own camera tile turned off.
                        intent.setPhotoCount(9);
                        intent.setShowCamera(false);
                        startActivityForResult(intent,
                                PICK_IMAGE_ACTIVITY_REQUEST_CODE);
                    }
                }
            }, v);

            menu.toggleMenu();
        } else if (id == R.id.hlv_hor_piclist || id == R.id.layout_show_pic) {
            // An empty result from both lists means nothing to review and no page is opened.
            List<String> list = new ArrayList<>();
            list.addAll(rlist);
            list.addAll(slist);
            if (list==null||list.size() == 0)
                return;

            Bundle d = new Bundle();
            // Both lists are passed as separate arrays so the review page can tell the two sets
            // apart. Here key_feed_order carries only the carry order id, not the order object.
            String[] rphotos = new String[rlist.size()];
            rlist.toArray(rphotos);
            String[] sphotos = new String[slist.size()];
            slist.toArray(sphotos);
            d.putStringArray("rphotos", rphotos);
            d.putStringArray("sphotos", sphotos);
            d.putBoolean("isSend", isSend);
            d.putInt("forWhat", CarryPhotoFragment.sReview);
            d.putString("key_feed_order", mOrder.getCarryOrderId());
            CommonFragmentActivity.startPageIntent(mActivity,
                    BaseFragment.sPageIdPickedPhotos, d);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQ_CANCEL
                || requestCode == REQ_COMPLAIN) {
            if (resultCode == Activity.RESULT_OK) {
                // A cancel from sStatusToConfirm becomes sStatusCanceledPayback, and any other
                // status becomes sStatusCanceled. Only REQ_CANCEL broadcasts the change through
                // notifyUiThread; a complaint just updates the local order and closes the screen.
                int lastStatus = mOrder.getStatus();

                if (lastStatus == Order.sStatusToConfirm) {
                    mOrder.setStatus(Order.sStatusCanceledPayback);
                } else {
                    mOrder.setStatus(Order.sStatusCanceled);
                }
                if(requestCode == REQ_CANCEL)
                mOrderApi.notifyUiThread(lastStatus, mOrder.getStatus(),
                        mOrder);
                mActivity.finish();
            }
        } else if (CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE == requestCode) {
            LogUtil.d(TAG, "CAPTURE_IMAGE");
            if (Activity.RESULT_OK == resultCode) {
                LogUtil.d(TAG, "RESULT_OK");
                Bundle d = new Bundle();
                // When fileUri is null, the photo page is opened without a photos entry.
                if (fileUri != null) {
                    String[] photos = new String[1];
                    photos[0] = fileUri.getPath();
                    d.putStringArray("photos", photos);
                }
                d.putString("key_feed_order", mOrder.getCarryOrderId());
                d.putBoolean("isSend", isSend);
                d.putInt("forWhat", CarryPhotoFragment.sUploadHere);
                CommonFragmentActivity.startPageIntentForResult(this,
                        BaseFragment.sPageIdPickedPhotos, d,
                        REQ_UPLOAD);
                LogUtil.d(TAG, "data IS null, file saved on target position.");
            }
        } else if (PICK_IMAGE_ACTIVITY_REQUEST_CODE == requestCode) {
            // A back-out from the picker gives null data or an empty SELECTED_PHOTOS list, and
            // nothing is opened.
            if (data != null) {
                ArrayList<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                if (photos == null || photos.size() == 0) {
                    return;
                }
                Bundle d = new Bundle();
                // The picker returns an ArrayList, but the photo page takes a String array under
                // the photos key.
                d.putStringArray("photos", (String[])photos.toArray(new String[photos.size()]));
                d.putString("key_feed_order", mOrder.getCarryOrderId());
                d.putBoolean("isSend", isSend);
                d.putInt("forWhat", CarryPhotoFragment.sUploadHere);
                CommonFragmentActivity.startPageIntentForResult(this,
                        BaseFragment.sPageIdPickedPhotos, d,
                        REQ_UPLOAD);

            }
        } else if (REQ_UPLOAD == requestCode) {
            // Reloads the strip whatever the result code, so uploads made on the photo page appear
            // here.
            loadCarryPhoto();

        }
    }

}
