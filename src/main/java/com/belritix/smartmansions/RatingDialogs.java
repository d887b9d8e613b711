/*
 * Creates a RatingDialogFragment and hands it the caller's RatingCallback, whose three methods
 * cover rating the app, declining and giving feedback. The caller must show the returned fragment
 * itself.
 */
package com.belritix.smartmansions;

import android.app.Activity;

import androidx.fragment.app.DialogFragment;

import com.belritix.smartmansions.fragments.RatingDialogFragment;

public class RatingDialogs {

	/**
	 * Implemented by the caller; RatingDialogFragment decides which method to call.
	 */
	public interface RatingCallback {

		public void rateApplication();

		public void noThanks();
		
		public void provideFeedback();
	}
	
	public static DialogFragment createRatingDialog(Activity activity, RatingCallback ratingCallback) {
	
		RatingDialogFragment ratingDialogFragment = new RatingDialogFragment();
		ratingDialogFragment.setRatingCallback(ratingCallback);
		return ratingDialogFragment;
	}
}
