package com.belritix.smartmansions.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.belritix.smartmansions.tools.TourState;

/**
 * Lets a row of a tour list be swiped to the right to show a button under it: "Delete" for a tour
 * whose content is on the device and, unless the controller is for deleting only, "Cancel" for a
 * tour that is downloading. Other rows do not swipe. A row never swipes out: let go past the
 * button's width it stays open, otherwise it slides back. Tapping the button closes the row and
 * calls {@link SwipeControllerActions#onRightClicked}; touching anywhere else closes it.
 * The button is drawn by {@link #onDraw(Canvas)}, which the list's item decoration must call.
 */
public class SwipeController extends ItemTouchHelper.Callback {

    /**
     * Tells the state of the tour at a list position.
     */
    public interface TourAvailableCallback {
        TourState getTourAvailableStatus(int position);
    }

    private static final float BUTTON_WIDTH_DP = 100f;
    private static final float BUTTON_TEXT_SIZE_SP = 16f;
    private static final String DELETE_LABEL = "Delete";
    private static final String CANCEL_LABEL = "Cancel";
    private static final int DELETE_COLOR = Color.rgb(0xD3, 0x2F, 0x2F);
    private static final int CANCEL_COLOR = Color.rgb(0x75, 0x75, 0x75);

    private final SwipeControllerActions mActions;
    private final TourAvailableCallback mTourAvailableCallback;
    private final boolean mDeleteOnly;
    private final float mButtonWidth;
    private final Paint mButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mButtonRect = new RectF();

    private RecyclerView mRecyclerView;
    /** The row last swiped, whose button is drawn while the row is moved aside. */
    private RecyclerView.ViewHolder mSwipedHolder;
    /** The row that stays open, or null. */
    private RecyclerView.ViewHolder mOpenHolder;
    /**
     * Set on a press inside the button, cleared on the following up or cancel.
     */
    private boolean mButtonPressed;

