/*
 * Wraps Glide to load an image path or URL into an ImageView, with a drawable resource as
 * placeholder. The first overload always scales to a fixed size and bypasses both caches. The
 * second takes caching, sizing, placeholder and scaling from its arguments, and shows the
 * placeholder directly when the source string is empty. clear drops any load Glide holds for a
 * view.
 */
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

    public void loadLocalThumbnailBitmap(String data, ImageView imageView, int width, int height,
                                         int id, RequestListener listener) {
        // With both caches off, every call decodes the source again at width by height.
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


    public void loadLocalThumbnailBitmap(String data, ImageView imageView, int width, int height,
                                         int id, RequestListener listener, boolean centerCrop, boolean fitCenter) {
        // An empty or null source never reaches Glide; the else branch shows the placeholder
        // directly instead.
        if (!TextUtils.isEmpty(data)) {
            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            RequestBuilder<Drawable> request = Glide.with(mContext).load(data);

            // -1 means no placeholder; it is checked first, as getDrawable throws for it.
            if (id != -1 && mContext.getResources().getDrawable(id) != null) {
                options = options.placeholder(mContext.getResources().getDrawable(id));
            } else if (id != -1) {
                options = options.placeholder(id);
            }

            // If either dimension is zero there is no override, and Glide sizes the image itself.
            if (width != 0 && height != 0) {
                options = options.override(width, height);
            }

            if (fitCenter) {
                options = options.fitCenter();
            }

            // Without centerCrop or fitCenter the image is loaded untransformed.
            if (centerCrop) {
                // When both flags are true, fitCenter is applied first and centerCrop after it.
                options = options.centerCrop();
            } else if (!fitCenter) {
                options = options.dontTransform();
            }

            request.apply(options).listener(listener).into(imageView);


        } else {
            //set default Image
            Log.d(LOG_TAG, "URL is empty set default placeholder");

            // With an id of -1 nothing is set, so the view keeps whatever image it already had.
            if (id != -1 && mContext.getResources().getDrawable(id) != null) {
                imageView.setImageDrawable(mContext.getResources().getDrawable(id));
            } else if (id != -1) {
                imageView.setImageResource(id);
            }
        }
    }

    public void clear(final ImageView imageView) {
        if (imageView != null) {
            // Cancels any pending load for this view and frees its resources; a null view is
            // skipped.
            Glide.with(mContext).clear(imageView);
        }
    }

}
