/*
 * Shows a PickerPanel as a full-width, bottom-anchored dialog with a transparent background and
 * 0.4 dim. The panel slides up from below once the dialog shows and slides down before it closes.
 * dismiss only starts the exit animation; the real dismissal runs when that animation ends.
 * Neither back nor outside touches close it, and releasing back is handed to the panel.
 */
package com.dorrobex.a.i.a.u.picker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

public class PickerDialog extends Dialog implements DialogInterface.OnShowListener {

    private PickerPanel contentView;

    public PickerDialog(Context context) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        setOnShowListener(this);
        Window w = getWindow();
        w.setBackgroundDrawableResource(android.R.color.transparent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            w.setDimAmount(0.4f);
        }
    }

    @Override
    public void setContentView(View v) {
        super.setContentView(v);
        // The view must be a PickerPanel, or the cast throws; the window height then follows the
        // panel's getPanelHeight.
        this.contentView = (PickerPanel) v;
        this.updateLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back press so the dialog is not cancelled; onKeyUp hands it to the panel
        // instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.contentView.onBack();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true; // 阻止触摸事件穿透
    }

    /**
     * Needs contentView set, since it reads the panel height.
     */
    public void updateLayout() {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = this.contentView.getPanelHeight();
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
        }
    }

    private Animation createEnterAnimation() {
        // Moves the panel from one parent height below up to its resting place over 350 ms.
        TranslateAnimation enterAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1,
                Animation.RELATIVE_TO_PARENT, 0);
        enterAnim.setAnimationListener(new AnimationEndListener() {
            public void onFinish() {
            }
        });
        enterAnim.setDuration(350);
        return enterAnim;
    }

    private Animation createExitAnimation() {
        // Moves the panel down by one parent height over 200 ms, then calls the superclass
        // dismiss; calling this class's dismiss there would only restart the animation.
        TranslateAnimation exitAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 1);
        exitAnim.setAnimationListener(new AnimationEndListener() {
            public void onFinish() {
                PickerDialog.super.dismiss();
            }
        });
        exitAnim.setDuration(200);
        exitAnim.setInterpolator(new DecelerateInterpolator());
        return exitAnim;
    }

    /**
     * Adapter that forwards only the animation end to onFinish.
     */
    abstract class AnimationEndListener implements Animation.AnimationListener {
        public final void onAnimationStart(Animation animation) {

        }

        public final void onAnimationRepeat(Animation animation) {

        }

        public final void onAnimationEnd(Animation animation) {
            this.onFinish();
        }

        public abstract void onFinish();
    }

    public void onShow(DialogInterface dialogInterface) {
        // Posted to the panel's message queue rather than started inside the show callback.
        this.contentView.post(new Runnable() {
            public void run() {
                contentView.startAnimation(createEnterAnimation());
            }
        });
    }

    @Override
    public void dismiss() {
        // Needs contentView set; the window closes only from the exit animation's end listener.
        this.contentView.post(new Runnable() {
            public void run() {
                contentView.startAnimation(createExitAnimation());
            }
        });
    }
}
