/*
 * Applies an image element's attributes to an ImageWidget and reads some values back.
 * applyAttributes runs the base updater first, then walks the keys in Attrs order and passes each
 * known key to a helper that checks the raw value before calling the widget setter; other keys are
 * not handled here. getValue answers src, width, height and mode itself and defers the rest to the
 * base class, reading mode through a ScaleType table built once at class load.
 */
package com.dorrobex.image.view;

import android.content.res.ColorStateList;
import android.os.Build;
import android.widget.ImageView;

import com.dorrobex.engine.Attrs;
import com.dorrobex.engine.ModuleContext;
import com.dorrobex.core.util.ColorUtil;
import com.dorrobex.engine.ui.AttributeUpdater;
import com.dorrobex.engine.ui.UrlUtils;
import com.evdavex.core.util.TypeUtil;
import com.evdavex.common.util.StringUtil;

/**
 * [image]控件的属性更新器
 */
public class ImageAttributeUpdater extends AttributeUpdater<ImageWidget> {

	public ImageAttributeUpdater(ModuleContext context) {
		super(context);
	}

	@Override
	public void applyAttributes(ImageWidget image, Attrs attrs) {
		super.applyAttributes(image, attrs);
		// Keys apply in the order given, and some setters act at once: setImageSrc loads
		// immediately when the widget is attached, and setPlaceholder always loads immediately.
		for (String key : attrs.keys()) {
			switch (key) {
				case "src":
					applySrc(image, attrs);
					break;

				case "placeholder":
					applyPlaceholder(image, attrs);
					break;

				case "errorImage":
					// Passed on unchecked; loadErrorImage skips a null path and loadSilently skips
					// an empty one.
					image.setErrorImage(attrs.getString("errorImage"));
					break;

				case "mode":
					applyMode(image, attrs);
					break;

				case "tintColor":
					applyTintColor(image, attrs);
					break;

				case "thumbnail":
					applyThumbnail(image, attrs);
					break;

				case "policy":
					applyPolicy(image, attrs);
					break;
			}
		}
	}

	// 设置图片路径
	private void applySrc(ImageWidget image, Attrs attrs) {
		String path = attrs.getString("src");
		// An empty value or an expression keeps the previous source instead of clearing it.
		if (StringUtil.isEmpty(path) || UrlUtils.isExpression(path)) {
			return;
		}
		image.setImageSrc(path);
	}

	// 设置占位图
	private void applyPlaceholder(ImageWidget image, Attrs attrs) {
		final String placeholder = attrs.getString("placeholder");
		if (StringUtil.isEmpty(placeholder) || UrlUtils.isExpression(placeholder)) {
			return;
		}

		image.setPlaceholder(placeholder);
	}

	// 设置scaleType类型
	private void applyMode(ImageWidget image, Attrs attrs) {
		String mode = attrs.getString("mode");

		// A missing mode falls back to scaleToFill; an unknown string matches no case and changes
		// nothing.
		if (mode == null) {
			image.setScaleMode(ScaleMode.SCALE_TO_FILL);
			return;
		}

		//@formatter:off
		switch (mode) {
			// These modes set only the scale type, so gravity from an earlier positional mode
			// stays in place; the positional modes below also set gravity.
			case "scaleToFill": 	image.setScaleMode(ScaleMode.SCALE_TO_FILL);        break;
			case "aspectFit":       image.setScaleMode(ScaleMode.ASPECT_FIT);           break;
			case "aspectFill":      image.setScaleMode(ScaleMode.ASPECT_FILL);          break;
			case "widthFix":     	image.setScaleMode(ScaleMode.WIDTH_FIX);            break;
			case "heightFix":    	image.setScaleMode(ScaleMode.HEIGHT_FIX);           break;

			case "none":     		image.setScaleMode(ScaleMode.NONE);          		break;

			case "top left":     	applyScaleMode(image, ScaleMode.TOP_LEFT);          break;
			case "top right":    	applyScaleMode(image, ScaleMode.TOP_RIGHT);         break;
			case "bottom left":  	applyScaleMode(image, ScaleMode.BOTTOM_LEFT);       break;
			case "bottom right": 	applyScaleMode(image, ScaleMode.BOTTOM_RIGHT);      break;

			case "top":     		applyScaleMode(image, ScaleMode.TOP);          		break;
			case "bottom":  		applyScaleMode(image, ScaleMode.BOTTOM);       		break;
			case "center":  		applyScaleMode(image, ScaleMode.CENTER);       		break;
			case "left":     		applyScaleMode(image, ScaleMode.LEFT);          	break;
			case "right":    		applyScaleMode(image, ScaleMode.RIGHT);         	break;
		}
		//@formatter:on
	}

