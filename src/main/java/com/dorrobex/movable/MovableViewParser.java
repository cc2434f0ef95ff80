/*
 * Applies movable-view attributes to a MovableView by walking the attribute keys and calling the
 * matching setter for each known one. Booleans go through TypeUtil.toBoolean, and x and y are
 * parsed as integers and converted with DensityUtils.dpToPx before moveToLeft/moveToTop. Direction
 * names map to the numeric codes MovableView uses, and unknown keys are skipped in the loop after
 * the base updater has run.
 */
package com.dorrobex.movable;

import com.dorrobex.engine.Attrs;
import com.dorrobex.engine.ModuleContext;
import com.dorrobex.engine.util.DensityUtils;
import com.dorrobex.engine.util.StringUtil;
import com.dorrobex.engine.ui.AttributeUpdater;
import com.evdavex.core.util.TypeUtil;

public class MovableViewParser extends AttributeUpdater<MovableView> {


  public MovableViewParser(ModuleContext context) {
    super(context);
  }

  @Override
  public void applyAttributes(MovableView movableView, Attrs ret) {
    super.applyAttributes(movableView, ret);
    // Keys apply in the order ret.keys() yields them; setMinScale and setMaxScale re-clamp the
    // current scale, so a scale-value applied before its bounds is clamped again when they arrive.
    for (String name : ret.keys()) {
      switch (name) {
        case "animation":
          parseAnimation(movableView, ret);
          break;
        case "direction":
          parseDirection(movableView, ret);
          break;
        case "friction":
          parseFriction(movableView, ret);
          break;
        case "inertia":
          parseInertia(movableView, ret);
          break;
        case "scale":
          parseScale(movableView, ret);
          break;
        case "out-of-bounds":
          parseOutOfBounds(movableView, ret);
          break;
        case "x":
          parseX(movableView, ret);
          break;
        case "y":
          parseY(movableView, ret);
          break;
        case "damping":
          parseDamping(movableView, ret);
          break;
        case "disabled":
          parseDisabled(movableView, ret);
          break;
        case "scale-min":
          parseScaleMin(movableView, ret);
          break;
        case "scale-max":
          parseScaleMax(movableView, ret);
          break;
        case "scale-value":
          parseScaleValue(movableView, ret);
          break;
        default:
          break;
      }
    }
  }

  private void parseDirection(MovableView movableView, Attrs ret) {
    // A missing attribute falls back to "none", which, like any unknown name, gives code 3, so the
    // view can't be dragged.
    String direction = ret.optString("direction", "none");
    movableView.setDirection(toDirectionCode(direction));
  }

  private void parseInertia(MovableView movableView, Attrs ret) {
    boolean inertia = TypeUtil.toBoolean(ret.getValue("inertia")).booleanValue();
    movableView.setInertia(inertia);
  }

  private void parseOutOfBounds(MovableView movableView, Attrs ret) {
    boolean outOfBounds = TypeUtil.toBoolean(ret.getValue("out-of-bounds")).booleanValue();
    movableView.setOutOfBounds(outOfBounds);
  }

  private void parseX(MovableView movableView, Attrs ret) {
    String x = ret.getString("x");
    // Integer dp becomes pixels because MovableView positions are in pixels; TouchEventHelper
    // converts back to dp when reporting changes.
    int left = DensityUtils.dpToPx(StringUtil.parseInteger(x).intValue());
    movableView.moveToLeft(left);
  }

  private void parseY(MovableView movableView, Attrs ret) {
    String y = ret.getString("y");
    int top = DensityUtils.dpToPx(StringUtil.parseInteger(y).intValue());
    movableView.moveToTop(top);
  }

  private void parseDamping(MovableView movableView, Attrs ret) {
    // A null from getInteger leaves the current value unchanged; friction and the scale bounds
    // follow the same rule.
    Integer damping = ret.getInteger("damping");
    if (damping != null) {
      movableView.setDamping(damping);
    }
  }

  private void parseFriction(MovableView movableView, Attrs ret) {
    Integer friction = ret.getInteger("friction");
    if (friction != null) {
      movableView.setFriction(friction);
    }
  }

  private void parseDisabled(MovableView movableView, Attrs ret) {
    boolean disabled = TypeUtil.toBoolean(ret.getValue("disabled"));
    // Routed through setEnabled, so the View enabled flag and the drag-disabled flag change
    // together.
    movableView.setEnabled(!disabled);
  }

  private void parseScale(MovableView movableView, Attrs ret) {
    boolean scale = TypeUtil.toBoolean(ret.getValue("scale")).booleanValue();
    movableView.setScalable(scale);
  }

  private void parseScaleMin(MovableView movableView, Attrs ret) {
    Float scaleMin = ret.getFloat("scale-min");
    if (scaleMin != null) {
      movableView.setMinScale(scaleMin);
    }
  }

  private void parseScaleMax(MovableView movableView, Attrs ret) {
    Float scaleMax = ret.getFloat("scale-max");
    if (scaleMax != null) {
      movableView.setMaxScale(scaleMax);
    }
  }

  private void parseScaleValue(MovableView movableView, Attrs ret) {
    Float scaleValue = ret.getFloat("scale-value");
    // setScale clamps to the current bounds, e.g. 0.2 with min 0.5 becomes 0.5.
    if (scaleValue != null) {
      movableView.setScale(scaleValue);
    }
  }

  private void parseAnimation(MovableView movableView, Attrs ret) {
    boolean animation = TypeUtil.toBoolean(ret.getValue("animation")).booleanValue();
    movableView.setAnimated(animation);
  }

  // 0: all, 1: vertical, 2: horizontal, 3: none
  private static int toDirectionCode(String direction) {
    // The codes match the axis arguments 1 and 2 that MovableArea passes to canMove; an unknown
    // name or a different letter case falls to 3.
    switch (direction) {
      case "all":
        return 0;
      case "vertical":
        return 1;
      case "horizontal":
        return 2;
      default:
        return 3;
    }
  }
}
