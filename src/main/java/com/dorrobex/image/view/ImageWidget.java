/*
 * Shows one main image loaded from a source string, with an optional placeholder, error image,
 * rounded corners and gravity. setImageSrc stores the source. Once the view is attached, loadImage
 * clears and unlocks it, shows the placeholder and asks the module's image loader for the main
 * image with the current thumbnail and cache settings. The outcome is recorded in loadState and
 * passed to the LoadEventDispatcher if one is set. A main image locks the view, and placeholder or
 * error images, loaded through loadSilently, show only while it is unlocked, so a late placeholder
 * cannot cover the main image.
 */
package com.dorrobex.image.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dorrobex.engine.ModuleContext;
import com.dorrobex.engine.util.DensityUtils;
import com.dorrobex.engine.layout.node.LayoutNode;
import com.dorrobex.engine.loader.ImageLoadCallback;
import com.dorrobex.engine.ui.render.BitmapSource;
import com.dorrobex.widget.container.ImageLayoutParent;
import com.dorrobex.engine.ui.widget.shape.CornerRadiusHost;
import com.evdavex.common.image.CornerShape;
import com.evdavex.common.image.DrawableUtils;
import com.evdavex.core.image.ImageRequest;

/**
 * 图片控件，全名为 :[image]
 */
public class ImageWidget extends ImageView implements CornerRadiusHost, BitmapSource {
    // 优先读取缓存，否则从网络请求图片
    public static int CACHE_ELSE_NETWORK = 1;
    // 不使用本地图片缓存
    public static int NO_CACHE = 2;
    // 只读取本地缓存
    public static int CACHE_ONLY = 3;

    // 默认的缓存策略
    public static int DEFAULT_CACHE = ImageWidget.CACHE_ELSE_NETWORK;


    //====================================图片控制参数==================================================//
    // 控件的显示模式
    // 当图片非法时，scaleType会临时改变为ScaleType.FIT_XY
    // 再次设置合法图片时恢复为该模式对应的scaleType
    private ScaleMode scaleMode = null;

    // 图片的缓存策略，随请求一起传给图片加载器
    private int cachePolicy = DEFAULT_CACHE;

    // 是否请求缩略图
    private boolean thumbnail = true;

    // 当前控件中的图片原文，字符串可能来自本地也可能来自网络
    private String imageSrc;

    // 最近一次发起加载的图片原文，用于避免重复加载同一地址
    private String loadedSrc; // 不代表已经载入，也可能正在载入

    // 占位图片原文，字符串可能来自本地,也可能来自网络
    private String placeholder;

    // 错误图片原文，字符串可能来自本地,也可能来自网络
    private String errorImage;

    // 用于加载图片的模块上下文
    private ModuleContext loader;
    /**
     * 圆角属性
     *
     * @see CornerRadiusHost
     */


    private CornerShape cornerShape;
    /**
     * Holds the gravity value of the scale mode, set through setGravity. Any non-zero value
     * makes hasGravity true, which turns on clipping in onDraw and applyGravity on each new main
     * image.
     */
    private int gravity = 0; // 由显示模式的重力属性设置

    //====================================模块状态标识==================================================//
    private boolean attached = false;// 控件是否已添加至窗口

    /**
     * Set only by applyDrawable: true for a non-null drawable, false for null; setImageIfUnlocked
     * never changes it.
     */
    private boolean locked; // 已设置主图片，占位图与错误图不再覆盖

    /**
     * Null until ImageComponent handles the first load or error registration; results that arrive
     * earlier survive only in loadState.
     */
    private LoadEventDispatcher callback;// 用于分发控件的加载事件


    // 0:未加载 1:加载中 2:加载成功 3:加载失败
    private int loadState = 0;

    public ImageWidget(ModuleContext context) {
        super(context.getContext());
        this.loader = context;
        init();
    }

    private void init() {
        setAdjustViewBounds(true);
        setScaleType(ScaleType.FIT_XY);
        setCropToPadding(true);
    }

    @Override
    protected void onAttachedToWindow() {
        // Set before loadImage below, because setImageSrc loads directly only while attached; a
        // source set before attach is loaded from here.
        attached = true;
        super.onAttachedToWindow();
        // 适配widthFix,heightFix
        if (ScaleMode.WIDTH_FIX.equals(scaleMode)) {
            // Written from the scaleMode current at each attach, so choosing widthFix or heightFix
            // on an already attached view reaches the layout node only at the next attach.
            LayoutNode.of(this).setHeight(-3);
        }

        if (ScaleMode.HEIGHT_FIX.equals(scaleMode)) {
            LayoutNode.of(this).setWidth(-3);
            LayoutNode.of(this).setFlexShrink(0);
        }

        // 载入图片
        loadImage();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        super.onDetachedFromWindow();
    }

