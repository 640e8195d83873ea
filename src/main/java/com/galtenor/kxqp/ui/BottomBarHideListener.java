/*
 * Listens to the bottom bar's slide-out: the top bar is hidden as the animation starts, and the
 * bottom bar is set to GONE only when it ends, so it stays visible while it slides.
 */
package com.galtenor.kxqp.ui;

import android.view.View;
import android.view.animation.Animation;

final class BottomBarHideListener implements Animation.AnimationListener {
    final BottomBarToggleListener parent;

    BottomBarHideListener(BottomBarToggleListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onAnimationEnd(Animation anim) {
        this.parent.activity.bottomBar.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationRepeat(Animation anim) {
    }

    @Override
    public final void onAnimationStart(Animation anim) {
        this.parent.activity.topBar.setVisibility(View.GONE);
    }
}
