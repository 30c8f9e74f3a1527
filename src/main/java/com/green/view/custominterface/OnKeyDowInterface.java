/*
 * Declares one key-press callback taking a key code and KeyEvent.
 */
package com.green.view.custominterface;

import android.view.KeyEvent;

public interface OnKeyDowInterface {
	boolean onKeyDown(int keyCode, KeyEvent event);
}