    @Override
    public final void setCornerRadii(float topLeftRadius, float topRightRadius, float bottomRightRadius, float bottomLeftRadius) {
        if (cornerShape == null) {
            // 将圆角属性装载到控件中
            cornerShape = new CornerShape();
        }
        cornerShape.setRadii(topLeftRadius, topRightRadius, bottomRightRadius, bottomLeftRadius);
    }

    public void applyDrawable(Drawable drawable) {
        // The drawable is set before applyGravity so the gravity lands on the new image; null
        // unlocks the view so placeholder and error images can show again.
        setImageDrawable(drawable);
        if (drawable != null) {
            // 当设置了一个具体的图片时，锁定控件
            setLocked(true);
            // 当图片被设置时，重新应用重力属性
            applyGravity();
        } else {
            setLocked(false);
        }
    }

    public void setImageIfUnlocked(Drawable drawable) {
        if (isLocked()) {
            // 控件已锁定时不替换图片
            return;
        }
        setImageDrawable(drawable);
    }

    public void setCallback(LoadEventDispatcher callback) {
        this.callback = callback;
    }

    public LoadEventDispatcher getCallback() {
        return callback;
    }

    /**
     * 控件长宽变化时的回调
     */
    @Override
    public void requestLayout() {
        // 控件尚未添加至父容器时getParent()返回空
        if (getParent() != null) {
            ((ImageLayoutParent) this.getParent()).onChildRequestLayout(this);
        }
        super.requestLayout();
    }

    /**
     * 对图片进行临时调整
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        // Drawables that DrawableUtils.isInvalid rejects are always drawn FIT_XY. Valid ones get
        // scaleMode's type back, or keep the current type when there is no scaleMode. Going
        // through super.setScaleType leaves scaleMode itself untouched.
        if (DrawableUtils.isInvalid(drawable)) {
            // 当设置的图片非法时,临时将控件的ScaleType重置为ScaleType.FIT_XY
            if (getScaleType() != ScaleType.FIT_XY) {
                super.setScaleType(ScaleType.FIT_XY);
            }
        } else {
            // 恢复控件原本的ScaleType
            if (scaleMode != null && !scaleMode.matchesScaleType(getScaleType())) {
                super.setScaleType(scaleMode.getScaleType());
            }
        }
        super.setImageDrawable(drawable);
    }

    /**
     * 重绘控件
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // The content area in scrolled view coordinates: a view 100 px wide with 10 px padding on
        // each side and no scroll gives left 10 and right 90.
        int left = getScrollX() + getPaddingLeft();
        int top = getScrollY() + getPaddingTop();
        int right = getScrollX() + getRight() - getLeft() - getPaddingRight();
        int bottom = getScrollY() + getBottom() - getTop() - getPaddingBottom();
        RectF rect = new RectF(left, top, right, bottom);

        if (this.hasGravity()) {
            CornerShape.clipBounds(canvas, rect);
        }

        // 处理圆角
        if (cornerShape != null) {
            cornerShape.draw(canvas, rect);
        }

        super.onDraw(canvas);
    }


    public final void setScaleMode(ScaleMode scaleMode) {
        // Gravity is left alone here and set only by the updater's applyScaleMode, so going from a
        // positional mode to aspectFit keeps the old gravity; a null mode throws.
        this.scaleMode = scaleMode;
        super.setScaleType(scaleMode.getScaleType());
    }

    /**
     * 设置控件的图片
     */
    public void setImageSrc(String image) {
        this.imageSrc = image;
        // A detached view only stores the source; onAttachedToWindow loads it later.
        setLoadState(0);
        if (attached) {
            loadImage();
        }
    }

    public String getImageSrc() {
        return imageSrc;
    }

    /**
     * 设置占位图
     */
    public void setPlaceholder(String placeholderPath) {
        // Requested at once, whether the view is attached or not; loadSilently drops it while a
        // main image holds the lock.
        this.placeholder = placeholderPath;
        // 立即载入占位图
        loadPlaceholder();
    }

    /**
     * The image shown when the source fails to load.
     */
    public void setErrorImage(String errorImagePath) {
        this.errorImage = errorImagePath;
    }

    public final void setGravity(int gravity) {
        this.gravity = gravity;
        applyGravity();
    }

    public final boolean hasGravity() {
        return (gravity != 0);
    }

    /**
     * 设置是否请求缩略图
     */
    public void setThumbnail(boolean thumbnail) {
        this.thumbnail = thumbnail;
    }

    public boolean isThumbnail() {
        return thumbnail;
    }


