/*
 * Listens to the bottom bar's slide-in started by BottomBarToggleListener; the bar is already
 * VISIBLE during the animation, and the top bar is shown only once it ends.
 */
package com.galtenor.kxqp.ui;

import android.view.View;
import android.view.animation.Animation;

final class BottomBarShowListener implements Animation.AnimationListener {
    final BottomBarToggleListener parent;

    BottomBarShowListener(BottomBarToggleListener parent) {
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
