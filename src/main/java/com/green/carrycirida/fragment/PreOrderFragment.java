/*
 * Builds a pre-order request form and sends it. The category from the fragment arguments decides
 * the hint text, whether the deposit row shows, and which deposit and tip amounts MonneyList
 * supplies. City pickers (request codes 100 and 101), the photo picker (201) and LocationProxy
 * fill in the addresses and photos. publishOrder checks the form, builds an Order and sends it
 * through mOrderApi. The order callbacks then show a confirmation dialog, upload the chosen
 * photos, and go back to the welcome screen once the order moves to the to-pay state. onCreate
 * must load the category before onCreateView runs, because findViews and the init methods read
 * mLitchiCategory.typeId.
 */
package com.green.carrycirida.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.green.carrycirida.PicUploadHelper;
import com.green.carrycirida.R;
import com.green.carrycirida.city.CityActivity;
import com.green.carrycirida.api.IOrderListener;
import com.green.carrycirida.fragment.dialog.OrderFlyingFragment;
import com.green.data.Coupon;
import com.green.data.LitchiCategory;
import com.green.data.LitchiLocInfo;
import com.green.data.Order;
import com.green.holder.IHolderDataCallback;
import com.green.holder.IWheelConfirmListener;
import com.green.holder.LocationProxy;
import com.green.holder.MonneyList;
import com.green.holder.PicShortCutViewer;
import com.green.holder.UserInfo;
import com.green.location.LitchiLocationListener;
import com.green.utils.DateUtil;
import com.green.utils.IntentUtils;
import com.green.utils.LogUtil;
import com.green.utils.PackageUtils;
import com.green.utils.ToastUtil;
import com.green.view.CarryLitchiOrderTimePicker;
import com.green.view.DepositDiyDialog;
import com.green.view.SoftInputLayout;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.iwf.photopicker.utils.PhotoPickerIntent;

public class PreOrderFragment extends BaseOrderFragment implements LitchiLocationListener,View.OnClickListener{	
	LocationProxy  mLocationProxy;
	LitchiCategory mLitchiCategory;
	EditText mEditDescription;
	TextView mTextViewGetGoodsAddress;
	TextView mTextViewGetGoodsTime;
	TextView mTextViewBuyGoodsAddress;
	
	TextView mLabelTextMondiy;
	/**
	 * Children of the deposit layout, in order. editDiyDepositView puts the custom-amount label in
	 * the last slot, and publishOrder reads whichever slot is selected.
	 */
	TextView[] mAccountViewList;
	
	/**
	 * Tip choices. publishOrder parses the selected one as a whole number.
	 */
	TextView[] mPraiseViewList;
	/**
	 * Index of the deposit slot that is currently in use. The custom dialog's cancel handler uses
	 * it to restore the selection.
	 */
	private int mLastSelectedItem;
	View mLayoutBuyAddress;
	ViewGroup mDepositLayout;
	ViewGroup mPraiseLayout;
	ViewGroup mTimeLayout;
	ViewGroup mCouponLayout;
	TextView  mLabelCoupon;
	EditText mEditEstimatePrice;
	CarryLitchiOrderTimePicker mCarryLitchiOrderTimePicker;
	DepositDiyDialog mCarryLitchiOrderMoneyDiy;

	MonneyList mMonneyList;
	View mBtnPublishOrder;
	TextView mLabelTextTime;
	
