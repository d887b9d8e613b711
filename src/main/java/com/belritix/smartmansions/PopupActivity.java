/*
 * Shows a dialog-styled screen with an optional title, an optional string-resource body and zero,
 * one or two buttons. The static launchPopup helpers write INTENT_* extras, and onCreate reads
 * them to reveal only the matching parts of popup_activity. onClick reports the tapped button as
 * the activity result and closes. In the two-button layout, the switch_on button also echoes back
 * the string and int payload given at launch.
 */
package com.belritix.smartmansions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;

public class PopupActivity extends Activity implements View.OnClickListener {
	/** Debug only */
	private static final String TAG = "PopupActivity - ";

	public static final String INTENT_TITLE = "popuptitle";
	public static final String INTENT_TEXT = "popuptext";
	public static final String INTENT_BUTTON_POSITIVE = "button_positive";
	public static final String INTENT_BUTTON_NEGATIVE = "button_negative";
	public static final String INTENT_IS_TEXT = "showpopuptext";
	public static final String INTENT_IS_FORMATTED_TEXT = "showformattedtext";
	public static final String INTENT_EXTRA_PARAMS_TEXT = "extratextparams";
	public static final String INTENT_EXTRA_PARAMS_INT = "extraintparams";
	

	public static final int REQUEST_CODE_MESSAGE = 1001;
	/**
	 * A request code equal to this makes launchPopup use startActivity, so no result is returned.
	 */
	private static final int REQUEST_CODE_NONE = 0;

	private View mButtonView;
	private Button mPositiveButton;
	private Button mNegativeButton;	
	private TextView mTitle;
	private TextView mText;

	/**
	 * Resource ids read from the extras. Bundle.getInt returns 0 for a missing key, so 0 means
	 * "not given" throughout onCreate.
	 */
	private int mTextId;
	private int mPositiveButtonId;
	private int mNegativeButtonId;
	private String mTitleString;
	private String mExtraStringData;
	private int mExtraIntData;


	/**
	 * Starts for a result unless requestcode is 0, and passes no extra payload.
	 */
	public static void launchPopup(Activity activity, String popupTitle,
			boolean isText, int popupText, int buttonNegative,
			int buttonPositive, int requestcode) {
		
		FileLog.d(TAG,TAG+"launchPopup");
		Intent intent = new Intent(activity, PopupActivity.class);
		intent.putExtra(INTENT_TITLE, popupTitle);
		intent.putExtra(INTENT_IS_TEXT, isText);
		intent.putExtra(INTENT_TEXT, popupText);
		intent.putExtra(INTENT_BUTTON_POSITIVE, buttonPositive);
		intent.putExtra(INTENT_BUTTON_NEGATIVE, buttonNegative);

		if (requestcode != REQUEST_CODE_NONE)
			activity.startActivityForResult(intent, requestcode);
		else
			activity.startActivity(intent);
	}
	
	/**
	 * Uses FLAG_ACTIVITY_NEW_TASK, which starting an activity from a non-activity context
	 * requires. For the same reason no result can be requested.
	 */
	public static void launchPopup(Context context, String popupTitle,
			boolean isText, int popupText, int buttonNegative,
			int buttonPositive) {
		
		FileLog.d(TAG,TAG+"launchPopup");
		Intent intent = new Intent(context, PopupActivity.class);
		intent.putExtra(INTENT_TITLE, popupTitle);
		intent.putExtra(INTENT_IS_TEXT, isText);
		intent.putExtra(INTENT_TEXT, popupText);
		intent.putExtra(INTENT_BUTTON_POSITIVE, buttonPositive);
		intent.putExtra(INTENT_BUTTON_NEGATIVE, buttonNegative);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		context.startActivity(intent);
	}

