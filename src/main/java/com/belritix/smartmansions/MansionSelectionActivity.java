/*
 * Shows the mansion, language and tour selection screens inside a sliding-menu activity. When the
 * iap_enabled resource is true, it first sets up in-app billing. onCreate either starts billing
 * through IapHelper or calls navigateToSelectionScreen directly. Each IapHelper setup or query
 * callback here ends in navigateToSelectionScreen. That method reads an integer resource to pick
 * which fragment goes into fragment_container first. Tours opened from the landing screen report
 * back on request code 2001, which can start a purchase through buyTour. Results on request code
 * 10001 are forwarded to IapHelper, and onIapPurchaseSuccess marks tours with the bought SKU as
 * licensed and then calls the stored InAppPurchaseCallback.
 */
package com.belritix.smartmansions;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.data.TMansion;
import com.belritix.smartmansions.data.TTour;
import com.belritix.smartmansions.fragments.MainMenuFragment;
import com.belritix.smartmansions.fragments.MansionSelectionFragment;
import com.belritix.smartmansions.fragments.TourSelectionFragment;
import com.belritix.smartmansions.inapppurchase.InAppPurchaseCallback;
import com.belritix.smartmansions.inapppurchase.InAppPurchaseHandler;
import com.belritix.smartmansions.inapppurchase.Inventory;
import com.belritix.smartmansions.inapppurchase.Purchase;
import com.belritix.smartmansions.utils.DialogFactory;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.IapCallback;
import com.belritix.smartmansions.utils.IapHelper;
import com.belritix.smartmansions.utils.SharedPreferencesManager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.Iterator;

public class MansionSelectionActivity extends BaseActivity implements InAppPurchaseHandler, IapCallback, DialogInterface.OnCancelListener{
	
	/**
	 * Also used as the screen name passed to the instrumentation's visitScreen.
	 */
	public final static String LOG_TAG = "MansionSelectionView";

	private IapHelper iapHelper;
	/**
	 * Runs when a purchase finishes. buyTour or setInAppPurchaseCallback store it and
	 * onIapPurchaseSuccess reads it. The 2001 result path passes whatever value is stored back
	 * into buyTour.
	 */
	InAppPurchaseCallback inAppPurchaseCallback;
	protected SharedPreferencesManager mSharedPreferencesManager = null;
	private DialogFactory dialogFactory;

		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		FileLog.d(LOG_TAG, "onCreate");
		
		/*
		 * Instanciate shared preferences
		 */
		mSharedPreferencesManager = new SharedPreferencesManager(this.getApplicationContext(), "smartmantionsprefsfile");
		dialogFactory = new DialogFactory();
		
		setContentView(R.layout.mansion_selection_activity);
		
