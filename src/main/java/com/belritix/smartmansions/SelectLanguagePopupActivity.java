/*
 * Shows the language names from the select_language_list resource and returns the tapped one as
 * the activity result; Cancel closes without a result. It can be opened from any Context in a new
 * task, where no result comes back, or from an Activity for a result.
 */
package com.belritix.smartmansions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;

public class SelectLanguagePopupActivity extends Activity implements View.OnClickListener {
	
	private static final String TAG = "SelectLanguageView";
	private Button mCancelButton;
	private String[] languageList;
	private ListView mLanguageListView;
	
	public static final String INTENT_EXTRA_SELECTED_LANGUAGE = "selectedlanguageextra";

	public static void launchPopup(Context context) {
		FileLog.d(TAG, "launchPopup");
		Intent intent = new Intent(context, SelectLanguagePopupActivity.class);
		// A non-activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity, so this
		// variant cannot return a result.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		context.startActivity(intent);
	}
	
	public static void launchPopup(Activity activity, int requestCode) {
		FileLog.d(TAG, "launchPopup for result");
		Intent intent = new Intent(activity, SelectLanguagePopupActivity.class);
		// A negative request code would start the activity without any result, so it is clamped to
		// 0. For example, -5 becomes 0 and the result is still delivered.
		activity.startActivityForResult(intent, requestCode < 0 ? 0 : requestCode);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		FileLog.d(TAG,"onCreate");
		super.onCreate(savedInstanceState);	
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_language);
		getIntent().getExtras();
		TextView title = (TextView) this.findViewById(R.id.text_select_language_header);					
		TypefaceUtils.setTypeFace(title,Typeface.BOLD);
		mLanguageListView = (ListView) findViewById(R.id.language_list);
		
		//Set the array of languages
		languageList = getResources().getStringArray(R.array.select_language_list);
		// Each string is bound into the language_text view of language_list_item, in resource
		// order.
		ArrayAdapter<String> arrayAdapter= new ArrayAdapter<String>(this,R.layout.language_list_item, R.id.language_text,languageList);
		mLanguageListView.setAdapter(arrayAdapter);
		
		// ListView Item Click Listener
		mLanguageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				
				FileLog.d(TAG, "List Item Clicked : onItemClick " + position + " Language Selected :"+languageList[position]);
				Intent intent = new Intent();
				// Returns the displayed string itself, not its position.
				intent.putExtra(INTENT_EXTRA_SELECTED_LANGUAGE, languageList[position]);
				setResult(RESULT_OK,intent);
				finish();
			}
		});	
		
		mCancelButton =  (Button) findViewById(R.id.select_language_cancel);
		mCancelButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		final SmartMansionApplication application = (SmartMansionApplication)getApplication();
		
		// Recorded on each resume, so coming back to this screen counts as another visit.
		application.getInstrumentation().visitScreen(TAG);
	}

	@Override
	public void onClick(View v) {
		
		FileLog.d(TAG, "onClick :"+v.getId());
		int viewId = v.getId();
		// Closes without setResult, so a caller waiting for a result gets RESULT_CANCELED and no
		// data.
		if(viewId == R.id.select_language_cancel){
			
			finish();
		}
	
	}
}
