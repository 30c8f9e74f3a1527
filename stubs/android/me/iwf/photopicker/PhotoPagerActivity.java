/*
 * Stand-in for the PhotoPicker library (me.iwf.photopicker), which no registry serves: shows the
 * "photos" full screen, one a page, starting at "current_item". Not the library's code.
 */
package me.iwf.photopicker;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.green.photopicker.R;

import java.util.ArrayList;

/**
 * Shows nothing when the "photos" extra is missing, since getCount then gives zero. Each page is
 * inflated for its position, loaded through Glide, and removed when the pager destroys it.
 */
public class PhotoPagerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_pager);
        final ArrayList<String> photos = getIntent().getStringArrayListExtra("photos");
        ViewPager pager = (ViewPager) findViewById(R.id.vp_photos);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photos == null ? 0 : photos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = LayoutInflater.from(container.getContext()).inflate(R.layout.item_pager, container, false);
                ImageView image = (ImageView) page.findViewById(R.id.iv_pager);
                Glide.with(PhotoPagerActivity.this).load(photos.get(position)).into(image);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(getIntent().getIntExtra("current_item", 0));
    }
}