    public void setCachePolicy(String policy) {
        // Like thumbnail, read only when loadImage builds a request, so a change affects the next
        // load, not one already running.
        cachePolicy = parseCachePolicy(policy);
    }

    // 将策略名称转换为缓存策略值，未知名称返回默认策略
    public static int parseCachePolicy(String policy) {
        // The null check keeps the switch from throwing. For example, no_cache gives 2, while
        // null, empty or unknown names give DEFAULT_CACHE, which is read at each call because it
        // is not final.
        if (policy != null) {
            switch (policy) {
                case "default":
                    return DEFAULT_CACHE;
                case "cache_else_network":
                    return CACHE_ELSE_NETWORK;
                case "cache_only":
                    return CACHE_ONLY;
                case "no_cache":
                    return NO_CACHE;
            }
        }
        return DEFAULT_CACHE;
    }

    public boolean isLocked() {
        return locked;
    }

    private void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * 对图片应用重力属性
     */
    private void applyGravity() {
        if (hasGravity()) {
            DrawableUtils.applyGravity(getDrawable(), gravity);
        }
    }

    @Override
    public final Bitmap getBitmap() {
        return DrawableUtils.toBitmap(getDrawable());
    }

    /**
     * 加载控件的图片
     */
    private void loadImage() {
        if (loader == null) {
            return;
        }
        // A source equal to the last requested one is never requested again, even while that
        // request is still running or after it failed. Clearing the view before loadPlaceholder
        // below matters, because loadSilently shows nothing while the view is locked.
        if (TextUtils.isEmpty(imageSrc) || imageSrc.equals(loadedSrc)) {
            return;
        }

        loadedSrc = this.imageSrc;

        // 清空原有的图片
        applyDrawable(null);

        //加载占位图
        loadPlaceholder();


        ImageRequest request = ImageRequest.create(loadedSrc);

        request.width = 0;
        request.height = 0;
        request.thumbnail = isThumbnail();
        request.cachePolicy = cachePolicy;
        setLoadState(1);

        loader.getImageLoader().load(request, new ImageLoadCallback<ImageWidget>(this, loadedSrc) {
            @Override
            protected void onSuccess(ImageWidget widget, Drawable drawable) {
                // State 2 is set before notifying, so a dispatcher created later can still replay
                // the load event. The size sent is the drawable's intrinsic size in dp, not the
                // view's size.
                setLoadState(2);

                widget.applyDrawable(drawable);

                int height = DensityUtils.pxToDp(drawable.getIntrinsicHeight());
                int width = DensityUtils.pxToDp(drawable.getIntrinsicWidth());

                ImageWidget.this.notifyCallback(true, width, height);
            }

            @Override
            protected void onFailure(ImageWidget widget, Drawable drawable) {
                setLoadState(3);

                // A drawable supplied with the failure shows only while the view is unlocked;
                // without one, the error image is loaded instead.
                if (drawable != null) {
                    widget.setImageIfUnlocked(drawable);
                } else {
                    widget.loadErrorImage();
                }

                ImageWidget.this.notifyCallback(false, 0, 0);
            }
        });
    }

    private void loadSilently(String path) {
        // Never touches loadState, the lock or the dispatcher; a main image that is already shown
        // makes this a no-op.
        if (isLocked() || loader == null) {
            return;
        }

        if (TextUtils.isEmpty(path)) {
            return;
        }

        // 在载入占位图或错误图之前，先清空控件中的图片
        setImageIfUnlocked(null);

        ImageRequest request = ImageRequest.create(path);

        loader.getImageLoader().load(request, new ImageLoadCallback<ImageWidget>(this, null) {
            @Override
            protected void onSuccess(ImageWidget widget, Drawable drawable) {
                // The lock is checked again on arrival, so a placeholder finishing after the main
                // image is dropped.
                widget.setImageIfUnlocked(drawable);
            }

            @Override
            public void onFailed(Drawable drawable) {
            }

        });
    }

    void loadPlaceholder() {
        if (placeholder != null) {
            loadSilently(placeholder);
        }
    }

    void loadErrorImage() {
        if (errorImage != null) {
            loadSilently(errorImage);
        }
    }

    private void setLoadState(int state) {
        loadState = state;
    }

    int getLoadState() {
        return loadState;
    }

    /**
     * 将加载结果通知给事件分发器
     */
    private void notifyCallback(boolean loaded, int width, int height) {
        // Without a dispatcher the result is dropped here; LoadEventDispatcher later recovers it
        // from getLoadState.
        if (callback == null) {
            return;
        }

        if (loaded) {
            callback.onSizeKnown(width, height);
        } else {
            callback.onFailed();
        }
    }

    @Override
    public String toString() {
        return "[image]";
    }

}
