/*
 * Adds to a frame view the URL it was opened with and pull to refresh for its page. With sliding
 * on, dispatchTouchEvent turns a downward drag from the top of the page into a header that grows
 * above the web view, and releasing it far enough starts a refresh. startRefresh registers a new
 * Refresh handler and holds the header open until refreshHeaderLoadDone marks that handler done
 * and closes it. showHeader is the one place that sizes the header, moves the web view and reports
 * state changes.
 */
package com.uzmap.pkg.uzcore.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.uzmap.pkg.drawable.DefaultDrawables;
import com.uzmap.pkg.uzcore.RefreshHandler;
import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * A frame with content: it knows the URL it was opened with and whether its page is scrolled to an
 * edge, and pulled down from the top it refreshes its page.
 */
public abstract class FrameContainer extends BaseFrameView {

    /**
     * The states of pull to refresh, as the listener is told them.
     */
    public static final int STATE_IDLE = 0;
    /**
     * The state values also index TEXT_KEYS and TEXTS.
     */
    public static final int STATE_PULL = 1;
    public static final int STATE_RELEASE = 2;
    public static final int STATE_REFRESHING = 3;

    /**
     * Indexed by state; the idle state has no key because its text is always empty.
     */
    private static final String[] TEXT_KEYS = {null, "textDown", "textUp", "textLoading"};
    /**
     * Default texts for the same states, used when the page gives none.
     */
    private static final String[] TEXTS = {"", "Pull down to refresh", "Release to refresh", "Loading..."};

    private String contentUrl;
    private UZModuleContext headerInfo;
    private TextView header;
    private Refresh refresh;
    /**
     * The last state reported to listeners, so showHeader can report only changes.
     */
    private int state = STATE_IDLE;
    /**
     * The Y of the last ACTION_DOWN; the pull distance is measured from it.
     */
    private float downY;

    public FrameContainer(Context context) {
        super(context);
    }

    public void setContentUrl(String url) {
        this.contentUrl = url;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    protected abstract void clearHistory();

    protected abstract boolean isAtTop();

    protected abstract boolean isAtBottom();

    /**
     * Turns pull to refresh on with the page's header (bgColor, textColor, textDown, textUp,
     * textLoading); the call's callback runs at each refresh. setSliding(true) turns it on with the
     * default header.
     */
    public void setRefreshHeader(UZModuleContext info) {
        headerInfo = info;
        setModuleContext(info);
        setSliding(true);
        // Missing keys give a light grey background "#F5F5F5" and a grey text "#8E8E8E"; header()
        // builds the header view first if needed.
        header().setBackgroundColor(UZCoreUtil.parseCssColor(info.optString("bgColor", "#F5F5F5")));
        header.setTextColor(UZCoreUtil.parseCssColor(info.optString("textColor", "#8E8E8E")));
    }

    /**
     * Built once, with height 0 so it takes no room until showHeader gives it a height.
     */
    private TextView header() {
        if (header == null) {
            header = new TextView(getContext());
            header.setGravity(Gravity.CENTER);
            header.setCompoundDrawablesWithIntrinsicBounds(DefaultDrawables.getPullRefreshArrow(getContext()), null, null, null);
            addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        }
        return header;
    }

    /**
     * Refreshes as if the page had been pulled down.
     */
    public void refreshHeaderLoading() {
        // Does nothing while pull is off or a refresh is still running, so repeated calls start
        // one refresh.
        if (isSliding() && !hasActiveRefresh()) {
            notifyForceRefresh();
            startRefresh();
        }
    }

    /**
     * The refresh is over: the header closes.
     */
    public void refreshHeaderLoadDone() {
        if (refresh != null) {
            // From now on this handler's isDone is true.
            refresh.done = true;
        }
        if (isSliding()) {
            // Closes the header, puts the web view back and reports idle if the state changed.
            showHeader(0, STATE_IDLE);
        }
    }

    private void startRefresh() {
        // A new handler each time, so one marked done earlier is never reused.
        refresh = new Refresh();
        setRefreshHandler(refresh);
        // Holds the header open at 50 dp while loading.
        showHeader(UZCoreUtil.dipToPix(50), STATE_REFRESHING);
        notifyRefreshing();
    }

    private void showHeader(int height, int newState) {
        // The web view moves down by the header's height, so the header shows above the page
        // instead of covering it.
        header().getLayoutParams().height = height;
        header.requestLayout();
        ((View) getWebView()).setTranslationY(height);
        // Idle shows no text; otherwise the page's text for the state's key is used, else the
        // default, e.g. STATE_RELEASE reads "textUp" and falls back to "Release to refresh".
        header.setText(newState == STATE_IDLE ? "" : headerInfo != null
                ? headerInfo.optString(TEXT_KEYS[newState], TEXTS[newState]) : TEXTS[newState]);
        // Listeners hear each state once, not once per move event.
        if (newState != state) {
            state = newState;
            notifyStateChange(newState);
        }
    }

    /**
     * While pull to refresh is on and no refresh runs, a pull down from the top of the page opens
     * the header; released past its full height, it refreshes.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While pull is off or a refresh runs, touches reach the page untouched.
        if (!isSliding() || hasActiveRefresh()) {
            return super.dispatchTouchEvent(ev);
        }
        // Computed before the ACTION_DOWN case updates downY; only the move case uses it.
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A pull starts only after the finger moves down past the touch slop while the
                // page is at its top; once started, it goes on even if the page no longer reports
                // the top.
                if (state != STATE_IDLE || (dy > ViewConfiguration.get(getContext()).getScaledTouchSlop() && isAtTop())) {
                    // Half the finger distance, never negative: with dipToPix(50) at 150 px, a 160
                    // px drag gives 80 px and STATE_PULL, and a 320 px drag gives 160 px and
                    // STATE_RELEASE.
                    int height = (int) Math.max(0, dy / 2);
                    showHeader(height, height >= UZCoreUtil.dipToPix(50) ? STATE_RELEASE : STATE_PULL);
                    // Consumes the move so the web view does not scroll while the header follows
                    // the finger.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Let go past the full height, the header refreshes; short of it, it closes; in
                // the idle state the event goes on to the page.
                if (state == STATE_RELEASE) {
                    notifyRelease();
                    startRefresh();
                    return true;
                } else if (state == STATE_PULL) {
                    showHeader(0, STATE_IDLE);
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Reports whether the refresh that created it has been marked done.
     */
    private static class Refresh implements RefreshHandler {

        private boolean done;

        @Override
        public boolean isDone() {
            return done;
        }
    }
}
