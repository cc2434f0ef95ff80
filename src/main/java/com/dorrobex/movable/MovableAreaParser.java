/*
 * Applies movable-area attributes after the base updater has run. Of the attribute keys, only
 * scale-area is acted on here: it is read as a boolean and passed to setScalable.
 */
package com.dorrobex.movable;

import com.dorrobex.engine.Attrs;
import com.dorrobex.engine.ModuleContext;
import com.dorrobex.engine.ui.AttributeUpdater;
import com.evdavex.core.util.TypeUtil;

public class MovableAreaParser extends AttributeUpdater<MovableArea> {


  public MovableAreaParser(ModuleContext context) {
    super(context);
  }

  @Override
  public void applyAttributes(MovableArea area, Attrs ret) {
    super.applyAttributes(area, ret);
    for (String name : ret.keys()) {
      switch (name) {
        case "scale-area":
          // Other keys fall through this loop untouched.
          parseScaleArea(area, ret);
          break;
        default:
          break;
      }
    }
  }

  private void parseScaleArea(MovableArea area, Attrs ret) {
    boolean scalable = TypeUtil.toBoolean(ret.getValue("scale-area")).booleanValue();
    area.setScalable(scalable);
  }
}
