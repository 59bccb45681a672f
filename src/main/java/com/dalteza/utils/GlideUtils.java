package com.dalteza.utils;

import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.dalteza.R;

public class GlideUtils {
    public static void disPlayimageAvder(FragmentActivity activity, String url, ImageView view) {
        Glide.with(activity)
                .load(!TextUtil.isValidate(url) ? "" : url)
                .signature(new StringSignature("jobnew"))
                .error(R.drawable.ic_image_head)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(view);
    }

    public static void disPlayimageAvder(FragmentActivity activity, int url, ImageView view) {
        Glide.with(activity)
                .load(url)
                .signature(new StringSignature("jobnew"))
                .error(R.drawable.ic_image_head)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(view);
    }


    public static void disPlayimageAvder(FragmentActivity activity, Uri url, ImageView view) {
        Glide.with(activity)
                .load(url)
                .signature(new StringSignature("jobnew"))
                .error(R.drawable.ic_image_head)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(view);
    }

    public static void disPlayimageOther(FragmentActivity activity, String url, ImageView view) {
        Glide.with(activity)
                .load(!TextUtil.isValidate(url) ? "" : url)
                .signature(new StringSignature("jobnew"))
                .error(R.drawable.loadingphoto)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(view);
    }

    public static void disPlayimageOther(FragmentActivity activity, int url, ImageView view) {
        Glide.with(activity)
                .load(url)
                .signature(new StringSignature("jobnew"))
                .error(R.drawable.loadingphoto)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(view);
    }

    public static void disPlayimageOther(FragmentActivity activity, Uri url, ImageView view) {
        Glide.with(activity)
                .load(url)
                .signature(new StringSignature("jobnew"))
                .error(R.drawable.loadingphoto)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(view);
    }

    public static void disPlayimageDrawable(FragmentActivity activity, String url, ImageView view, int uridrawable) {
        Glide.with(activity)
                .load(!TextUtil.isValidate(url) ? "" : url)
                .signature(new StringSignature("jobnew"))
                .error(uridrawable)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(view);
    }

    public static void disPlayimageDrawable(FragmentActivity activity, int url, ImageView view, int uridrawable) {
        Glide.with(activity)
                .load(url)
                .signature(new StringSignature("jobnew"))
                .error(uridrawable)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(view);
    }

    public static void disPlayimageDrawable(FragmentActivity activity, Uri url, ImageView view, int uridrawable) {
        Glide.with(activity)
                .load(url)
                .signature(new StringSignature("jobnew"))
                .error(uridrawable)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(view);
    }
}