	/**
	 * 用于提示提单成功的弹框
	 */
	DialogFragment newFlyingFragment;
	DialogFragment newCatchedFragment;
	LitchiLocInfo mLocInfo;
	public Coupon mSelectedConpon;
	List<Coupon> mCouponList;
	private SoftInputLayout mParent;
	View mLayoutShowPics;
	PicShortCutViewer mPicShortCutViewer;
	private ArrayList<String> mSelectPhotoPaths; 
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Drops any navigation still queued from onOrderChange, so it cannot run against a new
		// activity.
		awakeRunnale = null;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come first. findViews and the init* calls in onCreateView read mLitchiCategory, and
		// missing arguments would fail here.
		initArgsBundle();
		mLocationProxy = LocationProxy.getInstance();	
		// Registration lasts until onStop removes it; updates arrive through onLocation.
		mLocationProxy.addLocationListener(this);
		mMonneyList = MonneyList.getInstance();
		mPicShortCutViewer = new PicShortCutViewer();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs the navigation that onOrderChange deferred because the app was in the background,
		// then clears it so it runs only once.
		if(awakeRunnale != null){
			awakeRunnale.run();
			awakeRunnale = null;
		}
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_preorder, null);
		// Order matters: findViews fills the view arrays that initDeposit and initTips label, and
		// sets the coupon views that initCouponList and selectCoupon write to.
		findViews();
		initLocation();
		initDeposit();
		initTips();
		initCouponList();
		initLitchiType();
		mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		return mRootView;
	}

	private View.OnClickListener mDepositClicklistener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			int[] deposits = mMonneyList.getDepositList(mLitchiCategory.typeId);
			int length = deposits.length;
			// Tags are slot indices set in initDeposit. The last slot's tag opens the
			// custom-amount dialog instead of selecting a preset.
			int id =(Integer) v.getTag();
			// The dialog is built lazily on the first tap and reused afterwards.
			if(id == mAccountViewList.length - 1){
				if(mCarryLitchiOrderMoneyDiy ==null)
					initMoneyWheel();
				mCarryLitchiOrderMoneyDiy.show();
			}else{
				for(int i=0;i<mAccountViewList.length;++i){
					mAccountViewList[i].setSelected(false);
				}
				// Remembered so that cancelling the custom dialog can reselect this preset.
				mLastSelectedItem = id;
				mAccountViewList[id].setSelected(true);
			}
		}
	};
	
	private View.OnClickListener mTipClicklistener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// The tag is the slot index set in initTips. Clearing every view first leaves exactly
			// one tip selected.
			int id =(Integer) v.getTag();
			for(int i=0;i<mPraiseViewList.length;++i){
				mPraiseViewList[i].setSelected(false);
			}
			mPraiseViewList[id].setSelected(true);
		}
	};
	
	private void initLitchiType(){
		// Package orders carry no deposit, and publishOrder skips deposit parsing for this type.
		if(mLitchiCategory.typeId == LitchiCategory.sTakePackage.typeId){
			mRootView.findViewById(R.id.layout_deposit).setVisibility(View.GONE);
		}
	}
	
	private void initCouponList(){
		// Starts hidden. selectCoupon only sets the label text or hides the layout.
		mCouponLayout.setVisibility(View.GONE);
		mCouponList = MonneyList.getInstance().getCouponList();
		// If nothing is cached, the list is fetched asynchronously and selection runs again when
		// data arrives. The call below still runs now and returns null for an empty list.
		if(mCouponList.isEmpty()){
			MonneyList.getInstance().initCouponList(new IHolderDataCallback() {
				@Override
				public void onDataObtained() {
					mCouponList = MonneyList.getInstance().getCouponList();
					mSelectedConpon = selectCoupon();
				}
				@Override
				public void onDataError() {
					
				}
			});
		}
		mSelectedConpon = selectCoupon();
	}
	
	/**
	 * Picks the coupon with status 1 and the highest reward. For example, rewards 5 (status 0), 3,
	 * 8, 8 (status 1) select the first 8, because the strict comparison keeps the earlier one on a
	 * tie. The label then shows 8 followed by the currency string.
	 */
	public Coupon selectCoupon(){
		Coupon c = null;
		if(mCouponList!= null && !mCouponList.isEmpty()){
			for(int i=0;i<mCouponList.size();++i){
				Coupon temp = mCouponList.get(i);
				if(c == null){
					if(temp.getStatus() == 1)
						c = temp;
				}else{
					if(temp.getStatus() == 1 && temp.getReward() > c.getReward())
						c = temp;
				}
			}
			if(c!=null){
				int reward = c.getReward();
				String cnyReward = reward + mActivity.getString(R.string.cny);
				mLabelCoupon.setText(mActivity.getString(R.string.label_use_coupon, cnyReward));
			}else
				mCouponLayout.setVisibility(View.GONE);
		}else{
			mCouponLayout.setVisibility(View.GONE);
		}
		return c;
	}
	private void initTimeWheel(){
		// Built once with the application context and the root view, but init is called on every
		// call.
		if(mCarryLitchiOrderTimePicker==null)
			mCarryLitchiOrderTimePicker = new CarryLitchiOrderTimePicker(mActivity.getApplicationContext(),mRootView);
		mCarryLitchiOrderTimePicker.init();
	}
	private void initMoneyWheel(){
		if(mCarryLitchiOrderMoneyDiy==null)
			mCarryLitchiOrderMoneyDiy = new DepositDiyDialog(mActivity,new IWheelConfirmListener() {
				
				@Override
				public void onOk(String text) {
					// The custom label shows the confirmed text and becomes the selected slot. The
					// preset selected before it is cleared, and the last index becomes the
					// remembered slot.
					mLabelTextMondiy.setText(text);		
					mLabelTextMondiy.setSelected(true);
					if(mLastSelectedItem != (mAccountViewList.length-1)){
						mAccountViewList[mLastSelectedItem].setSelected(false);
						mLastSelectedItem = (mAccountViewList.length-1);
					}
				}
				
				@Override
				public void onCancel() {
					// Reselects the remembered slot. Tapping the custom slot did not clear that
					// slot's selection, so cancelling leaves the earlier choice in force.
					mAccountViewList[mLastSelectedItem].setSelected(true);
				}
			});
	}
	
	private void setEditHint(){
		int typeId = mLitchiCategory.typeId;
		// Any type that matches none of the three categories falls back to the package hint.
		if(typeId == LitchiCategory.sTakeFood.typeId)
			mEditDescription.setHint(R.string.hint_preorder_food);
		else if(typeId == LitchiCategory.sTakeOversea.typeId)
			mEditDescription.setHint(R.string.hint_preorder_oversea);
		else if(typeId == LitchiCategory.sTakeOther.typeId)
			mEditDescription.setHint(R.string.hint_preorder_other);
		else
			mEditDescription.setHint(R.string.hint_preorder_package);
	}
	
	private void findViews(){
		mEditDescription = (EditText)mRootView.findViewById(R.id.et_carry_desc);
		// Relies on mLitchiCategory already being set by initArgsBundle.
		setEditHint();
		mTextViewGetGoodsAddress = (TextView)mRootView.findViewById(R.id.get_goods_address);
		mTextViewGetGoodsTime = (TextView)mRootView.findViewById(R.id.get_goods_time);
		mLayoutBuyAddress = mRootView.findViewById(R.id.layout_buy_goods_address);
		mTextViewBuyGoodsAddress = (TextView)mRootView.findViewById(R.id.buy_goods_address);
		View depositParent = mRootView.findViewById(R.id.layout_deposit);
		mDepositLayout = (ViewGroup)mRootView.findViewById(R.id.layout_deposit_list);
		mPraiseLayout = (ViewGroup)mRootView.findViewById(R.id.layout_priase_list);
		
		mTimeLayout = (ViewGroup)mRootView.findViewById(R.id.layout_time);
		mCouponLayout = (ViewGroup)mRootView.findViewById(R.id.layout_user_coupon);
		mLabelCoupon = (TextView)mRootView.findViewById(R.id.label_use_coupon_s);
		mBtnPublishOrder = mRootView.findViewById(R.id.btn_send_order);
		// Same view as mTextViewGetGoodsTime. It starts as today's date in the yyyy年MM月dd日
		// pattern, which convertTime parses back when the order is sent.
		mLabelTextTime = (TextView)mRootView.findViewById(R.id.get_goods_time);
		mLabelTextTime.setText(DateUtil.format(System.currentTimeMillis(),"yyyy年MM月dd日"));
		int depositNum = mDepositLayout.getChildCount();
		mAccountViewList = new TextView[depositNum];
		int i;
		for(i=0;i<depositNum;++i)
			mAccountViewList[i] = (TextView)mDepositLayout.getChildAt(i);
		// Must run after the loop, because it overwrites the last array entry.
		editDiyDepositView();

		int praiseNum = mPraiseLayout.getChildCount();
		mPraiseViewList = new TextView[praiseNum];
		for(i=0;i<praiseNum;++i)
			mPraiseViewList[i] = (TextView)mPraiseLayout.getChildAt(i);
		mEditEstimatePrice = (EditText)mRootView.findViewById(R.id.et_estimate_price);
		mTextViewGetGoodsAddress.setOnClickListener(this);
		mLayoutBuyAddress.setOnClickListener(this);
		mTimeLayout.setOnClickListener(this);
		mBtnPublishOrder.setOnClickListener(this);
		mRootView.findViewById(R.id.layout_upload_pic).setOnClickListener(this);
		mParent = (SoftInputLayout)mRootView.findViewById(R.id.lay_parent);
		// Hides the publish button while the soft keyboard is shown and restores it when the
		// keyboard closes.
		mParent.setOnSizeChangedListener(new SoftInputLayout.OnSizeChangedListener() {
			@Override
			public void onSizeChanged(boolean softKeybord) {
				mBtnPublishOrder.setVisibility(softKeybord ? View.INVISIBLE : View.VISIBLE);
			}
		}); 
		// Package orders hide the whole deposit section, not just the list.
		if(mLitchiCategory!=null && mLitchiCategory.typeId == LitchiCategory.sTakePackage.typeId)
			depositParent.setVisibility(View.GONE);
		
		mLayoutShowPics = mRootView.findViewById(R.id.layout_show_pic);
		mLayoutShowPics.setVisibility(View.GONE);
		mPicShortCutViewer.init(mActivity, mLayoutShowPics, this);
		
	}
	private void editDiyDepositView(){
		// Assumes the deposit layout has at least one child. The last slot becomes the
		// tv_money_diy view found inside that layout.
		int i = mAccountViewList.length ;
		mLabelTextMondiy = (TextView)mDepositLayout.findViewById(R.id.tv_money_diy);
		mAccountViewList[i-1]= mLabelTextMondiy;
	}
	private void initLocation(){
		if(mActivity !=null){
			// Location is requested after 1000 ms on mHandler; the result comes back through
			// onLocation.
			mHandler.postDelayed(new Runnable(){
				@Override
				public void run() {
					LocationProxy.getInstance().requestLocation(mActivity,false);				
				}},1000);
		}
	}
	private void initDeposit(){
		int[] deposits =mMonneyList.getDepositList(mLitchiCategory.typeId);
		int length = deposits.length;
		// Every slot except the last shows a preset amount or is hidden when there are more slots
		// than amounts. For example, five slots with deposits {10, 20, 50} give three labelled
		// slots, slot 3 hidden and slot 4 left as the custom entry. All slots get their index as
		// tag.
		for(int i=0;i<mAccountViewList.length;++i){
			if(i !=((mAccountViewList.length)-1)){
				if(i<length){
					String text = String.valueOf(deposits[i])+mActivity.getString(R.string.cny);
					mAccountViewList[i].setText(text);
				}else{
					mAccountViewList[i].setVisibility(View.GONE);
				}
			}
			mAccountViewList[i].setTag(i);
			mAccountViewList[i].setOnClickListener(mDepositClicklistener);
		}
		// The first slot is the default choice.
		mAccountViewList[0].setSelected(true);
		mLastSelectedItem = 0;
	}
	private void initTips(){
		int[] tips = mMonneyList.getPraiseList(mLitchiCategory.typeId);
		int length = tips.length;
		// Same labelling as initDeposit, but every slot can hold a preset since there is no custom
		// tip slot.
		for(int i=0;i<mPraiseViewList.length;++i){
			if(i<length){
				String text = String.valueOf(tips[i])+mActivity.getString(R.string.cny);
				mPraiseViewList[i].setText(text);
			}else{
				mPraiseViewList[i].setVisibility(View.GONE);
			}
			mPraiseViewList[i].setTag(i);
			mPraiseViewList[i].setOnClickListener(mTipClicklistener);
		}
		// Preselects the middle view: index 2 for five views, and also index 2 for four.
		mPraiseViewList[mPraiseViewList.length/2].setSelected(true);
	}
	private void initArgsBundle(){
		Bundle args = getArguments();
		// Expects the category under the "order_category" key.
		mLitchiCategory = (LitchiCategory)args.getSerializable("order_category");
	}
	
	@Override
	public void setTitleInfo(View titleRootView) {
		// Loads the category itself if it has not been loaded yet.
		if(mLitchiCategory == null)
			initArgsBundle();
		((TextView)titleRootView.findViewById(R.id.label_title)).setText(R.string.ask_for_take);
	}
	@Override
	public void onStop() {
		super.onStop();
		// Pairs with the registration in onCreate.
		mLocationProxy.removeLocationListener(this);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The pickers are created lazily, so either may still be null here.
		if(mCarryLitchiOrderTimePicker!=null)
			mCarryLitchiOrderTimePicker.release();
		if(mCarryLitchiOrderMoneyDiy!=null)
			mCarryLitchiOrderMoneyDiy.release();
	}
	
	@Override
	public void onLocation(LitchiLocInfo locInfo) {
		if(locInfo!=null){
			// The city name is shown and the city code goes into the tag; publishOrder reads both
			// as the receiving area.
			mTextViewGetGoodsAddress.setText(locInfo.cityName);
			mTextViewGetGoodsAddress.setTag(locInfo.cityCode);
			LogUtil.d("carry_location","old loc is "+locInfo.latitude+","+locInfo.lontitude);
			mLocInfo = locInfo;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			// Photo picker result. An empty selection hides the preview but leaves any earlier
			// mSelectPhotoPaths in place.
			if(201 == requestCode){
				if(data!=null){
					ArrayList<String> photos =
		                    data.getStringArrayListExtra("SELECTED_PHOTOS");
					if(photos==null || photos.size()==0){
						ToastUtil.showMessage(R.string.no_image_selected);
						mLayoutShowPics.setVisibility(View.GONE);
					}else{
						mLayoutShowPics.setVisibility(View.VISIBLE);
						mSelectPhotoPaths = photos;
						mPicShortCutViewer.showPics(mSelectPhotoPaths);
					}
				}
			}else{
				// Code 100 came from the receiving-address tap; any other code updates the
				// purchase address. Both read the cityName and cityCode extras.
				TextView textViewBuyGoodsAddress = requestCode == 100 ? mTextViewGetGoodsAddress : mTextViewBuyGoodsAddress;
				String name = data.getStringExtra("cityName");
				String code = data.getStringExtra("cityCode");
				ToastUtil.showMessage("您选择了:"+name);
				textViewBuyGoodsAddress.setText(name);
				textViewBuyGoodsAddress.setTag(code);
			}
		}
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The purchase address uses code 101 with oversea set to true, and the receiving address
		// uses code 100 with it false. onActivityResult routes the result by these codes.
		if(id == R.id.layout_buy_goods_address){
			Intent intent = new Intent(mActivity,CityActivity.class);
			intent.putExtra("req_type", CityActivity.sTabFixed);
			intent.putExtra("is_buy_addr", true);
			intent.putExtra("oversea", true);
			startActivityForResult(intent,101);
		}else if(id == R.id.get_goods_address){
			Intent intent = new Intent(mActivity,CityActivity.class);
			intent.putExtra("req_type", CityActivity.sTabFixed);
			intent.putExtra("is_buy_addr", false);
			intent.putExtra("oversea", false);
			startActivityForResult(intent,100);
		}
		else if(id == R.id.layout_user_coupon){
			
		}
		else if(id == R.id.btn_send_order)
			publishOrder();
		else if(id == R.id.layout_time){
			if(mCarryLitchiOrderTimePicker==null)
				initTimeWheel();
			mCarryLitchiOrderTimePicker.toggle();
		}
		else if(id == R.id.layout_upload_pic){
			PhotoPickerIntent intent = new PhotoPickerIntent(mActivity);
			// Allows up to 9 photos without the camera; the result returns under request code 201.
			intent.setPhotoCount(9);
			intent.setShowCamera(false);
			startActivityForResult(intent, 201);
		}
	}
	
	/**
	 * Turns the displayed date label into the format the order needs. If parsing fails, it uses
	 * the current time instead.
	 */
	private String convertTime(String strTimeLabel){
		long timeStamp = System.currentTimeMillis();
		try {
			timeStamp = DateUtil.timeStrToTimeStamp(strTimeLabel,"yyyy年MM月dd日");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 
				DateUtil.format(timeStamp, "yyyy-MM-dd HH:mm:ss");
	}
	private void publishOrder(){
		// Blocks a second send while a request is still pending.
		if(isShowloading())
			ToastUtil.showMessage(R.string.label_publish_ordering);
		else{
			String strDescription = mEditDescription.getText().toString();
			if(TextUtils.isEmpty(strDescription)){//提示用尽量详细的话描写要代取的物品
				ToastUtil.showMessage(R.string.label_order_description_empty);
			}
			else{
				String buyAddress = mTextViewBuyGoodsAddress.getText().toString();
				// Tags hold city codes set by onLocation or onActivityResult and may be null if
				// neither ran.
				String buyAddrCode = (String)mTextViewBuyGoodsAddress.getTag();
				String addrArea = mTextViewGetGoodsAddress.getText().toString();
				String addrAreaCode = (String)mTextViewGetGoodsAddress.getTag();
				// Checks run in order: description, then purchase address, then receiving area;
				// the first empty one stops the send.
				if(TextUtils.isEmpty(buyAddress))
					ToastUtil.showMessage(R.string.label_order_buyaddr_empty);
				else if(TextUtils.isEmpty(addrArea))
					ToastUtil.showMessage(R.string.label_order_addrarea_empty);
				else{
					String timeStr = convertTime(mTextViewGetGoodsTime.getText().toString());
					Order.Builder builder = new Order.Builder();
					builder.setSuid(UserInfo.getInstance().userId);
					builder.setType(mLitchiCategory.typeId);
					builder.setBuyAddr(buyAddress);
					builder.setBuyAddrCode(buyAddrCode);
					builder.setAddrArea(addrArea);
					builder.setAddrAreaCode(addrAreaCode);
					LogUtil.d("carry_oversea", String.format("addrarea is %s,code is %s,buyAddr is %s,buyAddrCode is %s",addrArea,addrAreaCode,buyAddress,buyAddrCode));
					if(mLocInfo != null)
						LogUtil.d("carry_location","new loc is "+mLocInfo.latitude+","+mLocInfo.lontitude);
					builder.setReceiveTime(timeStr);
					LogUtil.d("carry_order","receive time is "+timeStr);
			    	builder.setDescription(strDescription);
					int tip = 0;
					float frontmoney = 0;
				   	// Reads the selected deposit: strips the currency string, then keeps only what
				   	// is inside parentheses if any. For example, a label of "custom(15)" parses to
				   	// 15.
				   	if(mLitchiCategory.typeId != LitchiCategory.sTakePackage.typeId){
						for(int i=0;i<mAccountViewList.length;++i){
					    	if(mAccountViewList[i].isSelected()){
					    		String text = mAccountViewList[i].getText().toString();
					    		text = text.replace(mActivity.getString(R.string.cny), "");
					    		if(text.contains("(")){
					    			int start=text.indexOf("(");
					    			text=text.substring(start+1, text.indexOf(")"));
					    		}
					    		frontmoney = Float.parseFloat(text);
					    		break;
					    	}
				    	}
						// A zero amount, including the case where no slot is selected, cancels the
						// send.
						if(frontmoney == 0){
							ToastUtil.showMessage(R.string.label_tip_invaild_deposit);
							return;
						}
				   	}
					
				    	// Takes the first selected tip. If none is selected, tip stays 0.
				    	for(int i=0;i<mPraiseViewList.length;++i){
					    	if(mPraiseViewList[i].isSelected()){
					    		String text = mPraiseViewList[i].getText().toString();
					    		text = text.replace(mActivity.getString(R.string.cny), "");
					    		tip =Integer.parseInt(text);
					    		break;
					    	}
				    	}
				    	
			    	LogUtil.d("carry_order_create","from money is "+frontmoney);
			    	builder.setFrontMoney(frontmoney);
			    	builder.setTip(tip);
			    	String estimatePrice = mEditEstimatePrice.getText().toString();
			    	// The estimate is optional, and non-integer input is silently left out of the
			    	// order.
			    	if(!TextUtils.isEmpty(estimatePrice)){
			    		try{
			    			builder.setEvaluatePrice(Integer.parseInt(estimatePrice));
			    		}catch(Exception e){
			    			
			    		}
			    	}
		    		Order order = builder.create();
		            // Loading stays on until onOrderCreate or onActionFailed clears it.
		            mOrderApi.sendPreOrder(order);
					showLoading(true);
				}
			}
		}
	}
	@Override
	public void onOrderCreate(Order order) {
		LogUtil.d("carry_order", "onOrderCreate 开始弹框通知");
		showLoading(false);
		// Kept in a field so onOrderChange can dismiss it later.
		newFlyingFragment = new OrderFlyingFragment();
		Bundle args = new Bundle();
		args.putSerializable("key_feed_order", order);
		newFlyingFragment.setArguments(args);
		newFlyingFragment.show(mActivity.getSupportFragmentManager(), BaseDialogFragment.sTagFlying);
		//开启照片异步上传
        PicUploadHelper helper = new PicUploadHelper(mActivity);
        helper.setPicUploadCallback(mPicUploadCallback);
        // Photos upload against the new order id after the dialog is shown.
        helper.upload(mSelectPhotoPaths,order.getCarryOrderId(),1);
	}
	int mSuccessUploadNum;
	/**
	 * Adds successes to mSuccessUploadNum. On failure it trims mSelectPhotoPaths down to the
	 * failed paths, walking backwards so index removal does not skip items. For example, [a, b, c]
	 * with b failed becomes [b].
	 */
	PicUploadHelper.PicUploadCallback mPicUploadCallback = new PicUploadHelper.PicUploadCallback(){

		@Override
		public void onUploadResult(int successNum, int failNum,
				String[] failPath) {
			mSuccessUploadNum += successNum;
			if(failNum == 0)
				ToastUtil.showMessage("上传图片成功啦");
			else{
				ToastUtil.showMessage(String.format("上传失败%s张，请进入订单详情重新上传", failNum));
				if(failPath!=null && mSelectPhotoPaths!=null){
					List<String> failedList = Arrays.asList(failPath);
					for(int i=mSelectPhotoPaths.size()-1;i>=0;--i){
						String path = mSelectPhotoPaths.get(i);
						if(!failedList.contains(path))
							mSelectPhotoPaths.remove(i);
					}
				}
			}
		}
		
	};
	@Override
	public void onOrderChange(int lastState,int curState, Order order) {
		LogUtil.d("carry_order", "onOrderChange");
		/**抢单成功的情况只对我自己发的单子起作用*/
		boolean isForegrourd = PackageUtils.isAppOnForeground(mActivity);
		// Final copy so the deferred runnable can read the order.
		final Order temp = order; 
		// Only the move from sStatusPreOrderToBeReceived to sStatusPreOrderToPay is handled, and
		// only for orders this user sent.
		if(lastState == Order.sStatusPreOrderToBeReceived && curState == Order.sStatusPreOrderToPay){
			Runnable r = new Runnable(){
				@Override
				public void run() {
					// Only orders whose suid equals the current user id dismiss the dialog and
					// navigate.
					if(TextUtils.equals(UserInfo.getInstance().getUserId(), temp.getSuid())){
						if(newFlyingFragment!=null)
							newFlyingFragment.dismiss();
						IntentUtils.backToWelcome(mActivity,"extra_goto_first_order");
					}
				}
				
			};
			// Runs now if the app is in the foreground; otherwise onResume runs it on return.
			if(isForegrourd)
				r.run();
			else
				awakeRunnale = r;
		}
	}
	private Runnable awakeRunnale = null;
	@Override
	public void onActionFailed(int action, Order order) {
		// Only a failed pre-order send clears the loading state.
		if(action == IOrderListener.sActionPreOrderSend)
			showLoading(false);
	}
	@Override
	public void onPushOrderList(int type, Order[] orders) {
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The parent gets the key first. Only if it declines does an open time picker get closed
		// and the key consumed.
		boolean shouldConsume = super.onKeyDown(keyCode, event);
		if(!shouldConsume){
			//检查顺序，先处理完成时间选择器
			if(mCarryLitchiOrderTimePicker != null && mCarryLitchiOrderTimePicker.isShown()){
				mCarryLitchiOrderTimePicker.toggle();
				shouldConsume = true;
			}
		}
		return shouldConsume;
	}
}
