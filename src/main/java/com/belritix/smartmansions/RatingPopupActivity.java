/*
 * Asks the user to rate the app in a dialog-styled screen with three buttons and returns the
 * choice as an activity result. Yes and Feedback both return RESULT_OK; the only difference is the
 * string placed under INTENT_EXTRA_PARAMS_TEXT.
 */
package com.belritix.smartmansions;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;

public class RatingPopupActivity extends Activity implements View.OnClickListener {
	
	private static final String TAG = "RatingPopupActivity - ";
	private TextView mTitle;
	private TextView mText;
	private Button mPositiveButton;
	private Button mNegativeButton;
	private Button mFeedbackButton;
	/**
	 * Holds the same key string as PopupActivity.INTENT_EXTRA_PARAMS_TEXT.
	 */
	public static final String INTENT_EXTRA_PARAMS_TEXT = "extratextparams";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);	
		FileLog.d(TAG,TAG+"onCreate");

		// Requested before setContentView, as the platform requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rating_popup_activity);
		
		mTitle = (TextView) this.findViewById(R.id.popup_title);					
		TypefaceUtils.setTypeFace(mTitle,Typeface.BOLD);

		mText = (TextView) findViewById(R.id.popup_config_text);			
		mText.setVisibility(View.VISIBLE);
		TypefaceUtils.setTypeFace(mText,Typeface.NORMAL);
		
		mPositiveButton = (Button) findViewById(R.id.button_positive);
		TypefaceUtils.setTypeFace(mPositiveButton,Typeface.NORMAL);
		mPositiveButton.setOnClickListener(this);
		
		mNegativeButton = (Button) findViewById(R.id.button_negative);
		TypefaceUtils.setTypeFace(mNegativeButton,Typeface.NORMAL);
		mNegativeButton.setOnClickListener(this);
		
		mFeedbackButton = (Button) findViewById(R.id.button_feedback);
		TypefaceUtils.setTypeFace(mFeedbackButton,Typeface.NORMAL);
		mFeedbackButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		
		int viewId = v.getId();
		FileLog.d(TAG,TAG+"onClick");
		// A new intent is built on every tap but attached only for the Yes and Feedback buttons.
		Intent intent = new Intent();

		// if clicked on No
		if (viewId == R.id.button_negative) {

			// No returns RESULT_CANCELED with no data.
			setResult(RESULT_CANCELED);
		} 
		// if clicked on Yes user wants to rate the application
		else if (viewId == R.id.button_positive) { 
			
			// The result carries the localized ask_rating_yes text itself, not a code.
			intent.putExtra(INTENT_EXTRA_PARAMS_TEXT,getResources().getString(R.string.ask_rating_yes));
			setResult(RESULT_OK,intent);
		}
		else if(viewId == R.id.button_feedback) {			
			
			intent.putExtra(INTENT_EXTRA_PARAMS_TEXT,getResources().getString(R.string.ask_rating_feedback));
			setResult(RESULT_OK,intent);
		}
		// Every tap closes the popup. A view matched by no branch leaves the result at the
		// platform default, RESULT_CANCELED.
		finish();
	}
}
