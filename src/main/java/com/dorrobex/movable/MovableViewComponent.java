/*
 * Binds the movable-view tag to MovableView: creates the views, supplies 10px default width and
 * height, and shares one MovableViewParser for attribute updates. It also turns the change, scale,
 * htouchmove and vtouchmove event bindings into flags on the view's TouchEventHelper, and leaves
 * other events to the base component.
 */
package com.dorrobex.movable;

import com.dorrobex.engine.Attrs;
import com.dorrobex.engine.ModuleContext;
import com.dorrobex.engine.ui.ComponentBase;

public class MovableViewComponent extends ComponentBase<MovableView> {

  private final MovableViewParser parser;

  public MovableViewComponent(ModuleContext context) {
    super(context);
    parser = new MovableViewParser(context);
  }

  @Override
  public String getTagName() {
    return "movable-view";
  }

  @Override
  public MovableViewParser getUpdater(Object view) {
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
  public MovableView createView(Attrs ret) {
    return new MovableView(getModuleContext());
  }

  @Override
  public void dispatchEvent(String id, MovableView view, String event, boolean bind) {
    switch (event) {
      case "change":
        applyChangeEvent(view, bind);
        break;
      case "scale":
        applyScaleEvent(view, bind);
        break;
      case "htouchmove":
        applyHorizontalTouch(id, view, bind);
        break;
      case "vtouchmove":
        applyVerticalTouch(id, view, bind);
        break;
      default:
        // Event names not handled above go to the base component unchanged.
        super.dispatchEvent(id, view, event, bind);
        break;
    }
  }

  private void applyChangeEvent(MovableView view, boolean bind) {
    getTouchHelper(view).setChangeEnabled(bind);
  }

  private void applyScaleEvent(MovableView view, boolean bind) {
    getTouchHelper(view).setScaleEnabled(bind);
  }

  private void applyHorizontalTouch(String id, MovableView view, boolean bind) {
    getTouchHelper(view).setHorizontalTouchEnabled(bind);
  }

  private void applyVerticalTouch(String id, MovableView view, boolean bind) {
    getTouchHelper(view).setVerticalTouchEnabled(bind);
  }

  private TouchEventHelper getTouchHelper(MovableView view) {
    // The helper is created on first use, even when bind is false, and stored on the view, so
    // later bindings and the view's drag callbacks share the same instance.
    TouchEventHelper helper = view.getTouchHelper();
    if (helper == null) {
      helper = new TouchEventHelper(getModuleContext(), view);
      view.setTouchHelper(helper);
    }
    return helper;
  }

}
