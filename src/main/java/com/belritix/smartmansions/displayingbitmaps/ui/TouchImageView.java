package com.belritix.smartmansions.displayingbitmaps.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose image is fitted to the view and centred, then zoomed with two fingers (up to
 * {@link #MAX_ZOOM} times) and moved with one. The image is kept over the view: it is centred
 * where it is smaller than the view and cannot be moved past its edges where it is larger.
 */
public class TouchImageView extends ImageView {
    private static final float MAX_ZOOM = 4f;

    private final Matrix mMatrix = new Matrix();
    private final RectF mImageBounds = new RectF();
    private final ScaleGestureDetector mScaleDetector;
    private float mZoom = 1f;
    private float mLastX;
    private float mLastY;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the MATRIX scale type makes setImageMatrix decide where the image is drawn.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamped to 1..MAX_ZOOM. For example, at zoom 3.5 with a scale factor of 1.5 the
                // zoom becomes 4 and the applied factor is 4/3.5 ≈ 1.14.
                float zoom = Math.max(1f, Math.min(mZoom * detector.getScaleFactor(), MAX_ZOOM));
                // The matrix already holds the old zoom, so only the ratio is applied.
                float factor = zoom / mZoom;
                mZoom = zoom;
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepImageInView();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so isInProgress below is current.
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // go on moving with the finger that stays
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                // Restarting from the remaining finger's point keeps the image from jumping.
                mLastX = event.getX(remaining);
                mLastY = event.getY(remaining);
                break;
            case MotionEvent.ACTION_MOVE:
                // A pinch must not also pan the image.
                if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    keepImageInView();
                }
                // Updated even when not panning, so the first drag after a pinch starts from where
                // the finger is.
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            default:
                break;
        }
        // a zoomed image takes the drags that a pager or a list would take otherwise
        getParent().requestDisallowInterceptTouchEvent(mZoom > 1f);
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Fits the whole image in the view, centred, unzoomed.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        // setImageDrawable also runs from ImageView's constructor, before this class's fields exist
        if (mMatrix == null || drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float width = drawable.getIntrinsicWidth();
        float height = drawable.getIntrinsicHeight();
        // The smaller ratio fits the whole image. For example, a 2000x1000 image in a 1000x1000
        // view gets 0.5, which leaves 250 px above and below.
        float scale = Math.min(getWidth() / width, getHeight() / height);
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate((getWidth() - width * scale) / 2, (getHeight() - height * scale) / 2);
        // The matrix now holds only the fit, so the zoom is reset with it.
        mZoom = 1f;
        setImageMatrix(mMatrix);
    }

    private void keepImageInView() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        mImageBounds.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // These bounds are where the image currently sits in view pixels.
        mMatrix.mapRect(mImageBounds);
        mMatrix.postTranslate(offsetInView(mImageBounds.left, mImageBounds.right, getWidth()),
                offsetInView(mImageBounds.top, mImageBounds.bottom, getHeight()));
        setImageMatrix(mMatrix);
    }

    /**
     * @return the move that centres an image side smaller than the view, or that brings an edge of
     * a larger one back to the view's edge
     */
    private static float offsetInView(float start, float end, int viewSize) {
        // For example, an image 600 wide at start 100 in a 1000 view moves (1000-600)/2-100 = 100,
        // so it spans 200..800.
        if (end - start <= viewSize) {
            return (viewSize - (end - start)) / 2 - start;
        }
        // The image is wider than the view here, so at most one of these edge gaps can exist.
        if (start > 0) {
            return -start;
        }
        if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }
}
