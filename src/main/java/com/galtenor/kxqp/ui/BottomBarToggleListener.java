/*
 * On any checked-state change, decides whether the bottom bar should show and animates it in or
 * out with the bottom_ok_in or bottom_ok_out resource. The new checked value is ignored; the
 * decision rests only on the activity's selectedPackages and pendingCount.
 */
package com.galtenor.kxqp.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;

final class BottomBarToggleListener implements CompoundButton.OnCheckedChangeListener {
    final HelloActivity activity;

    BottomBarToggleListener(HelloActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The bar is wanted while any package is selected or pendingCount is positive; with an
        // empty selection and pendingCount 0 it should be GONE.
        int bottomVisibility = (activity.selectedPackages.size() <= 0 && activity.pendingCount <= 0) ? View.GONE : View.VISIBLE;
        int visibility = activity.bottomBar.getVisibility();
        // When the wanted and current states already match, nothing runs, so repeated changes do
        // not restart an animation.
        if (bottomVisibility == View.VISIBLE && visibility == View.GONE) {
            activity.bottomBar.setVisibility(View.VISIBLE);
            int resid = activity.getResources().getIdentifier("bottom_ok_in", "anim", activity.appContext.getPackageName());
            Animation anim = AnimationUtils.loadAnimation(activity.appContext, resid);
            anim.setAnimationListener(new BottomBarShowListener(this));
            activity.bottomBar.startAnimation(anim);
        } else if (visibility == View.VISIBLE && bottomVisibility == View.GONE) {
            // The bar stays VISIBLE while sliding out; BottomBarHideListener sets it to GONE at
            // the end.
            int resid = activity.getResources().getIdentifier("bottom_ok_out", "anim", activity.appContext.getPackageName());
            Animation anim = AnimationUtils.loadAnimation(activity.appContext, resid);
            anim.setAnimationListener(new BottomBarHideListener(this));
            activity.bottomBar.startAnimation(anim);
        }
    }
}
