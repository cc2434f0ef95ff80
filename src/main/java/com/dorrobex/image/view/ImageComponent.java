/*
 * Builds ImageWidget instances for the image tag and gives every widget the one shared
 * ImageAttributeUpdater. When the front end registers for load or error, the registration goes to
 * a LoadEventDispatcher for that widget, and all other events go to ComponentBase. The dispatcher
 * is created on the first load or error registration and stored on the widget, and ImageWidget
 * reports its load results to it from then on.
 */
package com.dorrobex.image.view;

import android.view.View;

import com.dorrobex.engine.Attrs;
import com.dorrobex.engine.ModuleContext;
import com.dorrobex.engine.bridge.EventCallback;
import com.dorrobex.core.binding.JsValue;
import com.dorrobex.engine.ui.ComponentBase;
import com.dorrobex.engine.ui.UrlUtils;

/**
 * 创建[image]控件的工厂
 */
public class ImageComponent extends ComponentBase {
	// 属性更新器，所有[image]控件共用
	private final ImageAttributeUpdater updater;

	public ImageComponent(ModuleContext context) {
		super(context);
		updater = new ImageAttributeUpdater(context);
	}

	@Override
	public String getTagName() {
		return "image";
	}

    public ImageAttributeUpdater getUpdater(ImageWidget image) {
		// The argument is ignored; every widget gets the same updater.
		return updater;
	}

	/**
	 * 创建一个显示图片的控件
	 */
	public ImageWidget createView(Attrs attrs) {
		// The attrs argument is not read here.
		return new ImageWidget(this.getModuleContext());
	}


	/**
	 * 处理load、error事件的监听状态，其余事件交给父类
	 */
	public void dispatchEvent(String id, ImageWidget image, String event, boolean ready) {
		switch (event) {
			case "load":
                onLoad(image, ready);
				break;

			case "error":
                onError(image, ready);
				break;

			default:
                super.dispatchEvent(id, image, event, ready);
				break;
		}
	}

    private void onLoad(ImageWidget image, boolean ready) {
        getOrCreateDispatcher(image).setLoadReady(ready);
    }

    private void onError(ImageWidget image, boolean ready) {
        getOrCreateDispatcher(image).setErrorReady(ready);
    }

    private LoadEventDispatcher getOrCreateDispatcher(ImageWidget image) {
        LoadEventDispatcher dispatcher = image.getCallback();
        // Made once per widget here, so the view chosen below stays the event source for the
        // widget's lifetime; if the model URL resolves to no view, events come from the image
        // itself.
        if (dispatcher == null) {
            //若能找到控件关联的视图,事件由该视图抛出
            View view = image;
            String modelUrl = UrlUtils.getModelUrl(image);
            if (modelUrl != null) {
                View parent = findView(UrlUtils.resolve(modelUrl));
                view = parent == null ? view : parent;
            }
            EventCallback listener = getEventCallback(view);
            dispatcher = new LoadEventDispatcher(image, listener);
            image.setCallback(dispatcher);
        }
        return dispatcher;
    }


    public View buildView(Attrs attrs) {
        return createView(attrs);
    }

    @Override
    public void dispatchEvent(String id, View view, String event, boolean ready) {
        // The cast assumes only this component's own widgets arrive here; any other View type
        // throws ClassCastException.
        dispatchEvent(id, (ImageWidget) view, event, ready);
    }

    @Override
    public JsValue getUpdater(Object view) {
        return getUpdater((ImageWidget) view);
    }
}
