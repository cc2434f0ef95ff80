/*
 * A dialog anchored to the top of the screen that shows JavaScript error text in red inside a
 * scrollable area, with a close button below. initView must run before show, because onCreate sets
 * errorView as the content and appendError writes into it. Opening slides the panel down from
 * above over 350 ms, and closing slides it back up over 150 ms. The closing flag makes back-key
 * presses do nothing while either animation runs.
 */
package com.uzmap.pkg.wifidebug;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evdavex.core.layout.LayoutUtils;
import com.evdavex.common.util.StringUtil;
import com.evdavex.util.view.TextStyler;
import com.uzmap.pkg.extension.util.SdkVersion;
import com.uzmap.pkg.uzcore.UZCoreUtil;

public class ErrorDialog extends Dialog {

    /**
     * Used for the title bar and for the close button's normal state; pressedColor is the button's
     * pressed state.
     */
    private int titleBackground = 0xFFF1F1F1;
    private int pressedColor = 0xFFE6E6E6;

    private ErrorView errorView;
    /**
     * True while the slide-in or slide-out runs; onKeyUp ignores back presses during that time.
     */
    private boolean closing;

    public ErrorDialog(Context context) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window win = getWindow();
        // A transparent window background and no dimming leave only the panel visible over the
        // app.
        win.setBackgroundDrawableResource(android.R.color.transparent);
        win.setGravity(Gravity.TOP | Gravity.LEFT | Gravity.RIGHT);
        // setDimAmount is called only from API 14 up, while FLAG_DIM_BEHIND is cleared on every
        // level.
        if (SdkVersion.level >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            win.setDimAmount(0);
        }
        win.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Touches outside do not close the dialog; only the close button or the back key do.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gives the sliding view a hardware layer for its animations.
        com.uzmap.pkg.uzcore.external.ViewUtils.setLayerType(errorView, View.LAYER_TYPE_HARDWARE);
        // Full width with wrap-content height, so with top gravity the panel sits against the top
        // of the screen.
        setContentView(errorView, LayoutUtils.createParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void initView(Context context, String error) {
        errorView = new ErrorView(context);
        errorView.appendText(error);
    }

    public void appendError(String error) {
        // Null or empty text is skipped, so no blank line is added.
        if (StringUtil.isEmpty(error)) {
            return;
        }
        errorView.appendText(error);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key-down stops Dialog from closing without the animation; the close
        // is handled on key-up.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A back press during an animation is swallowed.
            if (closing) {
                return true;
            }
            dismissWithAnimation();
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void show() {
        super.show();
        // Without initView the dialog still shows, but with no animation, and closing stays false.
        if (errorView == null) {
            return;
        }
        closing = true;
        // Moves on the vertical axis from one parent height above its place (-1) down to its place
        // (0).
        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, -1, Animation.RELATIVE_TO_PARENT, 0);
        anim.setAnimationListener(new com.uzmap.pkg.uzcore.external.AnimationFinishListener() {
            @Override
            public void onFinished() {
                closing = false;
            }
        });
        anim.setDuration(350);
        errorView.startAnimation(anim);
    }

    public void dismissWithAnimation() {
        closing = true;
        // The reverse of show: moves from 0 to -1 parent height, ending above the screen.
        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, -1);
        anim.setAnimationListener(new com.uzmap.pkg.uzcore.external.AnimationFinishListener() {
            @Override
            public void onFinished() {
                // The actual dismiss waits until the slide-out ends, then closing is reset.
                ErrorDialog.super.dismiss();
                closing = false;
            }
        });
        anim.setDuration(150);
        anim.setInterpolator(new DecelerateInterpolator());
        errorView.startAnimation(anim);
    }