	private void applyScaleMode(ImageWidget image, ScaleMode mode) {
		image.setScaleMode(mode);
		image.setGravity(mode.getGravity());
	}

	// 设置染色
	private void applyTintColor(ImageWidget image, Attrs attrs) {
		// Ignored below API 21; from there on, an unparseable or missing color clears the tint.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			String value = attrs.getString("tintColor");
			Integer color = ColorUtil.parseColor(value, null);
			if (color != null) {
				image.setImageTintList(ColorStateList.valueOf(color));
			} else {
				image.setImageTintList(null);
			}
		}
	}


	private void applyThumbnail(ImageWidget image, Attrs attrs) {
		Boolean value = TypeUtil.parseBoolean(attrs.getValue("thumbnail"));
		if (value != null) {
			image.setThumbnail(value);
		}
	}


	private void applyPolicy(ImageWidget image, Attrs attrs) {
		String policy = attrs.getString("policy");
		// Only a missing policy is ignored; an unknown name resets the widget to the default
		// policy.
		if (policy != null) {
			image.setCachePolicy(policy);
		}
	}


	private final static int[] SCALE_TYPE_INDEX = new int[ImageView.ScaleType.values().length];

	static {
		// Each slot is guarded on its own, so a ScaleType constant absent on the running platform
		// leaves its slot at 0, which getModeValue reads as having no name.
		try {
			SCALE_TYPE_INDEX[ImageView.ScaleType.MATRIX.ordinal()] = 1;
		} catch (NoSuchFieldError ignored) {}

		try {
			SCALE_TYPE_INDEX[ImageView.ScaleType.FIT_XY.ordinal()] = 2;
		} catch (NoSuchFieldError ignored) {}

		try {
			SCALE_TYPE_INDEX[ImageView.ScaleType.CENTER_CROP.ordinal()] = 3;
		} catch (NoSuchFieldError ignored) {}

		try {
			SCALE_TYPE_INDEX[ImageView.ScaleType.FIT_CENTER.ordinal()] = 4;
		} catch (NoSuchFieldError ignored) {}

		try {
			SCALE_TYPE_INDEX[ImageView.ScaleType.CENTER_INSIDE.ordinal()] = 5;
		} catch (NoSuchFieldError ignored) {}
	}

	@Override
	public Object getValue(ImageWidget image, String key) {
		switch (key) {
			case "src":
				return getSrcValue(image);

			case "height":
				return image.getHeight();
			case "width":
				return image.getWidth();

			case "mode":
				return getModeValue(image);
		}

		return super.getValue(image, key);
	}

	private Object getSrcValue(ImageWidget image) {
		return image.getImageSrc();
	}

	private Object getModeValue(ImageWidget image) {
		// Example: aspectFit uses FIT_CENTER, slot 4, and reads back as aspectFit; top, widthFix
		// and heightFix use FIT_XY, slot 2, and read back as scaleToFill, as does any mode while
		// an invalid drawable forces FIT_XY; CENTER_INSIDE (slot 5) and any slot left at 0 give
		// null.
		switch (SCALE_TYPE_INDEX[image.getScaleType().ordinal()]) {
			case 1:
				return "none";
			case 2:
				return "scaleToFill";
			case 3:
				return "aspectFill";
			case 4:
				return "aspectFit";
		}

		return null;
	}

}
