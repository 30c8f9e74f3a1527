/*
 * Drives page 1028 in two modes. In upload mode a bundle names an order and local pictures. In
 * review mode it lists server URLs for the sender and receiver sides. Success is checked through
 * the page result and the backend picture count. Failure is checked through the backend's attempt
 * counter, a retry toast and a page that stays open.
 */
package com.green.carrycirida.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.green.carrycirida.AppTest;
import com.green.carrycirida.CommonFragmentActivity;
import com.green.carrycirida.R;
import com.green.carrycirida.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


import me.iwf.photopicker.PhotoPagerActivity;

@RunWith(RobolectricTestRunner.class)
public class OrderPhotosTest extends AppTest {

    @Test
    public void photosAreUploadedForTheOrderThenReviewedWithBothSides() throws Exception {
        TestSupport.signIn(standIn, "13900000081");
        String orderId = TestSupport.publish("带一双鞋", "289", "131");
        Bundle upload = new Bundle();
        upload.putInt("forWhat", 1);
        upload.putBoolean("isSend", true);
        upload.putString("key_feed_order", orderId);
        upload.putStringArray("photos", new String[]{TestSupport.picture("a.png"), TestSupport.picture("b.png"), TestSupport.picture("c.png"), TestSupport.picture("d.png")});
        CommonFragmentActivity page = TestSupport.openPage(1028, upload);
        // The btn_cancel click starts the upload. Once the page finishes, the backend holds all
        // four pictures.
        page.findViewById(R.id.btn_cancel).performClick();
        TestSupport.waitFor(page::isFinishing);
        assertEquals("上传成功啦", ShadowToast.getTextOfLatestToast());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals(4, standIn.backend.pictureCount(orderId, 1));

        Bundle review = new Bundle();
        // One sender URL and one receiver URL give two cells, and review mode adds no cell for
        // picking more.
        review.putStringArray("sphotos", new String[]{"http://upload.server.example/pic/1.png"});
        review.putStringArray("rphotos", new String[]{"http://upload.server.example/pic/2.png"});
        CommonFragmentActivity reviewPage = TestSupport.openPage(1028, review);
        RecyclerView grid = (RecyclerView) reviewPage.findViewById(R.id.photoviews);
        assertEquals("no add cell for photos on the server", 2, grid.getAdapter().getItemCount());
        // Child views exist only after layout, so the grid is polled until both cells are bound.
        TestSupport.waitFor(() -> grid.getChildCount() == 2);
        // The first cell comes from sphotos and shows the send flag.
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.v_send_flag).getVisibility());
        grid.getChildAt(1).findViewById(R.id.iv_photo).performClick();
        Intent viewer = shadowOf(reviewPage).getNextStartedActivity();
        assertEquals(PhotoPagerActivity.class.getName(), viewer.getComponent().getClassName());
        // Tapping the second cell opens the pager at index 1, that photo's position across both
        // lists.
        assertEquals(1, viewer.getIntExtra("current_item", -1));
    }

    @Test
    public void failedUploadsAreTriedFourTimesEachThenReported() throws Exception {
        TestSupport.signIn(standIn, "13900000082");
        Bundle upload = new Bundle();
        upload.putInt("forWhat", 1);
        upload.putBoolean("isSend", true);
        // No order is published under this id, so every upload fails.
        upload.putString("key_feed_order", "CO-unknown");
        // one more than the three in flight, so a failed upload hands its slot on
        upload.putStringArray("photos", new String[]{TestSupport.picture("a.png"), TestSupport.picture("b.png"), TestSupport.picture("c.png"), TestSupport.picture("d.png")});
        // The counter is read first so that only this page's attempts are counted.
        int before = standIn.backend.uploadAttempts();
        CommonFragmentActivity page = TestSupport.openPage(1028, upload);
        page.findViewById(R.id.btn_cancel).performClick();
        TestSupport.waitFor(() -> "上传失败啦，请重试".equals(ShadowToast.getTextOfLatestToast()));
        // Four photos, each tried four times, give 4 × 4 = 16 attempts before the failure toast.
        assertEquals(16, standIn.backend.uploadAttempts() - before);
        assertTrue(!page.isFinishing());
    }
}