	/**
	 * Adds the formatted flag and the string and int payload, which onClick returns on the
	 * switch_on button.
	 */
	public static void launchPopup(Activity activity, String popupTitle,
			boolean isText, int popupText, int buttonNegative,
			int buttonPositive, boolean showFormatted, String extraParamsString, int requestcode, int extraParamsInt) {

		FileLog.d(TAG,TAG+"launchPopup");
		Intent intent = new Intent(activity, PopupActivity.class);
		intent.putExtra(INTENT_TITLE, popupTitle);
		intent.putExtra(INTENT_IS_TEXT, isText);
		intent.putExtra(INTENT_TEXT, popupText);
		intent.putExtra(INTENT_BUTTON_POSITIVE, buttonPositive);
		intent.putExtra(INTENT_BUTTON_NEGATIVE, buttonNegative);
		intent.putExtra(INTENT_IS_FORMATTED_TEXT, showFormatted);
		intent.putExtra(INTENT_EXTRA_PARAMS_TEXT, extraParamsString);
		intent.putExtra(INTENT_EXTRA_PARAMS_INT, extraParamsInt);

		if (requestcode != REQUEST_CODE_NONE)
			activity.startActivityForResult(intent, requestcode);
		else
			activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		FileLog.d(TAG,TAG+"onCreate");
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();

		Bundle extras = intent.getExtras();

		// this is used to hide the default activity title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popup_activity);
		
		if (extras != null) {
			mTitleString = extras.getString(INTENT_TITLE);
			mTextId = extras.getInt(INTENT_TEXT);

			mPositiveButtonId = extras.getInt(INTENT_BUTTON_POSITIVE);
			mNegativeButtonId = extras.getInt(INTENT_BUTTON_NEGATIVE);
			mExtraStringData = extras.getString(INTENT_EXTRA_PARAMS_TEXT);
			mExtraIntData = extras.getInt(INTENT_EXTRA_PARAMS_INT);
			
		}

		// The title view is filled only for a non-empty title; otherwise the layout's own content
		// stays.
		if (!TextUtils.isEmpty(mTitleString)) {
			mTitle = (TextView) this.findViewById(R.id.popup_title);					
			TypefaceUtils.setTypeFace(mTitle,Typeface.BOLD);
			mTitle.setText(mTitleString);
		}

		mText = (TextView) findViewById(R.id.popup_config_text);

		// setText(int) treats mTextId as a string resource id, so the body appears only when an id
		// was given.
		if (mTextId != 0) {
			mText.setVisibility(View.VISIBLE);
			TypefaceUtils.setTypeFace(mText,Typeface.NORMAL);
			mText.setText(mTextId);
		}

		// Both ids given: the two-button bar is used. The positive label goes on switch_off, which
		// onClick answers with RESULT_CANCELED. The negative label goes on switch_on, which
		// returns RESULT_OK with the payload.
		if (mPositiveButtonId!=0 && mNegativeButtonId!=0) {
			mButtonView = findViewById(R.id.two_button_bar);
			mButtonView.setVisibility(View.VISIBLE);
			mPositiveButton = (Button) findViewById(R.id.switch_off);
			mPositiveButton.setText(mPositiveButtonId);
			mPositiveButton.setOnClickListener(this);
			
			mNegativeButton = (Button) findViewById(R.id.switch_on);
			mNegativeButton.setText(mNegativeButtonId);
			mNegativeButton.setOnClickListener(this);
		} 
		else if(mPositiveButtonId != 0 || mNegativeButtonId != 0) {
		
			mButtonView = findViewById(R.id.one_button_bar);
			mButtonView.setVisibility(View.VISIBLE);
			mPositiveButton = (Button) findViewById(R.id.popup_button);
			mPositiveButton.setOnClickListener(this);
			
			if(mPositiveButtonId != 0) {
				mPositiveButton.setText(mPositiveButtonId);
			}
			else if(mNegativeButtonId != 0){
				mPositiveButton.setText(mNegativeButtonId);	
			}	
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		FileLog.d(TAG,TAG+"onClick");

		// Example: a tap on switch_on after a launch with extraParamsString "x" and extraParamsInt
		// 3 returns RESULT_OK with "x" and 3. popup_button returns RESULT_OK with no data.
		if (id == R.id.switch_off) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (id == R.id.switch_on) {

			Intent intent = new Intent();
			intent.putExtra(INTENT_EXTRA_PARAMS_TEXT, mExtraStringData);
			intent.putExtra(INTENT_EXTRA_PARAMS_INT, mExtraIntData);
			setResult(RESULT_OK,intent);
			finish();
		} else if(id == R.id.popup_button) {
		
			setResult(RESULT_OK);
			finish();
		}	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data); 
				
		FileLog.d(TAG,TAG+"-On Activity result called");		
	}
}
