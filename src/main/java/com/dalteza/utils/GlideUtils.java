/*
 * Loads images into an ImageView with Glide, tied to a FragmentActivity's lifecycle, in three
 * groups that differ only in the error drawable. The error drawable is a head placeholder, a
 * loading photo, or one the caller passes. Each group accepts a URL string, a resource id or a
 * Uri. Every request adds the same fixed string signature to its cache key and uses
 * DiskCacheStrategy.ALL.
 */
package com.dalteza.utils;

import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.dalteza.R;

public class GlideUtils {
    /**
     * A URL that TextUtil.isValidate rejects is swapped for an empty string before loading, so a
     * null URL is never passed to load.
     */
    public static void disPlayimageAvder(FragmentActivity activity, String url, ImageView view) {
        // The signature is part of every cache key, so changing this string makes all entries
        // cached by these methods unreachable.
        Glide.with(activity)
                .load(!TextUtil.isValidate(url) ? "" : url)
                .signature(new StringSignature("jobnew"))
                .error(R.drawable.ic_image_head)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(view);
    }

    /**
     * Resource variant: the id goes to Glide unchanged, without the validity check used for URL
     * strings.
     */
    public static void disPlayimageAvder(FragmentActivity activity, int resId, ImageView view) {
        Glide.with(activity)
                .load(resId)
                .signature(new StringSignature("jobnew"))
                .error(R.drawable.ic_image_head)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(view);
    }


    /**
     * Uri variant: the Uri is passed to load as is, with no check.
     */
    public static void disPlayimageAvder(FragmentActivity activity, Uri uri, ImageView view) {
        Glide.with(activity)
                .load(uri)
                .signature(new StringSignature("jobnew"))
                .error(R.drawable.ic_image_head)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(view);
    }

    /**
     * Same URL handling as disPlayimageAvder, but a failed load shows the loadingphoto drawable.
     */
    public static void disPlayimageOther(FragmentActivity activity, String url, ImageView view) {
        Glide.with(activity)
                .load(!TextUtil.isValidate(url) ? "" : url)
                .signature(new StringSignature("jobnew"))
                .error(R.drawable.loadingphoto)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(view);
    }

    public static void disPlayimageOther(FragmentActivity activity, int resId, ImageView view) {
        Glide.with(activity)
                .load(resId)
                .signature(new StringSignature("jobnew"))
                .error(R.drawable.loadingphoto)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(view);
    }

    public static void disPlayimageOther(FragmentActivity activity, Uri uri, ImageView view) {
        Glide.with(activity)
                .load(uri)
                .signature(new StringSignature("jobnew"))
                .error(R.drawable.loadingphoto)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(view);
    }

    /**
     * The caller picks the error drawable through errorResId, and the URL is still checked and
     * emptied like in the other string variants.
     */
    public static void disPlayimageDrawable(FragmentActivity activity, String url, ImageView view, int errorResId) {
        Glide.with(activity)
                .load(!TextUtil.isValidate(url) ? "" : url)
                .signature(new StringSignature("jobnew"))
                .error(errorResId)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(view);
    }

    public static void disPlayimageDrawable(FragmentActivity activity, int resId, ImageView view, int errorResId) {
        Glide.with(activity)
                .load(resId)
                .signature(new StringSignature("jobnew"))
                .error(errorResId)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(view);
    }

    /**
     * DiskCacheStrategy.ALL stores both the source and the resized result, so a repeated load of
     * the same Uri at the same size can skip decoding.
     */
    public static void disPlayimageDrawable(FragmentActivity activity, Uri uri, ImageView view, int errorResId) {
        Glide.with(activity)
                .load(uri)
                .signature(new StringSignature("jobnew"))
                .error(errorResId)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(view);
    }
}
