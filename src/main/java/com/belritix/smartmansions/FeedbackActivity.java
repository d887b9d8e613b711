/*
 * Collects a seven-question feedback form (three text fields, two radio groups and two star
 * ratings), checks it, and either posts it to a form URL or saves it in a local database.
 * initializeView sets default answers and adds listeners that keep the radio and rating answers in
 * string fields. The send button runs saveFeedback. It requires the first text field to be a valid
 * email address and, depending on connectivity, starts a worker thread that either builds a
 * Feedback and passes it to submitVote or calls insertIntoDB with "NO". The answer fields,
 * timeStamp and version are shared between the UI thread and these workers, and the thanks dialog
 * is shown without waiting for the worker.
 */
package com.belritix.smartmansions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;

import com.belritix.smartmansions.database.feedback.Feedback;
import com.belritix.smartmansions.database.feedback.FeedbackDBHelper;
import com.belritix.smartmansions.tools.http.HttpRequest;
import com.belritix.smartmansions.utils.FileLog;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the click listener for the send, cancel and action-bar menu buttons, and dispatches on
 * view id in onClick.
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Created in initializeView. Used by insertIntoDB for offline entries and by submitVote for
	 * entries whose post returned null.
	 */
	FeedbackDBHelper db;
	public static final String TAG = "Feedback";
	private EditText question1;
	private EditText question5;
	private EditText question7;

	/**
	 * Read when a Feedback is built. When it is null or empty, a single space is stored as the
	 * email id instead.
	 */
	private String possibleEmail;

	private RadioGroup question2;
	/**
	 * Radio answers start at the "yes" and "more than two hours" strings set in initializeView, so
	 * the empty checks in saveFeedback pass even if no radio button is clicked.
	 */
	private String question2Answer;
	private String timeStamp;
	/**
	 * Filled by initDeviceData from the package versionName. If it is still null or empty when a
	 * Feedback is built, "0.0" is used.
	 */
	private String version;

	private RadioGroup question3;
	private String question3Answer;

	private RatingBar question4;
	/**
	 * Ratings are kept as String.valueOf(float), so three stars is stored as "3.0" and an
	 * untouched bar as "0.0".
	 */
	private String question4Answer;

	private RatingBar question6;
	private String question6Answer;

	private Button sendButton;
	private Button cancelButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before initializeView, because every view it uses is found by id.
		setContentView(R.layout.activity_feedback);

		ImageButton menuButton = (ImageButton) findViewById(R.id.action_bar_menu_button);
		menuButton.setOnClickListener(this);
		initializeBaseView();
		
		initializeView();
	}

	private void initializeView() {

		question1 = (EditText) findViewById(R.id.inputChoice1);

		question4 = (RatingBar) findViewById(R.id.inputChoice4);

		question5 = (EditText) findViewById(R.id.inputChoice5);

		question6 = (RatingBar) findViewById(R.id.inputChoice6);

		question7 = (EditText) findViewById(R.id.inputChoice7);

		question2Answer = getResources().getString(R.string.radio_button_yes);
		question3Answer = getResources().getString(R.string.radio_button_more_than_two_hour);
		// Seeding the rating answers from the bars' current values means question4Answer is never
		// empty, even if the user never touches the rating.
		question4Answer = String.valueOf(question4.getRating());
		question6Answer = String.valueOf(question6.getRating());

		LayerDrawable stars4 = (LayerDrawable) question4
				.getProgressDrawable();
		// Tints layer index 2 of the rating's progress drawable with the application background
		// colour. The cast expects a LayerDrawable with at least three layers.
		stars4.getDrawable(2).setColorFilter(getResources().getColor(R.color.application_background),
				PorterDuff.Mode.SRC_ATOP);

		LayerDrawable stars6 = (LayerDrawable) question6
				.getProgressDrawable();
		stars6.getDrawable(2).setColorFilter(getResources().getColor(R.color.application_background),
				PorterDuff.Mode.SRC_ATOP);

		// fromUser is ignored, so both user and programmatic rating changes update the stored
		// answer.
		question4.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {

				question4Answer = String.valueOf(rating);

			}
		});

		question6.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {

				question6Answer = String.valueOf(rating);

			}
		});

		db = new FeedbackDBHelper(this);

		sendButton = (Button) findViewById(R.id.button1);
		sendButton.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.button2);
		cancelButton.setOnClickListener(this);
		
	}

	// Bound from the layout's radio buttons
	public void onRadioButtonClicked(View view) {
		// Only a button that is checked after the click overwrites an answer. Ids not matched
		// below leave both answers unchanged.
		int id = view.getId();
		boolean checked = ((RadioButton) view).isChecked();


		if (id == R.id.radio_yes) {
			if (checked)
				question2Answer = getResources().getString(R.string.radio_button_yes);
		} else if (id == R.id.radio_no) {
			if (checked)

				question2Answer = getResources().getString(R.string.radio_button_no);
		} else if (id == R.id.radio_less_than_hour) {
			if (checked)

				question3Answer = getResources().getString(R.string.radio_button_less_than_hour);
		} else if (id == R.id.radio_less_than_two_hour) {
			if (checked)

				question3Answer = getResources().getString(R.string.radio_button_less_than_two_hour);
		} else if (id == R.id.radio_more_than_two_hour) {
			if (checked)

				question3Answer = getResources().getString(R.string.radio_button_more_than_two_hour);
		}
	}

	public static boolean isValidEmail(CharSequence target) {
		if (target == null) {
			return false;
		}

		return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}
	
	/**
	 * Both null and "" count as empty, but whitespace such as " " does not.
	 */
	private boolean isNull(CharSequence text) {
		return TextUtils.isEmpty(text);
	}

	/**
	 * If the package lookup throws, version keeps whatever value it had before, which may be null.
	 */
	private void initDeviceData() {
		try {
			 version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// Back asks for confirmation first. Only "Yes" finishes the activity.
		closeDialog(this, "Do you want to Exit?");
	}

	/**
	 * Reads the text fields and answer fields at the moment it runs, not when the send button was
	 * pressed. Empty email, version and timestamp become " ", "0.0" and "00:00:00". The isUpload
	 * flag is stored as given.
	 */
	private void insertIntoDB(String isUpload) {

		String answer1 = question1.getText().toString();
		String question2 = question2Answer;
		String question3 = question3Answer;
		String question4 = question4Answer;

		String answer5 = question5.getText().toString();

		String question6 = question6Answer;

		String answer7 = question7.getText().toString();

		Feedback fb = new Feedback();
		fb.setQestion1(answer1);
		fb.setQestion2(question2);
		fb.setQestion3(question3);
		fb.setQestion4(question4);
		fb.setQestion5(answer5);
		fb.setQestion6(question6);
		fb.setQuestion7(answer7);
		fb.setIsUpload(isUpload);

		if (isNull(possibleEmail)) {
			fb.setEmailId(" ");
		} else {
			fb.setEmailId(possibleEmail);
		}
		if (isNull(version)) {
			fb.setAppVersion("0.0");
		} else {
			fb.setAppVersion(version);
		}
		if (isNull(timeStamp)) {
			fb.setTimestamp("00:00:00");
		} else {
			fb.setTimestamp(timeStamp);
		}
		db.insertFeedback(fb);
		
	}

	/**
	 * Not cancelable. OK only dismisses the dialog, so the activity stays open for the user to
	 * correct the form.
	 */
	public void ErrorDialog(Context context, String msg) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);
		alertDialogBuilder.setMessage(msg);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();
	}

	/**
	 * Not cancelable. OK dismisses the dialog and then finishes the activity.
	 */
	public void ThanksDialog(Context context, String msg) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);
		alertDialogBuilder.setMessage(msg);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						FeedbackActivity.this.finish();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();
	}

	boolean isNetworkConnectionAvailable(Context context) {
        ConnectivityManager connectivityManager;
        connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives false.
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info == null) {
            return false;
        }

        NetworkInfo.State state = info.getState();

        // A network that is still CONNECTING counts as available. A post that then fails is stored
        // locally by submitVote.
        return ((state == NetworkInfo.State.CONNECTED) || (state == NetworkInfo.State.CONNECTING));
    }

	// Posts each feedback entry as form fields to the configured form URL; an entry whose post
	// fails is stored locally instead
	private void submitVote(List<Feedback> dataList) {

		String url = getResources().getString(R.string.feedback_form_url);
		// With an empty URL the method returns at once, so the entries are neither posted nor
		// stored.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		HttpRequest req = new HttpRequest();
		for (int i = 0; i < dataList.size(); i++) {

			// Builds a form-encoded body of fixed entry keys and values. Each value goes through
			// the one-argument URLEncoder.encode, so a space becomes "+"; the " " email
			// placeholder is sent as "+".
			String data = "entry.432642197="
					+ URLEncoder.encode(dataList.get(i).getQestion1())
					+ "&entry.37548661="
					+ URLEncoder.encode(dataList.get(i).getQestion2())
					+ "&entry.898261713="
					+ URLEncoder.encode(dataList.get(i).getQestion3())
					+ "&entry.814700862="
					+ URLEncoder.encode(dataList.get(i).getQestion4())
					+ "&entry.233526254="
					+ URLEncoder.encode(dataList.get(i).getQestion5())
					+ "&entry.1194551457="
					+ URLEncoder.encode(dataList.get(i).getQestion6())
					+ "&entry.1757945001="
					+ URLEncoder.encode(dataList.get(i).getQuestion7())
					+ "&entry.1375483456="
					+ URLEncoder.encode(dataList.get(i).getEmailId())
					+ "&entry.1541293735="
					+ URLEncoder.encode(dataList.get(i).getAppVersion())
					+ "&entry.1255189197="
					+ URLEncoder.encode(dataList.get(i).getTimestamp());

			FileLog.d(TAG,"Request for feedback submission with url :"+url +" Data :"+data);
			String result = req.sendPost(url, data);
			FileLog.d(TAG,"Response from feedback submission :"+result);
			// Only a null response counts as a failure. Any non-null result, whatever its content,
			// is treated as delivered and nothing is saved.
			if (result == null) {
				// The post failed: the entry is kept, marked not uploaded, as when offline.
				dataList.get(i).setIsUpload("NO");
				db.insertFeedback(dataList.get(i));
			}
		}
	}

	/**
	 * Yes dismisses the dialog and finishes the activity; No only dismisses it.
	 */
	public void closeDialog(Context context, String msg) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);
		alertDialogBuilder.setMessage(msg);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						dialog.cancel();
						FeedbackActivity.this.finish();
					}
				});

		alertDialogBuilder.setNegativeButton("No",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();
	}
	
	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		
		// Logs the raw integer view id.
		FileLog.d(TAG, "On Click for "+id);
		
		if(id == R.id.button1){
			saveFeedback();
		}else if(id == R.id.button2){
			cancelFeedbackSubmission();
		}else if(id == R.id.action_bar_menu_button){
			// Depends on the base activity's feature configuration: the menu button either toggles
			// the sliding menu or leaves this screen.
			if(mFeatureConfiguration.isSlidingMenuEnabled()){
				getSlidingMenu().toggle();
  			}else{
  				onMenuHomePressed();
  			}
		}		
	}
	
	/**
	 * Returns RESULT_CANCELED with a true "extra_result_data" extra before finishing, so the
	 * caller can tell this exit came from the menu button.
	 */
	public void onMenuHomePressed(){
		Intent intent = new Intent();
		intent.putExtra("extra_result_data", true);
     	setResult(RESULT_CANCELED, intent);
		finish();
	}
	
	public void cancelFeedbackSubmission(){
		finish();
	}
	
	public void saveFeedback(){
		// Answers 1 to 5 and 7 must be non-empty; answer 6 is optional and replaced with "" later.
		// The first text field must then also be a valid email address.
		if (!isNull(question1.getText().toString())
				&& !isNull(question2Answer) && !isNull(question3Answer)
				&& !isNull(question4Answer)
				&& !isNull(question5.getText().toString())
				&& !isNull(question7.getText().toString())) {
			
			if (isValidEmail(question1.getText().toString())) {
				
				if (!isNull(question2Answer) && !isNull(question3Answer)
						&& !isNull(question4Answer)
						&& !isNull(question5.getText().toString())
						&& !isNull(question7.getText().toString())) {
					
					// The network post must run off the main thread, so the online branch does all
					// its work on a new thread.
					if (isNetworkConnectionAvailable(FeedbackActivity.this)) {
						
						Thread th = new Thread(new Runnable() {
							
							@Override
							public void run() {
								
								List<Feedback> feedback = new ArrayList<Feedback>();
								
								// An English locale keeps the digits ASCII, giving text such as
								// "MM/dd/yyyy HH:mm:ss" filled in with numbers.
								timeStamp = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss",
										Locale.ENGLISH).format(new Date());
								
								 initDeviceData();
								 
								 Feedback fb = new Feedback();
								 
								 fb.setQestion1(question1.getText().toString());
								 
								 fb.setQestion2(question2Answer);
								 
								 fb.setQestion3(question3Answer);
								 
								 fb.setQestion4(question4Answer);
								 
								 fb.setQestion5(question5.getText()
											.toString());
								 
								 // An empty rating answer is stored as "".
								 if (isNull(question6Answer)) {
									 fb.setQestion6("");
								 } else {
									 fb.setQestion6(question6Answer);
								 }
								 
								 fb.setQuestion7(question7.getText()
										.toString());
								 
								 
								 if (possibleEmail != null
											&& !possibleEmail
													.equalsIgnoreCase("")) {
										fb.setEmailId(possibleEmail);
								 } else {
									 fb.setEmailId(" ");
								 }

									if (version != null
											&& !version
													.equalsIgnoreCase("")) {
										fb.setAppVersion(version);
									} else {
										fb.setAppVersion("0.0");
									}

									if (timeStamp != null
											&& !timeStamp
													 .equalsIgnoreCase("")) {
										fb.setTimestamp(timeStamp);
									} else {
										fb.setTimestamp("00:00:00");
									}

									feedback.add(fb);
									// Posts a list of exactly one entry. A failed post saves that
									// entry with isUpload "NO".
									submitVote(feedback);

							}
						});

						th.start();
					} else {
						
						// The timestamp and version are set on the UI thread before the insert
						// thread starts, so insertIntoDB reads values that are already filled in.
						timeStamp = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss",
								Locale.ENGLISH).format(new Date());

						initDeviceData();

						Thread th = new Thread(new Runnable() {
							
							@Override
							public void run() {
								// Offline entries are saved only locally, flagged "NO".
								insertIntoDB("NO");
							}
						});
						
						th.start();
					}

					// Shown as soon as the worker starts, so the thanks appear before the post or
					// insert has finished, whatever its outcome.
					ThanksDialog(FeedbackActivity.this,
							"Thank You for your feedback");
				} else {
					ErrorDialog(FeedbackActivity.this,
							"please enter a valid answer");
				}
			} else {
				ErrorDialog(FeedbackActivity.this,
						"Please enter a valid Email");
			}

		} else {
			ErrorDialog(FeedbackActivity.this, "Please fill out the form");
		}
	}

	/**
	 * Same post flow as an AsyncTask. onPreExecute builds the Feedback on the UI thread,
	 * doInBackground posts it, and onPostExecute shows the thanks dialog after the post has
	 * returned.
	 */
	private class LongOperation extends AsyncTask<String, Void, String> {

		List<Feedback> feedback;

		protected void onPreExecute() {
			feedback = new ArrayList<Feedback>();
			// No locale is given here, so the timestamp uses the device's default locale.
			timeStamp = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date());
			initDeviceData();

			System.out.println("possibleEmail:: " + possibleEmail);
			System.out.println("" + version);
			System.out.println("" + timeStamp);

			Feedback fb = new Feedback();
			
			fb.setQestion1(question1.getText().toString());

			fb.setQestion2(question2Answer);

			fb.setQestion3(question3Answer);

			fb.setQestion4(question4Answer);

			fb.setQestion5(question5.getText().toString());
			
			if (isNull(question6Answer)) {
				fb.setQestion6("");
			} else {
				fb.setQestion6(question6Answer);
			}
			
			fb.setQuestion7(question7.getText().toString());
	

			if (possibleEmail != null && !possibleEmail.equalsIgnoreCase("")) {
				fb.setEmailId(possibleEmail);
			} else {
				fb.setEmailId(" ");
			}

			if (version != null && !version.equalsIgnoreCase("")) {
				fb.setAppVersion(version);
			} else {
				fb.setAppVersion("0.0");
			}

			if (timeStamp != null && !timeStamp.equalsIgnoreCase("")) {
				fb.setTimestamp(timeStamp);
			} else {
				fb.setTimestamp("00:00:00");
			}
			
			feedback.add(fb);

		}

		@Override
		protected String doInBackground(String... params) {

			// Runs on the AsyncTask's background thread. The null return is passed to
			// onPostExecute, which ignores it.
			submitVote(feedback);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			ThanksDialog(FeedbackActivity.this, "Thank You for your feedback");

		}

	}

}