    /**
     * Each gradient gets four equal colors, so both backgrounds are solid fills.
     */
    protected StateListDrawable createButtonBackground() {
        final int[] colorsBg = new int[]{
                titleBackground,
                titleBackground,
                titleBackground,
                titleBackground};
        final int[] colorsPressedBg = new int[]{
                pressedColor,
                pressedColor,
                pressedColor,
                pressedColor};
        GradientDrawable normalBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colorsBg);
        GradientDrawable pressedBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colorsPressedBg);
        StateListDrawable background = new StateListDrawable();
        // The pressed state is added first because StateListDrawable uses the first matching
        // entry, and the empty state set matches any state.
        background.addState(new int[]{android.R.attr.state_pressed}, pressedBackground);
        background.addState(new int[]{}, normalBackground);
        return background;
    }

    private class ErrorView extends RelativeLayout {

        public TextView titleView;
        public TextView messageView;
        public TextView closeButton;

        public ScrollView scrollView;

        public ErrorView(Context context) {
            super(context);
            setLayoutParams(LayoutUtils.createParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            buildLayout(context);
        }

        public void appendText(String text) {
            // Each call adds its text plus a newline to the end. Example: existing text A plus
            // newline, then B, gives A, newline, B, newline.
            String old = messageView.getText().toString();
            String str = old + text;
            str += "\n";
            messageView.setText(str);
            // The scroll is posted so it runs after the new text is laid out, keeping the newest
            // error in view.
            post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }

        private void buildLayout(Context context) {
            // A vertical column pinned to the top, holding the title, a 200 dp scroll area, the
            // close button, and then a divider.
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(0xFFFFFFFF);
            RelativeLayout.LayoutParams lp = LayoutUtils.createRelativeParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            root.setLayoutParams(lp);
            addView(root);

            titleView = new TextView(context);
            TextStyler.setTextSize(titleView, 18f);
            int titlePadding = UZCoreUtil.dipToPix(5);
            titleView.setPadding(titlePadding, titlePadding, titlePadding, titlePadding);
            titleView.setText("Javascript Error");
            titleView.setTextColor(0xFF000000);
            titleView.setBackgroundColor(titleBackground);
            titleView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams titleContainerLp = LayoutUtils.createLinearParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            titleView.setLayoutParams(titleContainerLp);
            root.addView(titleView);

            scrollView = new ScrollView(context);
            // A fixed height of 200 dp; longer text scrolls.
            LinearLayout.LayoutParams scrollParams = LayoutUtils.createLinearParams(LinearLayout.LayoutParams.MATCH_PARENT, UZCoreUtil.dipToPix(200));
            scrollView.setLayoutParams(scrollParams);
            messageView = new TextView(context);
            TextStyler.setTextSize(messageView, 15f);
            int contentPadding = UZCoreUtil.dipToPix(10);
            messageView.setPadding(contentPadding, contentPadding, contentPadding, contentPadding);
            messageView.setTextColor(0xFFFF0000);
            scrollView.addView(messageView);
            root.addView(scrollView);

            closeButton = new TextView(context);
            TextStyler.setTextSize(closeButton, 18f);
            closeButton.setText("\u5173\u95ed");
            int padding = UZCoreUtil.dipToPix(10);
            closeButton.setPadding(padding, padding, padding, padding);
            closeButton.setGravity(Gravity.CENTER);
            closeButton.setTextColor(0xFF0000FF);
            LinearLayout.LayoutParams buttonLayoutParams = LayoutUtils.createLinearParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            closeButton.setLayoutParams(buttonLayoutParams);
            // The normal color matches the title bar, and the pressed look uses pressedColor.
            closeButton.setBackgroundDrawable(createButtonBackground());
            root.addView(closeButton);
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissWithAnimation();
                }
            });

            ImageView divider = new ImageView(context);
            divider.setBackgroundColor(0xFFCCCCCC);
            // The height of 2 is passed as raw pixels, not converted from dp like the other sizes.
            LinearLayout.LayoutParams dividerParams = LayoutUtils.createLinearParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
            divider.setLayoutParams(dividerParams);
            root.addView(divider);
        }
    }

}
