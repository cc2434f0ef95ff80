/*
 * Builds a modal dialog with an optional title, a scrollable message or a text input box, and a
 * bottom row of up to three buttons. Builder only records settings. build() creates the dialog and
 * a DialogLayout whose views are all made up front, then hides or fills each part depending on
 * which texts are non-null, and stores the layout so getInput() can read the box later. Each
 * button click dismisses the dialog first and then reports to its listener with the matching
 * BUTTON_* constant. The static helpers make pressed-state backgrounds whose bottom corners are
 * rounded to fit each button's place in the row.
 */
package com.evdavex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorrobex.engine.util.DensityUtils;
import com.evdavex.util.view.TextStyler;

/**
 * 提示框(确认, 取消, 输入)
 */
public class ConfirmDialog extends Dialog {
    /**
     * Set by Builder.build() right after setContentView. The constructor is private, so every
     * dialog reaches callers with this already assigned, and getInput() relies on that.
     */
    private DialogLayout contentLayout;

    private ConfirmDialog(Context context) {
        // Uses the platform light dialog theme and removes the window title, so the layout's own
        // title view is the only heading.
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog);
        // A window feature must be requested before any content is set. That holds here because
        // build() calls setContentView only after construction.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //点击屏外不关闭
        setCanceledOnTouchOutside(false);
    }

    //--------Builder---------------------------------------------------------------------------------------------

    public static class Builder {
        /**
         * Text fields stay null until their setter is called, and build() treats a null text as
         * "hide that part".
         */
        private Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private String neutralText;
        /**
         * When non-null at build time, it replaces the message and input views in the content area
         * through setContent.
         */
        private View contentView;
        //Title 居中显示
        private int gravity = Gravity.CENTER;
        //Message 左对齐显示
        private int messageGravity = Gravity.LEFT;
        //是否可取消(返回键)
        private boolean cancelable = true;

        private OnClickListener positiveListener;
        private OnClickListener negativeListener;
        private OnClickListener neutralListener;

        /**
         * Public, so callers may also assign it directly. It reaches the confirm button only when
         * a positive text is set.
         */
        public int confirmColor = 0xFF576B95;
        /**
         * Applied to the cancel button only when a negative text is set.
         */
        public int cancelColor = 0xFF000000;

        //是否输入模式
        public boolean inputMode;
        /**
         * Passed to the input box even when inputMode is false, where it then sits on a hidden
         * view.
         */
        public String inputHint;

        public Builder(Context context) {
            // Kept for build(), which uses it to create the dialog and every view in the layout.
            this.context = context;
        }

        /**
         * 是否可取消(返回键)
         */
        public Builder setCancelable(boolean cancelable) {
            // Applied through Dialog.setCancelable in build(). Passing false stops the back key
            // from closing the dialog.
            this.cancelable = cancelable;
            return this;
        }

        //--------Title--------------------------------------------------------------------------------------

        /**
         * 标题
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        //--------Message--------------------------------------------------------------------------------------

        /**
         * 左对齐内容消息
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        //--------Button--------------------------------------------------------------------------------------

        /**
         * 按钮文字
         */
        public Builder setPositiveButton(String positiveText, OnClickListener positiveListener) {
            // A null text hides the confirm button. A null listener keeps the button, but a click
            // on it then only dismisses the dialog.
            this.positiveText = positiveText;
            this.positiveListener = positiveListener;
            return this;
        }

        /**
         * Default: 0xFF576B95
         */
        public Builder setConfirmColor(int confirmColor) {
            this.confirmColor = confirmColor;
            return this;
        }

        /**
         * 中间按钮
         */
        public Builder setNeutralButton(String neutralText, OnClickListener neutralListener) {
            // The neutral button appears only when the neutral, positive and negative texts are
            // all non-null. Otherwise it and the divider on its left are hidden.
            this.neutralText = neutralText;
            this.neutralListener = neutralListener;
            return this;
        }

        //--------Input-----------------------------------------------------------------------------------------

        /**
         * 输入模式
         *
         * @param hint EditText输入提示
         */
        public Builder setInput(boolean enabled, String hint) {
            // Only recorded here. The layout switches between message and input box in build()
            // through setInputMode.
            inputMode = enabled;
            inputHint = hint;
            return this;
        }

        //--------Button  Cancale------------------------------------------------------------------------------------

        /**
         * 取消按钮
         */
        public Builder setNegativeButton(String negativeText, OnClickListener negativeListener) {
            // A null text hides the cancel button, and the confirm button then gets both bottom
            // corners rounded.
            this.negativeText = negativeText;
            this.negativeListener = negativeListener;
            return this;
        }

        /**
         * Default: 黑色(HTML:Black)
         */
        public Builder setCancelColor(int cancelColor) {
            this.cancelColor = cancelColor;
            return this;
        }

        public final ConfirmDialog build() {
            // The dialog is created before the layout so the click listeners below can capture it
            // and dismiss it.
            ConfirmDialog dialog = new ConfirmDialog(context);
            dialog.setCancelable(cancelable);
            DialogLayout layout = new DialogLayout(context);
            // With no title the view is hidden. Otherwise its default text from buildViews is
            // replaced and drawn with fake bold.
            if (title == null) {
                layout.titleView.setVisibility(View.GONE);
            } else {
                layout.titleView.setText(title);
                layout.titleView.getPaint().setFakeBoldText(true);
                layout.titleView.setGravity(gravity);
            }
            // All three texts are required. With neutral text but no negative text, the neutral
            // button is still hidden.
            if (neutralText != null && positiveText != null && negativeText != null) {
                layout.neutralButton.setText(neutralText);
                layout.neutralButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismiss is called before the listener. Dismissing does not touch
                        // contentLayout, so getInput() still reads the typed text inside the
                        // listener.
                        dialog.dismiss();
                        if (neutralListener != null) {
                            // BUTTON_NEUTRAL, like the other two constants, is inherited from
                            // DialogInterface through Dialog.
                            neutralListener.onClick(dialog, BUTTON_NEUTRAL);
                        }
                    }
                });
            } else {
                layout.neutralButton.setVisibility(View.GONE);
                layout.firstDivider.setVisibility(View.GONE);
            }
            if (positiveText != null) {
                layout.confirmButton.setText(positiveText);
                layout.confirmButton.setTextColor(confirmColor);
                layout.confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (positiveListener != null) {
                            positiveListener.onClick(dialog, BUTTON_POSITIVE);
                        }
                    }
                });
            } else {
                // With no confirm button, the cancel button ends the row and takes a background
                // rounded on both bottom corners. The second divider sat left of the confirm
                // button, so it goes too.
                layout.confirmButton.setVisibility(View.GONE);
                layout.secondDivider.setVisibility(View.GONE);
                layout.cancelButton.setBackground(createBottomBackground(true));
            }
            if (negativeText != null) {
                layout.cancelButton.setText(negativeText);
                layout.cancelButton.setTextColor(cancelColor);
                layout.cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (negativeListener != null) {
                            negativeListener.onClick(dialog, BUTTON_NEGATIVE);
                        }
                    }
                });
            } else {
                // Mirror of the branch above: without a cancel button, the confirm button stands
                // alone and is rounded on both bottom corners.
                layout.cancelButton.setVisibility(View.GONE);
                layout.secondDivider.setVisibility(View.GONE);
                layout.confirmButton.setBackground(createBottomBackground(true));
            }
            // A null message keeps the empty text set in buildViews. The scroll view still takes
            // its place, with padding, in the content area.
            if (message != null) {
                layout.messageView.setText(message);
                layout.messageView.setGravity(messageGravity);
            }
            if (contentView != null) {
                // setContent empties the content container, which also removes the message scroll
                // view and input box put there by buildViews.
                layout.setContent(contentView);
            }
            // Runs after setContent. In input mode it hides the message scroll view and shows the
            // box with its hint.
            layout.setInputMode(inputMode, inputHint);
            // This is the first content set on the window, which keeps the earlier title-feature
            // request valid.
            dialog.setContentView(layout);
            dialog.contentLayout = layout;
            return dialog;
        }

    }

    //--------getInput()---------------------------------------------------------------------------------------

    public final String getInput() {
        // Returns the box text as typed, or an empty string when the dialog was not built in input
        // mode.
        return contentLayout.getInput();
    }

    //--------Default  Background------------------------------------------------------------------------------------

    /**
     * BottomLeft Background
     */
    private static StateListDrawable createBottomLeftBackground() {
        // PaintDrawable takes corner radii as four x/y pairs in pixels, in the order top-left,
        // top-right, bottom-right, bottom-left. Only the last pair is 8, so just the bottom-left
        // corner is rounded, matching the cancel button at the left end of the row.
        final float[] radii = new float[]{0, 0, 0, 0, 0, 0, 8, 8};
        return createStateBackground(radii);
    }

    /**
     * BottomRight Background
     */
    private static StateListDrawable createBottomRightBackground() {
        // Only the third pair (bottom-right) is 8, matching the confirm button at the right end.
        final float[] radii = new float[]{0, 0, 0, 0, 8, 8, 0, 0};
        return createStateBackground(radii);
    }

    /**
     * Bottom Background
     */
    private static StateListDrawable createBottomBackground(boolean rounded) {
        // rounded=true rounds both bottom corners, for a button left alone in the row. false gives
        // square corners, for the neutral button in the middle.
        final float[] squareRadii = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
        final float[] roundedRadii = new float[]{0, 0, 0, 0, 8, 8, 8, 8};
        return createStateBackground(rounded ? roundedRadii : squareRadii);
    }

    /**
     * 输入框背景色
     */
    private static Drawable createGrayBackground(boolean rounded) {
        final float[] squareRadii = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
        final float[] roundedRadii = new float[]{0, 0, 0, 0, 8, 8, 8, 8};
        final float[] radii = rounded ? roundedRadii : squareRadii;
        // Fills the input box with a fixed opaque colour. buildViews always passes true, so the
        // box's bottom corners follow the dialog's rounded bottom.
        PaintDrawable drawable = new PaintDrawable(0xFFF7F7F7);
        drawable.setCornerRadii(radii);
        return drawable;
    }

    // Button click or pressed state ChangeBackground
    private static StateListDrawable createStateBackground(float[] radii) {
        // Idle and pressed layers share the same radii, so the button's shape stays the same when
        // pressed.
        PaintDrawable idleDrawable = new PaintDrawable(0xFFFFFFFF);
        idleDrawable.setCornerRadii(radii);
        PaintDrawable pressedDrawable = new PaintDrawable(0xFFEAEAEA);
        pressedDrawable.setCornerRadii(radii);
        StateListDrawable drawable = new StateListDrawable();
        // Order matters here. StateListDrawable picks the first entry whose states match, and the
        // empty set matches any state, so the pressed entry must be added first or it would never
        // show.
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        drawable.addState(new int[]{}, idleDrawable);
        return drawable;
    }

    /**
     * 适配不同分辨率
     *
     * @return dp值对应的像素
     */
    public static int dp(int dp) {
        // Delegates to DensityUtils.dpToPx. Sizes in the layout pass through here, but the 1-pixel
        // dividers and 8-pixel corner radii do not.
        return DensityUtils.dpToPx(dp);
    }

    /**
     * Button不支持ALL CAPS大写
     */
    static void disableAllCaps(Button btn) {
        // setAllCaps exists only from API 14 on. Below that the button keeps its default, and a
        // null button is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (btn != null) {
                btn.setAllCaps(false);
            }
        }
    }

    //--------DialogLayout---------------------------------------------------------------------------------------

    private static class DialogLayout extends LinearLayout {
        /**
         * Shows "提示" by default. build() either hides it or replaces the text.
         */
        private TextView titleView;

        //--------Content---------------------------------------------------------------------------------------

        // Title(Can Change) ->Content(Can none) -> Button(Can none)
        private LinearLayout contentContainer;

        //Message(在ScrollView中) / EditText
        private TextView messageView;
        /**
         * Hidden until setInputMode switches to input mode. Its text is what getInput returns.
         */
        private EditText inputView;

        /**
         * Wraps messageView so long messages scroll. It is always shown or hidden opposite to
         * inputView.
         */
        private ScrollView scrollView;
        /**
         * Starts false to match the initial visibility set in buildViews (scroll view shown, input
         * box hidden). setInputMode compares against it to decide whether to swap the two.
         */
        private boolean inputMode;

        //-------ButtonContainer----------------------------------------------------------------------------------------

        private Button neutralButton;
        /**
         * Leftmost button in the row.
         */
        private Button cancelButton;
        /**
         * Rightmost button in the row.
         */
        private Button confirmButton;

        //------- Divider------- --------------------------------------------------------------------------------------

        private View firstDivider;
        /**
         * Sits between the neutral and confirm buttons. firstDivider sits between the cancel and
         * neutral buttons.
         */
        private View secondDivider;

        private DialogLayout(Context context) {
            // Every child is created eagerly through buildViews, so all fields are non-null once
            // the constructor returns, and build() can hide or fill any part.
            super(context);
            setOrientation(LinearLayout.VERTICAL);
            setLayoutParams(new MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            buildViews(context);
        }

        /**
         * 替换内容区域的视图
         */
        public void setContent(View view) {
            // Clears whatever the container held, then adds the view filling it, with 5dp margins
            // on every side.
            contentContainer.removeAllViews();
            LinearLayout.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            int margin = dp(5);
            layoutParams.setMargins(margin, margin, margin, margin);
            view.setLayoutParams(layoutParams);
            contentContainer.addView(view);
        }

        public String getInput() {
            // Reads the box only in input mode. In message mode it returns an empty string, even
            // if the hidden box holds text.
            return inputMode ? inputView.getText().toString() : "";
        }

        public void setInputMode(boolean enabled, String hint) {
            // Same mode means only the hint is updated. On a fresh layout, a call with false sets
            // the hint on the still hidden box.
            if (inputMode == enabled) {
                inputView.setHint(hint);
            } else {
                inputMode = enabled;
                if (inputMode) {
                    // Switching to input hides the message and shows the box. Switching back does
                    // the reverse and leaves the hint as it was.
                    scrollView.setVisibility(View.GONE);
                    inputView.setVisibility(View.VISIBLE);
                    inputView.setHint(hint);
                } else {
                    scrollView.setVisibility(View.VISIBLE);
                    inputView.setVisibility(View.GONE);
                }
            }
        }

        //Title(Can Change) ->Content(Can none) -> Button(Can none)-------------------------------------------------------------------------------------------

        private void buildViews(Context context) {
            // Inner vertical column holding title, content, horizontal divider and button row. The
            // 200dp minimum keeps the dialog from shrinking too narrow for short texts.
            LinearLayout container = new LinearLayout(context);
            container.setOrientation(LinearLayout.VERTICAL);
            container.setMinimumWidth(dp(200));
            LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.topMargin = dp(15);
            container.setLayoutParams(layoutParams);
            addView(container);
            // Default heading, used only when build() leaves the title view visible without
            // replacing it. In practice build() sets the caller's title whenever one is given.
            String title = "提示";
            //--------Title---------------------------------------------------------------------------------------
            titleView = new TextView(context);
            titleView.setTextColor(0xFF000000);
            TextStyler.setTextSize(titleView, 17f, false);
            titleView.setText(title);
            LayoutParams titleParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int margin = dp(10);
            titleParams.setMargins(margin, margin, margin, margin);
            titleView.setLayoutParams(titleParams);
            container.addView(titleView);

            //--------Content---------------------------------------------------------------------------------------
            contentContainer = new LinearLayout(context);
            // A 60dp minimum keeps the content area from collapsing when the message is empty or
            // very short.
            contentContainer.setMinimumHeight(dp(60));
            LayoutParams contentParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            contentParams.gravity = Gravity.CENTER;
            contentParams.bottomMargin = dp(10);
            contentContainer.setLayoutParams(contentParams);
            container.addView(contentContainer);

            //----------Message------------------------------------------------------------------------------------
            int textPadding = dp(5);
            int sideMargin = dp(15);
            messageView = new TextView(context);
            messageView.setTextColor(0xFF000000);
            TextStyler.setTextSize(messageView, 16f, false);
            messageView.setText("");
            messageView.setPadding(textPadding, textPadding, textPadding, textPadding);
            scrollView = new ScrollView(context);
            // ScrollView is a FrameLayout, so its child takes FrameLayout params rather than
            // LinearLayout ones.
            FrameLayout.LayoutParams messageParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            messageView.setLayoutParams(messageParams);
            scrollView.addView(messageView);

            LayoutParams scrollParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            scrollParams.leftMargin = sideMargin;
            scrollParams.rightMargin = sideMargin;
            scrollView.setLayoutParams(scrollParams);
            contentContainer.addView(scrollView);

            //-----EditText-------------------------------------------------------------------------------------

            inputView = new EditText(context);
            // Both the box and the message get 5dp padding and 15dp side margins, so switching
            // modes keeps the text aligned.
            inputView.setBackground(createGrayBackground(true));
            inputView.setTextColor(0xFF000000);
            TextStyler.setTextSize(inputView, 16f, false);
            inputView.setText("");
            inputView.setPadding(textPadding, textPadding, textPadding, textPadding);
            inputView.setVisibility(View.GONE);
            LayoutParams inputParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            inputParams.leftMargin = sideMargin;
            inputParams.rightMargin = sideMargin;
            inputView.setLayoutParams(inputParams);
            contentContainer.addView(inputView);
            // Horizontal Divider
            View horDivider = new View(context);
            horDivider.setBackgroundColor(0xFFD1D1D1);
            // Height 1 is one raw pixel, not dp, so the line stays hairline thin at any density.
            horDivider.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            container.addView(horDivider);

            //-------Button----------------------------------------------------------------------------------------
            LinearLayout buttonContainer = new LinearLayout(context);
            buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
            // Horizontal row holding, from left to right: cancel, first divider, neutral, second
            // divider, confirm.
            buttonContainer.setMinimumHeight(dp(30));
            buttonContainer.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            container.addView(buttonContainer);

            cancelButton = new Button(context);
            cancelButton.setBackground(createBottomLeftBackground());
            cancelButton.setTextColor(0xFF000000);
            TextStyler.setTextSize(cancelButton, 16f, false);
            cancelButton.setText("取消");
            disableAllCaps(cancelButton);
            LayoutParams cancelParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Each button has width MATCH_PARENT and weight 1. In a horizontal LinearLayout, equal
            // weights share the row evenly among the visible buttons, and GONE buttons take no
            // space.
            cancelParams.weight = 1;
            cancelButton.setLayoutParams(cancelParams);
            buttonContainer.addView(cancelButton);

            // Vertical Divider
            firstDivider = new View(context);
            firstDivider.setBackgroundColor(0xFFD1D1D1);
            // One pixel wide and full row height, so it draws a vertical line between the buttons.
            LayoutParams firstDividerParams = new LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
            firstDivider.setLayoutParams(firstDividerParams);
            buttonContainer.addView(firstDivider);

            neutralButton = new Button(context);
            neutralButton.setBackground(createBottomBackground(false));
            neutralButton.setTextColor(0xFF0A998C);
            TextStyler.setTextSize(neutralButton, 16f, false);
            // Default text, replaced in build() whenever the neutral button is shown.
            neutralButton.setText("隐藏");

            disableAllCaps(neutralButton);
            LayoutParams middleButtonParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            middleButtonParams.weight = 1;
            neutralButton.setLayoutParams(middleButtonParams);
            buttonContainer.addView(neutralButton);

            //Divider
            secondDivider = new View(context);
            secondDivider.setBackgroundColor(0xFFD1D1D1);
            LayoutParams secondDividerParams = new LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
            secondDivider.setLayoutParams(secondDividerParams);
            buttonContainer.addView(secondDivider);

            confirmButton = new Button(context);
            confirmButton.setBackground(createBottomRightBackground());
            // Default colour. build() overwrites it with confirmColor whenever a positive text is
            // set.
            confirmButton.setTextColor(0xFF576B95);
            TextStyler.setTextSize(confirmButton, 16f, false);
            confirmButton.setText("确定");
            disableAllCaps(confirmButton);
            LayoutParams confirmParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            confirmParams.weight = 1;
            confirmButton.setLayoutParams(confirmParams);
            buttonContainer.addView(confirmButton);
        }
    }


}