		//This button opens the Main Menu
        ImageButton menuButton = (ImageButton)findViewById(R.id.action_bar_menu_button);
        // Each tap opens the sliding main menu if it is closed and closes it if it is open.
        menuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            	getSlidingMenu().toggle();
            }
        });
        
		initializeBaseView();
		
		final SmartMansionApplication application = (SmartMansionApplication)getApplication();
		application.getInstrumentation().visitScreen(LOG_TAG);
		
		// With billing on, no selection fragment is added here; it appears only once an IapHelper
		// callback calls navigateToSelectionScreen. A please_wait progress dialog covers the wait
		// and is hidden in onIapQuerySuccess.
		if(getResources().getBoolean(R.bool.iap_enabled)){
			
			iapHelper = new IapHelper(this,this);
			showProgress(true);
			iapHelper.initInAppPurchase(getResources().getString(R.string.app_public_key));
		}
		else {
			navigateToSelectionScreen();
		}
        // Set menu and behavior
        setBehindContentView(R.layout.menu_frame);
        // The frame behind the content holds MainMenuFragment under the tag "mainMenuFragment";
        // the fullscreen touch mode lets a swipe anywhere on the content drag the menu open.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.menu_frame, new MainMenuFragment(),"mainMenuFragment")
                .commit();
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			
	}
	
	/**
	 * Override BaseActivity method
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
		
	/**
	 * The platform builds activities through the no-argument constructor; it hands the app name
	 * resource to BaseActivity.
	 */
	public MansionSelectionActivity(){
		
		super(R.string.app_name);
	}

	public MansionSelectionActivity(int titleRes){
		
		super(R.string.app_name);
	}
		
	/**
	 * Picks the first screen from mansion_selection_landing_screen: 3 shows the mansion list, 2
	 * the language list of the first mansion, 1 the tour list of the first mansion in its first
	 * tour language. Any other value adds no fragment. Cases 2 and 1 also need a non-empty mansion
	 * array, or nothing is shown.
	 */
	public void navigateToSelectionScreen(){
		int landingScreen = getResources().getInteger(R.integer.mansion_selection_landing_screen);
		ArrayList<TMansion> mansionArray = ((SmartMansionApplication)this.getApplicationContext()).getSmartMansionApp().getMansionArray();
		TMansion mansion = null;
		String tourlanguage = null;
		
		/*
		 * Retrieve the first mansion in the mansion list
		 */
		if (mansionArray != null && !mansionArray.isEmpty())
			mansion = mansionArray.get(0);

		if (3 == landingScreen) {
			goToMansionsScreen();
		} else if (2 == landingScreen) {
			
			if (mansion != null)
				goToSelectLanguages(mansion.getMansionId(), true);
		} else if(1 == landingScreen) {
			
			// Example: with value 1 and a first mansion whose language list starts with "en", this
			// calls goToSelectTour(id, "en", true). If that list is empty, tourlanguage stays null
			// and goToSelectTour shows nothing.
			if (mansion != null) {

				if (mansion.getTourLanguageList() != null && !mansion.getTourLanguageList().isEmpty())
					tourlanguage = mansion.getTourLanguageList().get(0).getLanguage();
				
				goToSelectTour(mansion.getMansionId(), tourlanguage, true);
			}
		}
	}
				
	public void goToMansionsScreen() {

		// Replaces the content with a MansionSelectionFragment whose fragment_type argument is 0.
		// No back-stack entry is added, so this is the root screen.
		Fragment mansionSelectionFragment = new MansionSelectionFragment();
		Bundle args = new Bundle();
		args.putInt("fragment_type", 0);
		mansionSelectionFragment.setArguments(args);
		getSupportFragmentManager().beginTransaction()
			.replace(R.id.fragment_container, mansionSelectionFragment).commit();
		}
	
	/**
	 * Passes fragment_type 1 and mansion_id. As the landing screen it replaces the content without
	 * a back-stack entry, so Back has no earlier fragment to return to. Otherwise the fragment is
	 * pushed under "language_fragment", so Back restores the previous fragment.
	 */
	public void goToSelectLanguages(String mansionID, boolean landingScreen) {

		Fragment tourSelectionFragment = TourSelectionFragment.newInstance(this);

		Bundle args = new Bundle();
		args.putInt("fragment_type", 1);
		args.putString("mansion_id", mansionID);
		tourSelectionFragment.setArguments(args);

		if(landingScreen){
			getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_container, tourSelectionFragment).commit();
		}
		else{
		
			getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_container, tourSelectionFragment)
				.addToBackStack("language_fragment").commit();
		}
	}
	
	public void goToSelectTour(String mansionID,String language, boolean landingScreen) {
		
		// Does nothing unless both the mansion id and the language are non-empty. The fragment
		// gets fragment_type 2, and its back-stack handling follows the same landing rule as
		// goToSelectLanguages, under the name "tour_fragment".
		if (!TextUtils.isEmpty(mansionID) && !TextUtils.isEmpty(language)) {
		
			Fragment tourSelectionFragment = TourSelectionFragment.newInstance(this);
	
			Bundle args = new Bundle();
			args.putInt("fragment_type", 2);
			args.putString("mansion_id", mansionID);
			args.putString("language_id", language);
			tourSelectionFragment.setArguments(args);
							
			if(landingScreen){
				getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_container, tourSelectionFragment).commit();
			}
			else{
			
				getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_container, tourSelectionFragment)
					.addToBackStack("tour_fragment").commit();
			}
		}	
	}
	
	/**
	 * Takes the auto-play flag from mFeatureConfiguration, inherited from BaseActivity, and opens
	 * the tour with it.
	 */
	public void goToSelectTours(String mansionID, String tourtype, boolean landingScreen) {
		
		boolean mansionAudioEnabled = mFeatureConfiguration.isAutoPlayAudioEnabled();
		
		goToTour(mansionID,tourtype, mansionAudioEnabled, landingScreen);		
	}
	
	private void goToTour(String mansionId ,String tourName, boolean mansionAudioEnabled, boolean landingScreen){
		
		// Starts TourActivity with the mansion id, the tour name and the auto-play flag as extras.
		Intent tourIntent = new Intent(this, TourActivity.class);

		tourIntent.putExtra("extra_mansion_id", mansionId);
		tourIntent.putExtra("extra_mansion_tour_name",
				tourName);
		tourIntent.putExtra("extra_autoplay_audio",
				mansionAudioEnabled);
		
		// Only in landing mode does the tour start for a result, with code 2001, so a buy request
		// from it can reach onActivityResult. Otherwise nothing comes back.
		if(landingScreen){
		
			//This extra will signal tour activity to show the purchase button and all for user to complete purchase
			tourIntent.putExtra("TourType", 1);
			startActivityForResult(tourIntent,2001);
		}
		else{
			startActivity(tourIntent);
		}
	}
	
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode,resultCode,data);
		
		// A successful result from DownloadTourActivity's start-tour request closes this activity
		// as well.
		if(requestCode == DownloadTourActivity.START_TOUR_REQUEST_CODE && resultCode == RESULT_OK) {
			
			//Exit the application
			finish();
		}
		else if(requestCode == 2001 && resultCode == RESULT_OK){

			// For 2001, a true extra_tour_buy_command makes the returned extra_mansion_id and
			// SelectedTour extras pick the tour to buy.
			if(data != null){

				boolean tourbuycmd = data.getBooleanExtra("extra_tour_buy_command", false);
				String mansionID = data.getStringExtra("extra_mansion_id");
				String tourtype = data.getStringExtra("SelectedTour");
				
				if(tourbuycmd){
					
					Log.d(LOG_TAG,"Purchase tour button clicked on either Tour or Floor Map Screen, start purchase flow");
					buyTour(mansionID, tourtype, inAppPurchaseCallback);
				}
				else{
					
					Log.d(LOG_TAG,"Do not buy tour");
				}		
			}
		}
		else if(requestCode == 10001){
			
			// Request code 10001 goes to IapHelper. The result is dropped if the helper holds no
			// billing helper yet.
			if (iapHelper.getHelper() == null){
				return;
			}
			// Pass on the activity result to the helper for handling
			if (!iapHelper.handleActivityResult(requestCode, resultCode, data)) {
				// not handled, so handle it ourselves (here's where you'd
				// perform any handling of activity results not related to in-app
				// billing...
				super.onActivityResult(requestCode, resultCode, data);
			}
			else {
				Log.d(LOG_TAG, "onActivityResult handled by IABUtil.");
			}
		}						
	}

	/* (non-Javadoc)
	 * @see com.belritix.smartmansions.inapppurchase.InAppPurchaseHandler#buyTour(java.lang.String, java.lang.String, com.belritix.smartmansions.inapppurchase.InAppPurchaseCallback)
	 */
	@Override
	public void buyTour(String mansionID, String tour, InAppPurchaseCallback purchaseCallback) {

		// Looks the tour up by mansion id and tour name. If it is found, the purchase starts for
		// its SKU and purchaseCallback is kept for onIapPurchaseSuccess. If it is not found, the
		// callback runs at once, so the caller still gets a finish signal.
		TTour purchaseTour = ((SmartMansionApplication)getApplication()).getSmartMansionApp().getMansionTour(mansionID, tour);
		
		if(purchaseTour != null) {

			iapHelper.onBuyTourButtonClicked(purchaseTour.getTourSkuName());
			inAppPurchaseCallback =  purchaseCallback;
		}
		else{
			
			purchaseCallback.onPurchaseFinished();
		}
	}
	
	public void setInAppPurchaseCallback(
			InAppPurchaseCallback inAppPurchaseCallback) {
		this.inAppPurchaseCallback = inAppPurchaseCallback;
	}

	@Override
	public void onIapInitializationFailed() {
		
		// Shows an alert and still opens the selection screen; tour licence flags stay as they
		// were.
		complain("Problem setting up in-app billing ");
		//calling navigate to selection screen directly, this will initialise the data
		navigateToSelectionScreen();
	}

	@Override
	public void onIapQueryFailed() {
		
		// Same as a setup failure, but the alert uses the error_buy_tour text.
		complain(getString(R.string.error_buy_tour));
		//calling navigate to selection screen directly, this will initialise the data
		navigateToSelectionScreen();
	}

	@Override
	public void onIapQuerySuccess(Inventory inventory) {
		// does the user have any dynamic download tours
		SmartMansionApplication application = (SmartMansionApplication)getApplication();		
		// Each application tour's licence flag is overwritten. It becomes true only when the
		// inventory holds a purchase for its SKU and the payload check passes. A tour with no
		// purchase is set to false even if it was true before.
		Iterator<TTour> iterator = application.getSmartMansionApp().getApplicationTours().iterator();
		
		while(iterator.hasNext()){
					
			boolean tourAvailable = false;
			TTour dynamicTour = iterator.next();
			Purchase purchase = inventory.getPurchase(dynamicTour.getTourSkuName());
			tourAvailable = (purchase != null && verifyDeveloperPayload(purchase));
			Log.d(LOG_TAG, "User is " + (tourAvailable ? " PREMIUM " : " NOT PREMIUM ") + dynamicTour.getName() + " User");
			dynamicTour.setLicenseAvailable(tourAvailable);
		}
		
		Log.d(LOG_TAG, "Initial inventory query finished; enabling main UI.");
		
		// Dismiss the dialog, if there is one
		showProgress(false);
		navigateToSelectionScreen();
	}

	@Override
	public void onIapPurchaseFailed() {
		complain(getString(R.string.error_buy_tour));
	}

	@Override
	public void onIapPurchaseSuccess(Purchase purchase) {
			
		SmartMansionApplication application = (SmartMansionApplication)getApplication();
		// Each tour whose SKU equals the purchased SKU becomes licensed and flagged for auto
		// download, and a tracking event is sent. TextUtils.equals counts two nulls as equal. The
		// toast shows the last matching tour's message, or an empty string if none match.
		Iterator<TTour> iterator = application.getSmartMansionApp().getApplicationTours().iterator();
		String message= "";
		
		while(iterator.hasNext()){
			
			TTour dynamicTour = iterator.next();
			
			Log.d(LOG_TAG,"Purchase is with "+purchase.getSku() + " tour sku details are "+dynamicTour.getTourSkuName());
			if(TextUtils.equals(purchase.getSku(),dynamicTour.getTourSkuName())){
					
				dynamicTour.setLicenseAvailable(true);
				dynamicTour.setAutoDownloadNow(true);
				message = "Thank you for purchasing "+ dynamicTour.getDisplayName()+"!";
				//Send in app purchase success event tracking
				sendInAppPurchaseEventTracking("Purchase Tour Success",dynamicTour.getName());
			}
		}
		
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		//Invoke the global in app purchase callback 
		if(inAppPurchaseCallback != null)
			inAppPurchaseCallback.onPurchaseFinished();
	}
	
	/**
	 * Display progress dialog
	 * 
	 * @param show
	 */
	private void showProgress(boolean show) {
					
		// Both showing and hiding go through DialogFactory with the please_wait text. The activity
		// is passed both as context and as the OnCancelListener, so a cancel reaches onCancel
		// here.
		String progressMsg = getResources().getString(R.string.please_wait);
		dialogFactory.showProgressDialog(progressMsg,show, this, this);
	}

	private void complain(String message) {
		// Logs the message as an error before showing it to the user.
		Log.e(LOG_TAG, "**** Complain with : " + message);
		alert(message);
	}

	private void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		// A null listener on the OK button means a tap only dismisses the alert.
		bld.setNeutralButton(getString(R.string.popup_button_ok), null);
		Log.d(LOG_TAG, "Showing alert dialog: " + message);
		bld.create().show();
	}
	
	private boolean verifyDeveloperPayload(Purchase p) {
				
		Log.d(LOG_TAG,"Verify Developer Payload .. "+p.getDeveloperPayload());
		
	    return true;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		
		Log.d(LOG_TAG,"onCancel called for progress dialog");
		dialog.dismiss();
		dialog.cancel();		
	}	
}