    /**
     * @param context gives the display density
     * @param actions called when the button is tapped
     * @param tourAvailableCallback tells each row's state
     * @param deleteOnly true when only rows with content swipe, to be deleted; false to also let
     *                   downloading rows swipe, to be cancelled
     */
    public SwipeController(Context context, SwipeControllerActions actions,
                           TourAvailableCallback tourAvailableCallback, boolean deleteOnly) {
        mActions = actions;
        mTourAvailableCallback = tourAvailableCallback;
        mDeleteOnly = deleteOnly;
        float density = context.getResources().getDisplayMetrics().density;
        // dp to pixels: at a density of 2.0 the button is 200 px wide.
        mButtonWidth = BUTTON_WIDTH_DP * density;
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // Scaled density follows the user's font size setting.
        mTextPaint.setTextSize(BUTTON_TEXT_SIZE_SP * context.getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Flags of 0 keep rows without a button from swiping; the others swipe right only.
        return hasButton(viewHolder) ? makeMovementFlags(0, ItemTouchHelper.RIGHT) : 0;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        // No drag flags are given, so rows never move.
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // never called: rows do not swipe out
    }

    /**
     * More than the list's width, so that a drag never swipes the row out.
     */
    @Override
    public float getSwipeThreshold(@NonNull RecyclerView.ViewHolder viewHolder) {
        // The threshold is a fraction of the row's width; 2 can never be reached.
        return 2f;
    }

    /**
     * No fling swipes the row out either.
     */
    @Override
    public float getSwipeEscapeVelocity(float defaultValue) {
        // No fling is fast enough to count as a swipe.
        return Float.MAX_VALUE;
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView,
                            @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY,
                            int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // The RecyclerView is first known here, so the touch listener is added on the first
            // swipe drawn.
            listenToTouches(recyclerView);
            mSwipedHolder = viewHolder;
            if (isCurrentlyActive) {
                // Dragging another row closes the open one, so at most one row stays open.
                if (mOpenHolder != null && mOpenHolder != viewHolder) {
                    closeOpenRow();
                }
                // Decided on every frame while the finger is down; the last frame before release
                // wins. At density 2.0 the row must be dragged 200 px.
                mOpenHolder = dX >= mButtonWidth ? viewHolder : null;
            } else if (viewHolder == mOpenHolder) {
                // let go past the button: the row slides back only as far as the button
                dX = Math.max(dX, mButtonWidth);
            }
        }
        // The default drawing moves the row by dX.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // The default clears the row's translation, so the open row is moved back after it.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder == mOpenHolder) {
            viewHolder.itemView.setTranslationX(mButtonWidth);
        }
    }

    /**
     * Draws the button under the row that is moved aside, if any.
     */
    public void onDraw(Canvas c) {
        // A translation of 0 or less means the row is at rest and no button shows.
        if (mSwipedHolder == null || mSwipedHolder.itemView.getTranslationX() <= 0) {
            return;
        }
        // NO_POSITION while the row is being removed or the data changed before layout.
        int position = mSwipedHolder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        View itemView = mSwipedHolder.itemView;
        // Read at each draw, so the label follows the tour's current state.
        boolean downloading = mTourAvailableCallback.getTourAvailableStatus(position) == TourState.DOWNLOADING;
        // Button at the row's left, the area its move to the right uncovers; the same rect is the
        // hit area for touches, in the list's coordinates.
        mButtonRect.set(itemView.getLeft(), itemView.getTop(), itemView.getLeft() + mButtonWidth,
                itemView.getBottom());
        mButtonPaint.setColor(downloading ? CANCEL_COLOR : DELETE_COLOR);
        c.drawRect(mButtonRect, mButtonPaint);
        // Centres the text on its baseline: with ascent -30 and descent 8, the baseline is 11 px
        // below centerY.
        float textY = mButtonRect.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        c.drawText(downloading ? CANCEL_LABEL : DELETE_LABEL, mButtonRect.centerX(), textY, mTextPaint);
    }

    private boolean hasButton(RecyclerView.ViewHolder viewHolder) {
        int position = viewHolder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        TourState state = mTourAvailableCallback.getTourAvailableStatus(position);
        // AVAILABLE always swipes, DOWNLOADING only when not delete-only, NOT_AVAILABLE never.
        return state == TourState.AVAILABLE || (state == TourState.DOWNLOADING && !mDeleteOnly);
    }

    private void listenToTouches(RecyclerView recyclerView) {
        // Adds the listener only once for the same list.
        if (mRecyclerView == recyclerView) {
            return;
        }
        mRecyclerView = recyclerView;
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // Only a press with a row open is looked at; other touches pass through.
                if (mOpenHolder == null || e.getActionMasked() != MotionEvent.ACTION_DOWN) {
                    return false;
                }
                // Hit-tested against the rect from the last onDraw.
                mButtonPressed = mButtonRect.contains(e.getX(), e.getY());
                if (!mButtonPressed) {
                    closeOpenRow();
                }
                // Taking the gesture sends its up and cancel to onTouchEvent; a press elsewhere
                // closes the row and still passes on.
                return mButtonPressed;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // The tap fires on release, not on the press.
                if (e.getActionMasked() == MotionEvent.ACTION_UP && mButtonPressed) {
                    mButtonPressed = false;
                    onButtonTapped(e);
                } else if (e.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    mButtonPressed = false;
                }
            }
        });
    }

    private void onButtonTapped(MotionEvent e) {
        // Kept before closeOpenRow clears the field.
        RecyclerView.ViewHolder holder = mOpenHolder;
        closeOpenRow();
        int position = holder == null ? RecyclerView.NO_POSITION : holder.getAdapterPosition();
        // The release must also be inside the button, so sliding off calls nothing; a row gone
        // from the adapter calls nothing either.
        if (mButtonRect.contains(e.getX(), e.getY()) && position != RecyclerView.NO_POSITION) {
            mActions.onRightClicked(position, mTourAvailableCallback.getTourAvailableStatus(position));
        }
    }

    private void closeOpenRow() {
        if (mOpenHolder != null) {
            mOpenHolder.itemView.setTranslationX(0);
            mOpenHolder = null;
            // Redraws the list so the button vanishes with the closed row.
            mRecyclerView.invalidate();
        }
    }
}
