package com.green.carrycirida;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Hosts one fragment in the container of its layout, under the shared title bar. The fragment is
 * added with a plain commit, so it builds its views after the subclass has set up the title bar.
 */
public abstract class BaseNetFragmentActivity extends StatActivity {
    protected Fragment mFrag;

    public abstract Fragment createFragment();

    public abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Every layout returned by getLayoutId must contain btn_back, or this line throws.
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // On a fresh start the fragment is created and added. After recreation the saved one is
        // looked up, because adding again would put a second copy in the container.
        if (savedInstanceState == null) {
            mFrag = createFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.sfragment, mFrag).commit();
        } else {
            // the fragment manager has restored the page
            mFrag = getSupportFragmentManager().findFragmentById(R.id.sfragment);
        }
    }
}
