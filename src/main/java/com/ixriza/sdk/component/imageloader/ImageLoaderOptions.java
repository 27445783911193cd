/*
 * Holds the settings for one image load: the source (URL, file path, resource id or raw object),
 * the target view, size, placeholder and error images, and scale and shape modes. It also records
 * which result forms are wanted, each with an optional callback. Builder collects the values and
 * build copies them into an options object that has only getters. url and file also turn on GIF
 * mode when the path ends in ".gif". Each listener interface pairs a success callback that carries
 * the loaded resource with a failure callback.
 */
package com.ixriza.sdk.component.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import java.io.File;

public class ImageLoaderOptions {
    private Context                   context;
    private View                      targetView;
    /**
     * Any object given to Builder.rawUri, stored without being checked or converted.
     */
    private Object                    rawUri;
    private String                    url;
    private int                       resId;
    private String                    filePath;
    /**
     * width and height are already in pixels, because Builder.size converts them from dp; they
     * stay 0 if size is never called.
     */
    private int                       width;
    private int                       height;
    private int                       placeHolderResId;
    private Drawable                  placeHolderDrawable;
    private int                       errorResId;
    private Drawable                  errorDrawable;
    /**
     * Passed through unchanged from Builder.scaleMode; this class defines no values for it.
     */
    private int                       scaleMode;
    /**
     * 0 by default, 1 after asRoundRect and 2 after asCircle. Whichever of those is called last
     * decides the value.
     */
    private int                       shapeMode;
    /**
     * Only asRoundRect sets this, and it is stored as given without dp conversion. A later
     * asCircle changes shapeMode but leaves the radius in place.
     */
    private int                       roundRectRadius;
    /**
     * The as* flags are independent, so several can be true at once. Nothing here makes one form
     * exclusive.
     */
    private boolean                   asDrawable;
    private OnDrawableListener        onDrawableListener;
    private boolean                   asGif;
    private OnGifDrawableListener     onGifDrawableListener;
    private boolean                   asBitmap;
    private OnBitmapListener          onBitmapListener;
    private boolean                   asFile;
    private OnFileListener            onFileListener;
    private OnResourceInterceptListener onResourceInterceptListener;

    public Context getContext() {
        return context;
    }

    public Drawable getErrorDrawable() {
        return errorDrawable;
    }

