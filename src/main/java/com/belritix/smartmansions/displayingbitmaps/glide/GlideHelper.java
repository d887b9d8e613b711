package com.belritix.smartmansions.displayingbitmaps.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

public class GlideHelper {

    private static final String LOG_TAG = "GlideHelper";

    private final Context mContext;

    public GlideHelper(Context context) {
        mContext = context;
    }

    /**
     * Loads without disk or memory caching, sized to exactly width by height.
     */
    public void loadLocalThumbnailBitmap(String data, ImageView imageView, int width, int height,
                                         int id, RequestListener listener) {
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .dontTransform()
                .override(width, height)
                .placeholder(id)
                .fitCenter()
                .priority(Priority.HIGH);

        Glide.with(mContext)
                .load(data)
                .listener(listener)
                .apply(options).into(imageView);

    }


    public void loadLocalThumbnailBitmap(String data, ImageView mImageView, int width, int height,
                                         int id, RequestListener listener, boolean centerCrop, boolean fitCenter) {
        // Empty or null data skips Glide and shows the placeholder directly.
        if (!TextUtils.isEmpty(data)) {
            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            RequestBuilder<Drawable> setDefaultImage = Glide.with(mContext).load(data);

            // getDrawable throws for an unknown id such as -1 rather than returning null, so the
            // id check after it only runs when a lookup returns null.
            if (mContext.getResources().getDrawable(id) != null) {
                options = options.placeholder(mContext.getResources().getDrawable(id));
            } else if (id != -1) {
                options = options.placeholder(id);
            }

            // A zero width or height keeps the loaded size unchanged.
            if (width != 0 && height != 0) {
                options = options.override(width, height);
            }

            if (fitCenter) {
                options = options.fitCenter();
            }

            // dontTransform is applied last and clears the earlier centerCrop and fitCenter
            // choices, so neither flag changes the result.
            if (centerCrop) {
                options = options.centerCrop().dontTransform();
            } else {
                options = options.dontTransform();
            }

            setDefaultImage.apply(options).listener(listener).into(mImageView);


        } else {
            //set default Image
            Log.d(LOG_TAG, "URL is empty set default placeholder");

            if (mContext.getResources().getDrawable(id) != null) {
                mImageView.setImageDrawable(mContext.getResources().getDrawable(id));
            } else if (id != -1) {
                mImageView.setImageResource(id);
            }
        }
    }

    /**
     * Cancels any pending load and frees the image held for this view.
     */
    public void clear(final ImageView imageView) {
        if (imageView != null) {
            Glide.with(mContext).clear(imageView);
        }
    }

}
