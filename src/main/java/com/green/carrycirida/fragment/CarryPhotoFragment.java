/*
 * Shows carry photos in a three-column staggered grid and, depending on the forWhat argument, only
 * reviews them, returns the photo paths to the caller, or uploads them for an order. initData
 * fills selectedPhotos from the arguments, and CarryPhotoAdapter works on that same list, so
 * additions and removals show after notifyDataSetChanged. The title bar's confirm button picks the
 * action, and the edit button, shown outside review mode, switches the adapter's edit mode.
 * Uploads go through PicUploadHelper, whose callback counts successes, sets RESULT_OK once any
 * photo is up, and then either finishes or cuts the list down to the failed photos for another
 * try.
 */
package com.green.carrycirida.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.green.carrycirida.PicUploadHelper;
import com.green.carrycirida.R;
import com.green.carrycirida.adapter.CarryPhotoAdapter;
import com.green.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CarryPhotoFragment extends BaseFragment {

    /**
     * Mode from the caller: sReview, sSetResult, or any other value, which the confirm button
     * treats as an upload. Defaults to sReview when the argument is absent.
     */
    int forWhat = 3;

    /**
     * Passed to the upload as 1 when true and 2 when false.
     */
    boolean isSend;

    String carryOrderId;

    /**
     * These values serve both as forWhat modes and as CarryPicItem types; in review mode "sphotos"
     * entries get sUploadHere and "rphotos" entries sSetResult.
     */
    public static final int sUploadHere = 1;
    public static final int sSetResult = 2;
    public static final int sReview = 3;

    RecyclerView recyclerView;

    ArrayList<CarryPicItem> selectedPhotos = new ArrayList<>();

    CarryPhotoAdapter photoAdapter;

    TextView mBtnEdit;

    /**
     * Toggled by the edit button; it chooses the button label and the adapter's mode.
     */
    private boolean isEdit = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_photo_list, null);

        // findView has to run first, since initData sets the layout manager and adapter on
        // recyclerView.
        findView();
        initData();
        return mRootView;
    }

    private void initData() {
        Bundle bundle = getArguments();

        // The fragment must be created with arguments; the bundle is read without a null check.
        forWhat = bundle.getInt("forWhat", sReview);
        // a recreated view reads the arguments again
        selectedPhotos.clear();
        isSend = bundle.getBoolean("isSend");
        carryOrderId = bundle.getString("key_feed_order");
        // Outside review mode a single "photos" array is read, and when it is missing or empty the
        // method returns without setting up the grid.
        if (forWhat != sReview) {
            String[] photos = bundle.getStringArray("photos");
            if (photos == null || photos.length == 0) {
                return;
            }
            for (String s : photos) {
                selectedPhotos.add(new CarryPicItem(s, sUploadHere));
            }

        } else {
            String[] sphotos = bundle.getStringArray("sphotos");
            String[] rphotos = bundle.getStringArray("rphotos");
            if (sphotos != null && sphotos.length != 0) {
                for (String s : sphotos) {
                    selectedPhotos.add(new CarryPicItem(s, sUploadHere));
                }
            }
            if (rphotos != null && rphotos.length != 0) {
                for (String s : rphotos) {
                    selectedPhotos.add(new CarryPicItem(s, sSetResult));
                }
            }
        }


        // Only review mode can get here with no photos, and then the activity closes instead of
        // showing an empty grid.
        if (selectedPhotos.isEmpty()) {
            mActivity.finish();
        } else {
            photoAdapter = new CarryPhotoAdapter(mActivity, selectedPhotos, this);
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
            recyclerView.setAdapter(photoAdapter);
            // Editing is offered only outside review mode; mBtnEdit is only assigned in
            // setTitleInfo.
            if (forWhat != sReview) {
                mBtnEdit.setVisibility(View.VISIBLE);
                mBtnEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isEdit = !isEdit;
                        setEditTitleText();
                        photoAdapter.setEditMode(isEdit);
                    }
                });
            }
        }
    }

    private void setEditTitleText() {
        if (isEdit) {
            mBtnEdit.setText(R.string.cancel);
        } else {
            mBtnEdit.setText(R.string.edit);
        }
    }

    private void findView() {
        recyclerView = (RecyclerView) mRootView.findViewById(R.id.photoviews);
    }

    @Override
    public void setTitleInfo(View titleRootView) {
        TextView textView = (TextView) titleRootView.findViewById(R.id.label_title);
        TextView textviewConfirm = (TextView) titleRootView.findViewById(R.id.btn_cancel);
        textviewConfirm.setText(R.string.confirm);
        textviewConfirm.setVisibility(View.VISIBLE);
        textviewConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (forWhat == sReview) {
                    mActivity.finish();
                } else if (forWhat == sSetResult) {

                    // Returns the path of each current photo in "SELECTED_PHOTOS" with RESULT_OK.
                    Intent data = new Intent();
                    ArrayList<String> pics = new ArrayList<>();
                    for (CarryPicItem i : selectedPhotos) {
                        pics.add(i.pic);
                    }
                    data.putStringArrayListExtra("SELECTED_PHOTOS", pics);
                    mActivity.setResult(Activity.RESULT_OK, data);
                    mActivity.finish();

                } else {
                    uploadPhotos();
                }
            }
        });
        textView.setText("照片列表");
        mBtnEdit = (TextView) titleRootView.findViewById(R.id.btn_edit);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 201 with RESULT_OK is handled; the returned paths are appended to the
        // shared list as sUploadHere items.
        if (requestCode == 201 && resultCode == Activity.RESULT_OK) {
            ArrayList<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
            if (photos != null && photos.size() != 0) {
                for (String s : photos) {
                    selectedPhotos.add(new CarryPicItem(s, sUploadHere));
                }
                photoAdapter.notifyDataSetChanged();
            }
        }
    }

    PicUploadHelper.PicUploadCallback mPicUploadCallback = new PicUploadHelper.PicUploadCallback() {

        @Override
        public void onUploadResult(int successNum, int failNum, String[] failPath) {
            // Adds up over retries, so a later failed attempt still leaves RESULT_OK once an
            // earlier one uploaded something; for example 2 successes and then a retry with 0 keep
            // the total at 2.
            mSuccessUploadNum += successNum;
            // Set before any finish, which hands the result to the caller.
            if (mSuccessUploadNum > 0) {
                mActivity.setResult(Activity.RESULT_OK);
            }
            hideProgressDialog();
            // Any failure keeps the screen open with the failure toast.
            if (failNum == 0) {
                ToastUtil.showMessage("上传成功啦");
                mActivity.finish();
            } else {
                ToastUtil.showMessage("上传失败啦，请重试");
                if (failPath != null) {
                    // keep only the photos that failed, so a retry uploads just those
                    List<String> failList = Arrays.asList(failPath);
                    // Walks backwards so remove(i) does not shift indices still to be checked; a
                    // null failPath leaves the whole list in place.
                    for (int i = selectedPhotos.size() - 1; i >= 0; i--) {
                        if (!failList.contains(selectedPhotos.get(i).pic)) {
                            selectedPhotos.remove(i);
                        }
                    }
                }
                photoAdapter.notifyDataSetChanged();
            }
        }
    };

    ProgressDialog mProgressDialog;

    /**
     * Photos uploaded over all attempts on this screen.
     */
    int mSuccessUploadNum;

    private void showProgressDialog() {
        // Built once and then reused; its cancel listener does nothing, so cancelling hides the
        // dialog without stopping the upload.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mProgressDialog.setMessage("正在上传，请稍等");
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                }
            });
        }
        mProgressDialog.show();
    }

    private void hideProgressDialog() {
        if (mProgressDialog != null) {
            // dismiss() keeps the dialog instance, so the next showProgressDialog reuses it.
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // The upload callback has already set the result, before back or finish could hand it on.
        if (mSuccessUploadNum > 0 && mActivity != null) {
            mActivity.setResult(Activity.RESULT_OK);
        }
    }

    /**
     * Sends every current path in one PicUploadHelper call with the order id and the isSend flag
     * mapped to 1 or 2; after a partial failure selectedPhotos holds only the failed paths, so
     * confirming again retries just those.
     */
    public void uploadPhotos() {
        showProgressDialog();
        PicUploadHelper helper = new PicUploadHelper(mActivity);
        helper.setPicUploadCallback(mPicUploadCallback);
        ArrayList<String> pics = new ArrayList<>();
        for (CarryPicItem s : selectedPhotos) {
            pics.add(s.pic);
        }
        helper.upload(pics, carryOrderId, isSend ? 1 : 2);
    }

    /**
     * Pairs a photo path with one of the mode constants as its type.
     */
    public static class CarryPicItem {
        public int type;
        public String pic;

        public CarryPicItem(String s, int t) {
            type = t;
            pic = s;
        }
    }
}
