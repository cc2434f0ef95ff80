package com.dorrobex.movable;

import com.dorrobex.engine.Attrs;
import com.dorrobex.engine.ModuleContext;
import com.dorrobex.engine.util.DensityUtils;
import com.dorrobex.engine.util.StringUtil;
import com.dorrobex.engine.ui.AttributeUpdater;
import com.evdavex.core.util.TypeUtil;

/**
 * Keys apply in ret.keys() order. With "scale-value" and a scale limit together, the value is
 * clamped by whichever limits were applied first.
 */
public class MovableViewParser extends AttributeUpdater<MovableView> {


  public MovableViewParser(ModuleContext context) {
    super(context);
  }

  @Override
  public void applyAttributes(MovableView slider, Attrs ret) {
    super.applyAttributes(slider, ret);
    for (String name : ret.keys()) {
      switch (name) {
        case "animation":
          parseAnimation(slider, ret);
          break;
        case "direction":
          parseDirection(slider, ret);
          break;
        case "friction":
          parseFriction(slider, ret);
          break;
        case "inertia":
          parseInertia(slider, ret);
          break;
        case "scale":
          parseScale(slider, ret);
          break;
        case "out-of-bounds":
          parseOutOfBounds(slider, ret);
          break;
        case "x":
          parseX(slider, ret);
          break;
        case "y":
          parseY(slider, ret);
          break;
        case "damping":
          parseDamping(slider, ret);
          break;
        case "disabled":
          parseDisabled(slider, ret);
          break;
        case "scale-min":
          parseScaleMin(slider, ret);
          break;
        case "scale-max":
          parseScaleMax(slider, ret);
          break;
        case "scale-value":
          parseScaleValue(slider, ret);
          break;
        default:
          break;
      }
    }
  }

  private void parseDirection(MovableView slider, Attrs ret) {
    // A missing or unknown direction gives 3, so the view cannot be dragged.
    String direction = ret.optString("direction", "none");
    slider.setDirection(toDirectionCode(direction));
  }

  private void parseInertia(MovableView slider, Attrs ret) {
    boolean inertia = TypeUtil.toBoolean(ret.getValue("inertia")).booleanValue();
    slider.setInertia(inertia);
  }

  private void parseOutOfBounds(MovableView slider, Attrs ret) {
    boolean outOfBounds = TypeUtil.toBoolean(ret.getValue("out-of-bounds")).booleanValue();
    slider.setOutOfBounds(outOfBounds);
  }

  private void parseX(MovableView slider, Attrs ret) {
    String x = ret.getString("x");
    // x is in dp. At density 2, "30" becomes 60 px.
    int left = DensityUtils.dpToPx(StringUtil.parseInteger(x).intValue());
    slider.moveToLeft(left);
  }

  private void parseY(MovableView slider, Attrs ret) {
    String y = ret.getString("y");
    int top = DensityUtils.dpToPx(StringUtil.parseInteger(y).intValue());
    slider.moveToTop(top);
  }

  private void parseDamping(MovableView slider, Attrs ret) {
    Integer damping = ret.getInteger("damping");
    // A missing damping keeps the default of 20.
    if (damping != null) {
      slider.setDamping(damping);
    }
  }

  private void parseFriction(MovableView slider, Attrs ret) {
    Integer friction = ret.getInteger("friction");
    if (friction != null) {
      slider.setFriction(friction);
    }
  }

  private void parseDisabled(MovableView slider, Attrs ret) {
    // Goes through setEnabled so the view's enabled state and the disabled flag stay in step.
    boolean disabled = TypeUtil.toBoolean(ret.getValue("disabled"));
    slider.setEnabled(!disabled);
  }

  private void parseScale(MovableView slider, Attrs ret) {
    boolean scale = TypeUtil.toBoolean(ret.getValue("scale")).booleanValue();
    slider.setScalable(scale);
  }

  private void parseScaleMin(MovableView slider, Attrs ret) {
    Float scaleMin = ret.getFloat("scale-min");
    if (scaleMin != null) {
      slider.setMinScale(scaleMin);
    }
  }

  private void parseScaleMax(MovableView slider, Attrs ret) {
    Float scaleMax = ret.getFloat("scale-max");
    if (scaleMax != null) {
      slider.setMaxScale(scaleMax);
    }
  }

  private void parseScaleValue(MovableView slider, Attrs ret) {
    Float scaleValue = ret.getFloat("scale-value");
    if (scaleValue != null) {
      slider.setScale(scaleValue);
    }
  }

  private void parseAnimation(MovableView slider, Attrs ret) {
    boolean animation = TypeUtil.toBoolean(ret.getValue("animation")).booleanValue();
    slider.setAnimated(animation);
  }

  // 0: all, 1: vertical, 2: horizontal, 3: none
  private static int toDirectionCode(String direction) {
    // Codes 1 and 2 are also the axis arguments to canMove.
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
