/*
 * Builds and adjusts the layered drawable behind a horizontal ProgressBar. createLayerDrawable
 * stacks a track, a progress clip and a secondary clip under the platform layer ids, and
 * setLayerTint later finds a layer by one of those ids to tint it, falling back to the bar's tint
 * lists or a colour filter on the whole drawable. setLayerInset pins the bar's height through
 * reflection on ProgressBar's private height fields, whose Field handles are cached in static
 * fields, and then insets every layer. Behaviour splits by platform version at API 21 and API 22.
 */
package com.dorrobex.a.i.a.progress;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.Gravity;
import android.widget.ProgressBar;

import com.dorrobex.border2.SolidColorDrawable;

import java.lang.reflect.Field;

public class ProgressBarHelper {

	/**
	 * Reflection handles for ProgressBar's private mMaxHeight and mMinHeight, shared by every bar
	 * and looked up lazily on the first setBarHeight; a failed lookup leaves null, so the next
	 * call tries again.
	 */
	static Field maxHeightField, minHeightField;

	public static Drawable createLayerDrawable(int backgroundColor,
			int progressColor, int secondaryColor) {
		SolidColorDrawable backgroundDrawable = new SolidColorDrawable(backgroundColor);
		SolidColorDrawable progressDrawable = new SolidColorDrawable(progressColor);

		// ProgressBar sets the level of the progress layers from 0 to 10000 in proportion to
		// progress, and the clip then reveals that share of the colour from the left edge.
		ClipDrawable clipProgress = new ClipDrawable(progressDrawable,
				Gravity.LEFT, ClipDrawable.HORIZONTAL);
		SolidColorDrawable secondaryDrawable = new SolidColorDrawable(secondaryColor);
		ClipDrawable clipSecondary = new ClipDrawable(secondaryDrawable,
				Gravity.LEFT, ClipDrawable.HORIZONTAL);

		// Index order is drawing order: the background is drawn first and the secondary layer
		// last, over the progress layer.
		Drawable[] drawables = new Drawable[] { backgroundDrawable,
				clipProgress, clipSecondary };
		LayerDrawable layerDrawable = new LayerDrawable(drawables);
		// The platform ids let ProgressBar find the layers it levels and let setLayerTint look
		// them up by id.
		layerDrawable.setId(0, android.R.id.background);
		layerDrawable.setId(1, android.R.id.progress);
		layerDrawable.setId(2, android.R.id.secondaryProgress);
		return layerDrawable;
	}

	public static void setLayerTint(ProgressBar progressBar, int color,
			int layerId) {
		Drawable progressDrawable = progressBar.getProgressDrawable();
		if (progressDrawable instanceof LayerDrawable) {
			LayerDrawable layer = (LayerDrawable) progressDrawable;
			Drawable layerDrawable = layer.findDrawableByLayerId(layerId);
			if (layerDrawable != null) {
				// From API 21 the layer is tinted in place. Below it, DrawableCompat.wrap may
				// return a new wrapper, so the wrapper is put back into the LayerDrawable;
				// otherwise the tint would sit on a drawable that is never drawn.
				if (isLollipop()) {
					layerDrawable.setTintList(ColorStateList.valueOf(color));
					// SRC_OVER draws the tint colour over the layer's own pixels, so an opaque
					// tint fully replaces the solid colour.
					layerDrawable.setTintMode(PorterDuff.Mode.SRC_OVER);
				} else {
					layerDrawable = DrawableCompat.wrap(layerDrawable);
					DrawableCompat.setTintList(layerDrawable,
							ColorStateList.valueOf(color));
					DrawableCompat.setTintMode(layerDrawable,
							PorterDuff.Mode.SRC_OVER);
					layer.setDrawableByLayerId(layerId, layerDrawable);
				}
				return;
			}
		}
		// Reached when the drawable is not a LayerDrawable or has no layer with that id; from API
		// 21 the bar's own tint lists cover the three standard ids.
		if (isLollipop()) {
			switch (layerId) {
			case android.R.id.background:
				progressBar.setProgressBackgroundTintList(ColorStateList
						.valueOf(color));
				return;
			case android.R.id.progress:
				progressBar.setProgressTintList(ColorStateList.valueOf(color));
				return;
			case android.R.id.secondaryProgress:
				progressBar.setSecondaryProgressTintList(ColorStateList
						.valueOf(color));
				return;
			default:
				break;
			}
		}
		// Below API 21, or for any other id, the colour filter applies to the whole progress
		// drawable rather than to one layer.
		progressBar.getProgressDrawable().setColorFilter(
				new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_OVER));
	}

	public static void setLayerHeight(ProgressBar progressBar, int height) {
		// LayerDrawable.setLayerHeight exists from API 23, so at API 22 and below the call does
		// nothing; otherwise every layer gets the same height.
		if (isLegacyApi()) {
			return;
		}
		Drawable progressDrawable = progressBar.getProgressDrawable();
		if (progressDrawable instanceof LayerDrawable) {
			LayerDrawable layerDrawable = (LayerDrawable) progressDrawable;
			int count = layerDrawable.getNumberOfLayers();
			for (int i = 0; i < count; i++) {
				layerDrawable.setLayerHeight(i, height);
			}
		}
	}

	/** 实现带边距的进度条 */
	public static void setLayerInset(ProgressBar progressBar,
			int progressBarHeight, int drawableHeight) {
		// The bar's height is pinned first, then each layer is inset top and bottom by half the
		// spare space: bar height 10 with drawable height 6 gives 2, and bar height 9 gives 1
		// after integer division.
		setBarHeight(progressBar, Integer.valueOf(progressBarHeight));
		Drawable progressDrawable = progressBar.getProgressDrawable();
		if (progressDrawable instanceof LayerDrawable) {
			int inset = (progressBarHeight - drawableHeight) / 2;
			LayerDrawable layerDrawable = (LayerDrawable) progressDrawable;
			int count = layerDrawable.getNumberOfLayers();
			for (int i = 0; i < count; i++) {
				layerDrawable.setLayerInset(i, 0, inset, 0, inset);
			}
		}
	}

	/** 通过反射设置进度条高度 */
	private static void setBarHeight(ProgressBar progressBar, Integer height) {
		try {
			if (maxHeightField == null) {
				maxHeightField = findField("mMaxHeight");
			}
			if (minHeightField == null) {
				minHeightField = findField("mMinHeight");
			}
			// If a field lookup failed, this throws a NullPointerException, which the catch below
			// prints, and the bar keeps its height.
			int current = maxHeightField.getInt(progressBar);
			// Writing both min and max to one value fixes the bar's height; an unchanged max skips
			// both writes.
			if (height == current) {
				return;
			}
			maxHeightField.set(progressBar, height);
			minHeightField.set(progressBar, height);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Searches ProgressBar's own declared fields only; on any failure it prints the trace and
	 * returns null.
	 */
	private static Field findField(String name) {
		try {
			Field field = ProgressBar.class.getDeclaredField(name);
			field.setAccessible(true);
			return field;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * True from API 21. Both this and isLegacyApi are true at API 21 and 22.
	 */
	public static boolean isLollipop() {
		boolean flag = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			flag = true;
		}
		return flag;
	}

	public static boolean isLegacyApi() {
		boolean flag = false;
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
			flag = true;
		}
		return flag;
	}
}
