/*
 * Static helpers that apply asset typefaces to a TextView through a shared cache, build Fresco
 * controllers that load a URI resized toward a target size (one variant marks the bitmap as having
 * alpha), and create number formats whose decimal separator is '.' in every locale. The methods
 * share only the font cache and need no call order.
 */
package com.evravik.noralighting.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.Locale;

public class AppUtils {

    /**
     * Keyed by asset path and shared by every caller; Hashtable's methods are synchronized.
     */
    private static Hashtable<String, Typeface> fontCache = new Hashtable<>();

    /**
     * Font api
     */
    public static void setCustomFont(TextView textView, Context ctx, String name) {
        // A null name leaves the view's typeface unchanged, and so does a font that fails to load.
        if (name==null) return;

        Typeface typeface = getTypeface(ctx, name);
        if (typeface != null) {
            textView.setTypeface(typeface);
        }
    }

    private static Typeface getTypeface(Context context, String name) {
        // Only successful loads are cached, so a failing path is tried again on every call.
        Typeface tf = fontCache.get(name);
        if(tf == null) {
            try {
                tf = Typeface.createFromAsset(context.getAssets(), name);
            }
            catch (Exception e) {
                return null;
            }
            fontCache.put(name, tf);
        }
        return tf;
    }

    /**
     * Image processing
     */
    public static PipelineDraweeController processImage(String source, int width, int height) {
        // ResizeOptions lets the pipeline decode a large image downscaled toward width by height;
        // the caller still has to set the returned controller on a drawee view.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(source))
            .setResizeOptions(new ResizeOptions(width, height))
            .build();

        return (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
            .setImageRequest(request)
            .build();
    }

    public static PipelineDraweeController processImageWithAlpha(String source, int width, int height) {
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(source))
            .setResizeOptions(new ResizeOptions(width, height))
            .setPostprocessor(new BasePostprocessor() {
                @Override
                public void process(Bitmap bitmap) {
                    super.process(bitmap);
                    // Marks the bitmap as having alpha, so its transparent pixels are drawn as
                    // such. Pixel data is left as the default processing produced it.
                    bitmap.setHasAlpha(true);
                }
            })
            .build();

        return (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
            .setImageRequest(request)
            .build();
    }

    public static NumberFormat getStandardDecimalFormat() {
        // Only the separator is forced, so a German-locale device prints "3.14" rather than
        // "3,14". "#.##" keeps at most two decimals and drops trailing zeros: 3.14159 gives
        // "3.14", 2.0 gives "2", and 0.46 gives ".46".
        DecimalFormatSymbols customSymbols = new DecimalFormatSymbols(Locale.getDefault());
        customSymbols.setDecimalSeparator('.');

        return new DecimalFormat("#.##", customSymbols);
    }

    public static NumberFormat getDistanceDecimalFormat() {
        DecimalFormatSymbols customSymbols = new DecimalFormatSymbols(Locale.getDefault());
        customSymbols.setDecimalSeparator('.');

        // Exactly one decimal is always printed: 3 gives "3.0" and 2.46 gives "2.5".
        NumberFormat instance = new DecimalFormat("#.#", customSymbols);
        instance.setMaximumFractionDigits(1);
        instance.setMinimumFractionDigits(1);
        return instance;
    }

    public static NumberFormat getRatingDecimalFormat() {
        DecimalFormatSymbols customSymbols = new DecimalFormatSymbols(Locale.getDefault());
        customSymbols.setDecimalSeparator('.');

        // Same setup as the distance format, so 4 gives "4.0".
        NumberFormat instance = new DecimalFormat("#.#", customSymbols);
        instance.setMaximumFractionDigits(1);
        instance.setMinimumFractionDigits(1);
        return instance;
    }
}
