/*
 * Listens to the bottom bar's slide-in started by AddGameReceiver; when the animation ends it
 * makes the activity's top bar visible, and start and repeat do nothing.
 */
package com.galtenor.kxqp.ui;

import android.view.View;
import android.view.animation.Animation;

final class AddGameShowListener implements Animation.AnimationListener {
    final AddGameReceiver parent;

    AddGameShowListener(AddGameReceiver parent) {
        this.parent = parent;
    }

    @Override
    public final void onAnimationEnd(Animation anim) {
        this.parent.activity.topBar.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onAnimationRepeat(Animation anim) {
    }

    @Override
    public final void onAnimationStart(Animation anim) {
    }
}
