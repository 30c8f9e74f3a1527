/*
 * Uploads a batch of pictures for one order, with at most three requests in flight. upload queues
 * one UploadPicTask per path and starts the first three on a fixed pool of three threads. Each
 * task compresses its image, posts it as a multipart request through a Volley queue, and on
 * success or final failure starts the next queued task. A failed request is retried by the same
 * task. Once successes plus final failures reach the batch size, the registered callback gets the
 * counts and the failed paths; every task of a batch shares the counters, queue and order id.
 */
package com.green.carrycirida;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.green.utils.LogUtil;
import com.green.utils.PictureUtils;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.green.volley.request.MultipartRequest;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;

public class PicUploadHelper {
    public PicUploadHelper(Context context) {
    }

    Context mContext;

    /**
     * Reports a finished batch. failPaths is null when fail is 0; otherwise it holds one path per
     * failed task.
     */
    public interface PicUploadCallback {
        public void onUploadResult(int success, int fail, String[] failPaths);
    }

    /**
     * Must be set before upload, since the completion check calls it without a null check.
     */
    public void setPicUploadCallback(PicUploadCallback cb) {
        mPicUploadCallback = cb;
    }

    PicUploadCallback mPicUploadCallback;
    /**
     * Tasks not yet started; finishing tasks take from it to keep the pool busy.
     */
    LinkedBlockingDeque<UploadPicTask> uploadTasks = new LinkedBlockingDeque<PicUploadHelper.UploadPicTask>();
    /**
     * Tasks that used up their retries, in the order they gave up.
     */
    List<UploadPicTask> failTasks = new ArrayList<PicUploadHelper.UploadPicTask>();
    /**
     * Batch size, compared with successNum plus the failTasks size to detect completion.
     */
    int totalNum;
    int successNum = 0;
    private String orderId;
    RequestQueue queue = Volley.newRequestQueue(CarryLitchiApplication.getInstance());
    private Executor mCartoonThreadPool = Executors.newFixedThreadPool(3);
    
    public void upload(List<String> paths, String orderId, int photoType) {
        if (null != paths) {
            // Every task reads this shared order id when it builds its request, so all pictures of
            // the batch are tagged with it.
            this.orderId = orderId;
            totalNum = paths.size();
            for (int i = 0; i < paths.size(); i++) {
                uploadTasks.add(new UploadPicTask(paths.get(i), photoType));
            }
            // Starts at most three tasks; with two paths only two start and the queue is then
            // empty. A task with an empty path that is taken here is not run.
            for (int i = 0; i < 3 && uploadTasks.size() != 0; i++) {
                try {
                    UploadPicTask upTask = uploadTasks.take();
                    if (!TextUtils.isEmpty(upTask.uploadPath)) {
                        mCartoonThreadPool.execute(upTask);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public class UploadPicTask implements Runnable {

        String uploadPath;
        /**
         * Counts failed attempts of this task; the fourth failure ends it.
         */
        int retryTime = 0;
        /**
         * Decoded once and kept across retries, so a retry does not decode the file again. It is
         * recycled after a success or a final failure.
         */
        Bitmap bmpCompressed = null;
        int type;

        public UploadPicTask(String upPath, int photoType) {
            uploadPath = upPath;
            type = photoType;
        }

        public boolean canUpload() {
            // With the limit of 4 a task makes at most four attempts. Failures 1 to 3 leave
            // retryTime below 4 and the task runs again; the fourth sets it to 4 and the task is
            // marked failed.
            return retryTime < 4;
        }

        @Override
        public void run() {
            try {
                upload(uploadPath, type);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        public synchronized void checkCallback() {
            int failNum = failTasks.size();
            // Example: five paths, where four succeed and one gives up after four tries. The last
            // outcome brings 4 + 1 to 5, and the callback receives 4, 1 and a one-element array
            // holding that path.
            if (successNum + failTasks.size() == totalNum) {
                String[] failPaths = null;
                if (failNum > 0) {
                    failPaths = new String[failTasks.size()];
                    for (int i = 0; i < failNum; i++) {
                        failPaths[i] = failTasks.get(i).uploadPath;
                    }
                }
                mPicUploadCallback.onUploadResult(successNum, failNum, failPaths);
            }
        }

        public void upload(String path, int type) throws UnsupportedEncodingException {

            // Volley 上传文件
            String url = "http://upload.server.example/carryOrder/uploadPic.htm";

            Response.Listener<String> listener = new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    LogUtil.d("uploadpic", "response is :" + response);
                    successNum++;
                    if (bmpCompressed != null && !bmpCompressed.isRecycled()) {
                        bmpCompressed.recycle();
                        bmpCompressed = null;
                    }
                    // Each finished task hands its slot to the next queued one, which keeps three
                    // uploads in flight. The completion check runs only once the queue has
                    // drained.
                    if (uploadTasks.size() > 0) {
                        try {
                            UploadPicTask upTask = uploadTasks.take();
                            mCartoonThreadPool.execute(upTask);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        checkCallback();
                    }
                }

            };
            Response.ErrorListener errlistener = new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtil.d("uploadpic", "error code is "
                            + (error.networkResponse != null ? error.networkResponse.statusCode : -1));
                    retryTime++;
                    if (canUpload()) {
                        // The same task is resubmitted to the pool, so it keeps its slot and its
                        // compressed bitmap.
                        mCartoonThreadPool.execute(UploadPicTask.this);
                    } else {
                        if (bmpCompressed != null && !bmpCompressed.isRecycled()) {
                            bmpCompressed.recycle();
                            bmpCompressed = null;
                        }
                        failTasks.add(UploadPicTask.this);
                        // The freed slot goes to the next queued task, as after a success.
                        if (uploadTasks.size() > 0) {
                            try {
                                mCartoonThreadPool.execute(uploadTasks.take());
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            checkCallback();
                        }
                    }
                }

            };

            MultipartRequest smpReq = new MultipartRequest(url, listener, errlistener);

            MultipartEntity multi = smpReq.getMultiPartEntity();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            if (bmpCompressed == null) {
                // Decoded only when no earlier attempt left a bitmap.
                bmpCompressed = PictureUtils.getSmallBitmap(path);
            }
            LogUtil.d("uploadpic", "bitmap size is " + bmpCompressed.getByteCount());
            // PNG is lossless, so the quality value 100 does not change the output.
            bmpCompressed.compress(Bitmap.CompressFormat.PNG, 100, bos);
            byte[] data = bos.toByteArray();
            // The multipart file name is the last path segment of the source file, not a generated
            // name.
            String tmpFilename = new File(path).getName();
            ByteArrayBody cbb1 = new ByteArrayBody(data, tmpFilename);
            multi.addPart("pictureFile", cbb1);
            // dateStr is the current time in milliseconds when the request is built, so each retry
            // sends a new value.
            StringBody sbody1 = new StringBody(System.currentTimeMillis() + "");
            multi.addPart("dateStr", sbody1);
            StringBody sbody2 = new StringBody(orderId);
            multi.addPart("carryOrderId", sbody2);
            StringBody sbody3 = new StringBody(String.valueOf(type));
            multi.addPart("type", sbody3);
            // The request runs on Volley's queue. Its listener or error listener then decides
            // whether this task retries or the next queued one starts.
            queue.add(smpReq);
        }
    }

}
