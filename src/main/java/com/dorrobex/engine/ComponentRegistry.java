package com.dorrobex.engine;

import com.dorrobex.a.i.a.e.bitmap.ImageBitmapModule;
import com.dorrobex.a.i.a.progress.ProgressComponent;
import com.dorrobex.a.i.a.swiper.SwiperComponent;
import com.dorrobex.a.i.a.swiper.SwiperItemComponent;
import com.dorrobex.a.i.a.view.ViewModule;
import com.dorrobex.button.ButtonComponent;
import com.dorrobex.camera.CameraComponent;
import com.dorrobex.canvas.context.CanvasModule;
import com.dorrobex.canvas.context.GraphicsModule;
import com.dorrobex.core.module.ModuleBase;
import com.dorrobex.engine.ui.ComponentBase;
import com.dorrobex.engine.ui.component.audio.AudioModule;
import com.dorrobex.movable.MovableAreaComponent;
import com.dorrobex.movable.MovableViewComponent;
import com.dorrobex.sticky.StickyComponent;
import com.dorrobex.widget.navigator.NavigatorComponent;
import com.dorrobex.widget.picker.PickerComponent;
import com.dorrobex.widget.picker.SelectComponent;

import java.util.HashMap;
import java.util.Map;

/**
 * The components of an engine page by tag, and its modules by name, each made once for the
 * page's module context.
 */
public class ComponentRegistry {

    private final Map<String, ComponentBase> components = new HashMap<>();
    private final Map<String, ModuleBase> modules = new HashMap<>();

    public ComponentRegistry(ModuleContext context) {
        add(new ViewModule<>(context));
        add(new ButtonComponent<>(context));
        add(new CanvasModule(context));
        add(new NavigatorComponent(context));
        add(new SelectComponent(context));
        add(new CameraComponent(context));
        add(new AudioModule(context));
        add(new GraphicsModule(context));
        add(new ImageBitmapModule(context));
        add(new MovableAreaComponent(context));
        add(new MovableViewComponent(context));
        add(new StickyComponent(context));
        add(new ProgressComponent(context));
        add(new SwiperComponent(context));
        add(new SwiperItemComponent(context));
        add(new PickerComponent(context));
    }

    private void add(ComponentBase component) {
        components.put(component.getTagName(), component);
    }

    private void add(ModuleBase module) {
        modules.put(module.getName(), module);
    }

    public ComponentBase getComponent(String tag) {
        return components.get(tag);
    }

    public ModuleBase getModule(String name) {
        return modules.get(name);
    }
}
