package com.green.carrycirida.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.green.carrycirida.AppTest;
import com.green.carrycirida.CommonFragmentActivity;
import com.green.carrycirida.R;
import com.green.carrycirida.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import me.iwf.photopicker.PhotoPagerActivity;

@RunWith(RobolectricTestRunner.class)
public class OrderPhotosTest extends AppTest {

    private static String picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private CommonFragmentActivity open(Bundle args) {
        CommonFragmentActivity.startPageIntent(Robolectric.buildActivity(Activity.class).setup().get(), 1028, args);
        return TestSupport.startNext(CommonFragmentActivity.class);
    }

    @Test
    public void photosAreUploadedForTheOrderThenReviewedWithBothSides() throws Exception {
        TestSupport.signIn(standIn, "13900000081");
        String orderId = TestSupport.publish("带一双鞋", "289", "131");
        Bundle upload = new Bundle();
        upload.putInt("forWhat", 1);
        upload.putBoolean("isSend", true);
        upload.putString("key_feed_order", orderId);
        upload.putStringArray("photos", new String[]{picture("a.png"), picture("b.png"), picture("c.png"), picture("d.png")});
        CommonFragmentActivity page = open(upload);
        page.findViewById(R.id.btn_cancel).performClick();
        TestSupport.waitFor(page::isFinishing);
        assertEquals("上传成功啦", ShadowToast.getTextOfLatestToast());
        assertEquals(4, standIn.backend.pictureCount(orderId, 1));

        Bundle review = new Bundle();
        review.putStringArray("sphotos", new String[]{"http://upload.server.example/pic/1.png"});
        review.putStringArray("rphotos", new String[]{"http://upload.server.example/pic/2.png"});
        CommonFragmentActivity reviewPage = open(review);
        RecyclerView grid = (RecyclerView) reviewPage.findViewById(R.id.photoviews);
        assertEquals("no add cell for photos on the server", 2, grid.getAdapter().getItemCount());
        TestSupport.waitFor(() -> grid.getChildCount() == 2);
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.v_send_flag).getVisibility());
        grid.getChildAt(1).findViewById(R.id.iv_photo).performClick();
        Intent viewer = shadowOf(reviewPage).getNextStartedActivity();
        assertEquals(PhotoPagerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("current_item", -1));
    }

    @Test
    public void aFailedUploadIsTriedFourTimesThenReported() throws Exception {
        TestSupport.signIn(standIn, "13900000082");
        Bundle upload = new Bundle();
        upload.putInt("forWhat", 1);
        upload.putBoolean("isSend", true);
        upload.putString("key_feed_order", "CO-unknown");
        upload.putStringArray("photos", new String[]{picture("a.png")});
        int before = standIn.backend.uploadAttempts();
        CommonFragmentActivity page = open(upload);
        page.findViewById(R.id.btn_cancel).performClick();
        TestSupport.waitFor(() -> "上传失败啦，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4, standIn.backend.uploadAttempts() - before);
        assertTrue(!page.isFinishing());
    }
}
