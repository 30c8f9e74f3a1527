/*
 * An empty abstract base that adds nothing to the support FragmentActivity it extends.
 */
package com.green.carrycirida;

import android.support.v4.app.FragmentActivity;

public abstract class StatActivity extends FragmentActivity {

}
