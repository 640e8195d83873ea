/*
 * Consumes the Back key by returning true, so a dialog that uses this listener is not dismissed
 * with Back; every other key returns false and is handled normally.
 */
package com.galtenor.kxqp.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener {
    final HelloActivity activity;

    BackKeyListener(HelloActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
            default:
                return false;
        }
    }
}