    public int getErrorResId() {
        return errorResId;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getHeight() {
        return height;
    }

    public OnBitmapListener getOnBitmapListener() {
        return onBitmapListener;
    }

    public OnDrawableListener getOnDrawableListener() {
        return onDrawableListener;
    }

    public OnFileListener getOnFileListener() {
        return onFileListener;
    }

    public OnGifDrawableListener getOnGifDrawableListener() {
        return onGifDrawableListener;
    }

    public OnResourceInterceptListener getOnResourceInterceptListener() {
        return onResourceInterceptListener;
    }

    public Drawable getPlaceHolderDrawable() {
        return placeHolderDrawable;
    }

    public int getPlaceHolderResId() {
        return placeHolderResId;
    }

    public Object getRawUri() {
        return rawUri;
    }

    public int getResId() {
        return resId;
    }

    public int getRoundRectRadius() {
        return roundRectRadius;
    }

    public int getScaleMode() {
        return scaleMode;
    }

    public int getShapeMode() {
        return shapeMode;
    }

    public View getTargetView() {
        return targetView;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public boolean isAsBitmap() {
        return asBitmap;
    }

    public boolean isAsDrawable() {
        return asDrawable;
    }

    public boolean isAsFile() {
        return asFile;
    }

    public boolean isAsGif() {
        return asGif;
    }

    /**
     * Copies the builder's values one by one, so builder calls made after build do not change this
     * object. Referenced objects such as the view, drawables and listeners are shared, not copied.
     */
    private ImageLoaderOptions(Builder builder) {
        context = builder.context;
        targetView = builder.targetView;
        rawUri = builder.rawUri;
        url = builder.url;
        resId = builder.resId;
        filePath = builder.filePath;
        width = builder.width;
        height = builder.height;
        placeHolderResId = builder.placeHolderResId;
        placeHolderDrawable = builder.placeHolderDrawable;
        errorResId = builder.errorResId;
        errorDrawable = builder.errorDrawable;
        scaleMode = builder.scaleMode;
        shapeMode = builder.shapeMode;
        roundRectRadius = builder.roundRectRadius;
        asDrawable = builder.asDrawable;
        onDrawableListener = builder.onDrawableListener;
        asGif = builder.asGif;
        onGifDrawableListener = builder.onGifDrawableListener;
        asBitmap = builder.asBitmap;
        onBitmapListener = builder.onBitmapListener;
        asFile = builder.asFile;
        onFileListener = builder.onFileListener;
        onResourceInterceptListener = builder.onResourceInterceptListener;
    }

    /**
     * Fields not set stay at 0, null or false. Each setter returns the same builder so calls can
     * be chained.
     */
    public static final class Builder {
        private boolean asBitmap;
        private boolean asDrawable;
        private boolean asFile;
        private boolean asGif;
        private boolean isSync      = false;
        private Context context;
        private Drawable errorDrawable;
        private int        errorResId;
        private String     filePath;
        private int        height;
        private View       targetView;
        private Object     rawUri;
        private String     url;
        private int        resId;
        private int        width;
        private int        placeHolderResId;
        private Drawable   placeHolderDrawable;
        private int        scaleMode;
        private int        shapeMode;
        private int        roundRectRadius;
        private OnDrawableListener          onDrawableListener;
        private OnGifDrawableListener       onGifDrawableListener;
        private OnBitmapListener            onBitmapListener;
        private OnFileListener              onFileListener;
        private OnResourceInterceptListener onResourceInterceptListener;


        /**
         * The context is kept for the dp-to-pixel conversion in size and is also passed on to the
         * built options.
         */
        public Builder(Context context){
            this.context = context;
        }

        public Builder asBitmap() {
            this.asBitmap = true;
            return this;
        }

        public Builder asCircle() {
            this.shapeMode = 2;
            return this;
        }

        public Builder asDrawable() {
            this.asDrawable = true;
            return this;
        }

        public Builder asFile() {
            this.asFile = true;
            return this;
        }

        public Builder asGif() {
            this.asGif = true;
            return this;
        }

        public Builder asRoundRect(int radius) {
            this.roundRectRadius = radius;
            this.shapeMode = 1;
            return this;
        }

        /**
         * Each call creates a new, independent options object from the builder's current state.
         */
        public ImageLoaderOptions build() {
            return new ImageLoaderOptions(this);
        }

        public Builder error(int errorResId) {
            this.errorResId = errorResId;
            return this;
        }

        /**
         * filePath must not be null, because endsWith is called on it. The check is
         * case-sensitive: "a.gif" sets asGif, but "a.GIF" does not. Once set, asGif stays true
         * even if a later call passes a non-GIF path.
         */
        public Builder file(String filePath) {
            this.filePath = filePath;
            if(filePath.endsWith(".gif")){
                asGif = true;
            }
            return this;
        }

        public Builder into(View targetView) {
            this.targetView = targetView;
            return this;
        }

        public Builder listener(OnResourceInterceptListener listener) {
            this.onResourceInterceptListener = listener;
            return this;
        }

        public Builder placeHolder(int placeHolderResId) {
            this.placeHolderResId = placeHolderResId;
            return this;
        }

        public Builder rawUri(Object rawUri) {
            this.rawUri = rawUri;
            return this;
        }

        public Builder res(int resId) {
            this.resId = resId;
            return this;
        }

        public Builder scaleMode(int scaleMode) {
            this.scaleMode = scaleMode;
            return this;
        }

        /**
         * Both arguments are taken in dp and stored in pixels through DisplayUtil.dpToPx with the
         * builder's context.
         */
        public Builder size(int width, int height) {
            this.width = DisplayUtil.dpToPx(context, width);
            this.height = DisplayUtil.dpToPx(context, height);
            return this;
        }

        /**
         * Same GIF rule as file: a null url throws, the suffix test is case-sensitive, and asGif
         * is only ever turned on, never off.
         */
        public Builder url(String url) {
            this.url = url;
            if(url.endsWith(".gif")){
                asGif = true;
            }
            return this;
        }

        /**
         * The listener overloads set the same flag as the no-argument forms and also store the
         * callback. With the plain asBitmap(), getOnBitmapListener returns null.
         */
        public Builder asBitmap(OnBitmapListener onBitmapListener) {
            this.asBitmap = true;
            this.onBitmapListener = onBitmapListener;
            return this;
        }

        public Builder asDrawable(OnDrawableListener onDrawableListener) {
            this.asDrawable = true;
            this.onDrawableListener = onDrawableListener;
            return this;
        }

        public Builder asFile(OnFileListener onFileListener) {
            this.asFile = true;
            this.onFileListener = onFileListener;
            return this;
        }

        public Builder asGif(OnGifDrawableListener onGifDrawableListener) {
            this.asGif = true;
            this.onGifDrawableListener = onGifDrawableListener;
            return this;
        }


        /**
         * The drawable is stored apart from the resource id set by error(int), so both can be set
         * at once and the options object keeps both.
         */
        public Builder error(Drawable errorDrawable) {
            this.errorDrawable = errorDrawable;
            return this;
        }

        /**
         * Like error(Drawable), this is kept apart from placeHolder(int), and both values reach
         * the options object.
         */
        public Builder placeHolder(Drawable placeHolderDrawable) {
            this.placeHolderDrawable = placeHolderDrawable;
            return this;
        }
    }

    /**
     * The bitmap, drawable, file and GIF listener interfaces have the same shape. onSuccess
     * receives the loaded resource, and onFailed takes no arguments, so no error detail is passed.
     */
    public interface OnBitmapListener {
        void onSuccess(Bitmap resource);

        void onFailed();
    }

    public interface OnDrawableListener {
        void onSuccess(Drawable resource);

        void onFailed();
    }

    public interface OnFileListener {
        void onSuccess(File resource);

        void onFailed();
    }


    public interface OnGifDrawableListener {
        void onSuccess(GifDrawable resource);

        void onFailed();
    }

}
