/*
 * Turns a MovableView's drag callbacks into engine events fired through the view's EventCallback.
 * Position changes become change events carrying x and y in dp and a source name, sent only while
 * the change binding is on. Move touches become htouchmove or vtouchmove, depending on the axis
 * the host locked, and carry screen and view coordinates in dp rounded to two decimals.
 */
package com.dorrobex.movable;

import android.view.MotionEvent;

import com.dorrobex.engine.ModuleContext;
import com.dorrobex.engine.bridge.EventCallback;
import com.dorrobex.engine.util.DensityUtils;
import com.dorrobex.engine.dom.EventSource;
import com.dorrobex.engine.ui.UrlUtils;
import com.dorrobex.engine.ui.event.EventData;

import java.math.BigDecimal;

class TouchEventHelper {

  private final EventSource eventSource;
  private EventData moveParams;
  private final EventData eventParams = new EventData();
  private EventCallback dispatcher;
  private ModuleContext host;
  private String eventName = "touchmove";
  private boolean changeEnabled;
  private boolean scaleEnabled;
  boolean verticalTouchEnabled;
  boolean horizontalTouchEnabled;
  /**
   * Indexed by MovableArea's drag-state values 0 to 4.
   */
  static final String names[] = {"touch", "touch-out-of-bounds", "out-of-bounds", "friction", ""};

  public TouchEventHelper(ModuleContext host, MovableView view) {
    this.host = host;
    this.dispatcher = this.host.getEventHub().callbackFor(view);
    this.eventSource = UrlUtils.getEventSource(view);
  }

  public void setChangeEnabled(boolean enabled) {
    this.changeEnabled = enabled;
  }

  public void setScaleEnabled(boolean enabled) {
    this.scaleEnabled = enabled;
  }

  public void setHorizontalTouchEnabled(boolean enabled) {
    this.horizontalTouchEnabled = enabled;
    if (moveParams == null) {
      moveParams = new EventData();
    }
  }

  public void setVerticalTouchEnabled(boolean verticalTouchEnabled) {
    this.verticalTouchEnabled = verticalTouchEnabled;
    if (moveParams == null) {
      moveParams = new EventData();
    }
  }

  public void setDirection(int direction) {
    // Code 2 gives htouchmove and anything else vtouchmove; before the first lock the name stays
    // touchmove.
    this.eventName = direction == 2 ? "htouchmove" : "vtouchmove";
  }

  public boolean dispatchTouch(MotionEvent event) {
    sendEvent(eventName, event);
    return false;
  }

  public final void sendChange(int source, int left, int top, int dx, int dy) {
    if (changeEnabled && dispatcher != null) {
      int x = DensityUtils.pxToDp(left);
      int y = DensityUtils.pxToDp(top);
      // The same EventData is reused and overwritten on each change.
      eventParams.put("x", x);
      eventParams.put("y", y);
      eventParams.put("source", names[source]);
      dispatcher.fire("change", eventParams);
    }
  }

  private void sendEvent(String eventName, MotionEvent event) {
    // moveParams exists only after a horizontal or vertical binding, and the event fires only if a
    // listener is registered under the current name.
    if (moveParams != null && dispatcher.hasListener(eventName)) {
      moveParams.setSource(eventSource);
      double clientX = roundToTwoDecimals(event.getRawX());
      double clientY = roundToTwoDecimals(event.getRawY());
      moveParams.put("clientX", clientX);
      moveParams.put("clientY", clientY);
      // getX is relative to MovableArea, since the forwarded event is the one the area received.
      double pageX = roundToTwoDecimals(event.getX());
      double pageY = roundToTwoDecimals(event.getY());
      moveParams.put("pageX", pageX);
      moveParams.put("pageY", pageY);
      dispatcher.fire(eventName, moveParams);
    }
  }

  static double roundToTwoDecimals(float value) {
    float dp = DensityUtils.pxToDp(value);
    // new BigDecimal takes the float's exact binary value and then rounds HALF_UP to two places,
    // so 0.125 dp becomes 0.13.
    return new BigDecimal(dp).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
  }
}
