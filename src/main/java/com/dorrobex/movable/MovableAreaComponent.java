/*
 * Registers the movable-area tag by creating a MovableArea for each element, supplying 10px
 * default width and height, and handing out the one MovableAreaParser built in the constructor for
 * attribute updates.
 */
package com.dorrobex.movable;

import com.dorrobex.engine.Attrs;
import com.dorrobex.engine.ModuleContext;
import com.dorrobex.engine.ui.ComponentBase;

public class MovableAreaComponent extends ComponentBase<MovableArea> {

  private final MovableAreaParser parser;

  public MovableAreaComponent(ModuleContext context) {
    super(context);
    parser = new MovableAreaParser(context);
  }

  @Override
  public String getTagName() {
    return "movable-area";
  }

  @Override
  public MovableAreaParser getUpdater(Object view) {
    // The view argument is ignored; every view gets the same parser instance.
    return parser;
  }

  @Override
  public Attrs getDefaultAttrs() {
    Attrs ret = new Attrs();
    ret.put("width", "10px");
    ret.put("height", "10px");
    return ret;
  }

  @Override
  public MovableArea createView(Attrs ret) {
    return new MovableArea(getModuleContext());
  }
}
