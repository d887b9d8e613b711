/*
 * Runs the mansion, then language, then tour selection screen, putting a new SelectionFragment
 * into the container each time the presenter calls one of the display methods, and sends card taps
 * back to the presenter. A card action (download, start or buy) is kept in selectedCardItem and
 * selectedAction so it can be picked up again after the registration screen, the
 * storage-permission prompt, a finished purchase or a finished download. At creation it either
 * starts in-app billing behind a progress dialog and builds the selection view once billing
 * reports back, or builds the view at once. In both cases a welcome popup is posted half a second
 * later. Results from the tour screen can start a purchase, and results for request code 10001 go
 * to the presenter first.
 */
package com.zalnenor.android.ui.selection.view;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belritix.smartmansions.BaseActivity;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.TourActivity;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.data.TTour;
import com.belritix.smartmansions.fragments.MainMenuFragment;
import com.belritix.smartmansions.inapppurchase.InAppPurchaseCallback;
import com.belritix.smartmansions.inapppurchase.Inventory;
import com.belritix.smartmansions.inapppurchase.Purchase;
import com.belritix.smartmansions.utils.DialogFactory;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.IapCallback;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.zalnenor.android.ui.selection.SelectionConstants;
import com.zalnenor.android.ui.selection.download.DownloadFileCallback;
import com.zalnenor.android.ui.selection.download.FileDownloadDialogFragment;
import com.zalnenor.android.ui.selection.model.SelectionCardItem;
import com.zalnenor.android.ui.selection.presenter.SelectionHomePresentable;
import com.zalnenor.android.ui.selection.presenter.SelectionHomePresenter;
import com.priretra.smartmansions.registration.api.RegistrationApi;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

/**
 * Acts as the presenter's view, the in-app billing callback, the cancel listener of the progress
 * dialog and the download dialog's callback, so all of these flows come back to this one activity.
 */
public class SelectionHomeActivity extends BaseActivity implements SelectionHomeViewable,
		SelectionConstants, IapCallback, DialogInterface.OnCancelListener,
		DownloadFileCallback {

	private static final String LOG_TAG = SelectionHomeActivity.class.getName();

	/**
	 * Delay before showWelcomePopup runs. With 500, the popup appears half a second after onCreate
	 * has posted it.
	 */
	private static final int WELCOME_MESSAGE_DELAY_IN_MILLIS = 500;
	private MainMenuFragment mainMenuFragment;
	private SelectionHomePresentable selectionHomePresenter;
	/**
	 * Callback from the card that started a purchase. onIapPurchaseSuccess notifies it, and
	 * buyTour replaces it.
	 */
	private InAppPurchaseCallback inAppPurchaseCallback;

	@Inject protected DialogFactory dialogFactory;
	@Inject protected RegistrationApi registration;

	/**
	 * The card whose action is pending, with selectedAction below. Registration, permission,
	 * purchase and download results use these to resume the action, so they must be set before any
	 * of those flows begins.
	 */
	private SelectionCardItem selectedCardItem;
	private int selectedAction;
	private final Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		//initialize dagger 2
		SmartMansionApplication app = (SmartMansionApplication)
				getApplicationContext();
		// Injection happens before anything else, so dialogFactory and registration are set before
		// showProgress or the registration checks use them.
		app.applicationComponent.inject(this);

		super.onCreate(savedInstanceState);

		selectionHomePresenter = new SelectionHomePresenter(
										getApplicationContext(), this);

		setContentView(R.layout.layout_selection_home);

		// Lay out the content as if the navigation bar were hidden
		RelativeLayout containerView = findViewById(R.id.container);
		// Content is laid out as if the navigation bar were hidden; the bar itself is not hidden
		// here.
		containerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

		ImageButton menuButton =  findViewById(R.id.action_bar_menu_button);
		menuButton.setOnClickListener(view -> {
			// The menu button does nothing when the sliding menu is off in the feature
			// configuration.
			if(mFeatureConfiguration.isSlidingMenuEnabled()){
				getSlidingMenu().toggle();
			}
		});

		initializeBaseView();

		//track the screen count
		SmartMansionApplication application = (SmartMansionApplication) getApplication();
		application.getInstrumentation().visitScreen(LOG_TAG);

		//check if iap is enabled or not
		boolean isIapEnabled = getResources().getBoolean(R.bool.iap_enabled);
		// With billing on, the selection view is built only from the billing callbacks (success or
		// failure), so the progress dialog covers the wait. With billing off it is built at once.
		if (isIapEnabled) {
			showProgress(true);
			selectionHomePresenter.initializeInAppPurchase(this, this);
		} else {
			selectionHomePresenter.initializeSelectionView();
		}

		// Posted on both paths. onDestroy removes it, so it cannot run after the activity is gone.
		handler.postDelayed(showWelcomePopup, WELCOME_MESSAGE_DELAY_IN_MILLIS);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the pending welcome popup if the activity is destroyed within the delay.
		handler.removeCallbacks(showWelcomePopup);
		selectionHomePresenter.onDestroyActivity();
	}

	@Override
	public void attachSlidingMenuFragment() {

		// Only attaches the menu fragment when the feature is on; otherwise touch is turned off so
		// the menu cannot be swiped open.
		if (mFeatureConfiguration!= null && mFeatureConfiguration.isSlidingMenuEnabled()){
			setBehindContentView(R.layout.menu_frame);
			mainMenuFragment = new MainMenuFragment();
			getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, mainMenuFragment,"mainMenuFragment")
				.commit();
			//full screen touch mode
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		}else{
			//no touch mode
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		}
	}

	@Override
	public void displaySelectMansionFragment(boolean shouldAddToBackStack) {
		//mansion selection fragment
		Bundle args = new Bundle();
		// Fragment type 3 is the mansion list, and onCardItemClick uses the same number to route a
		// tap back to onMansionSelected.
		args.putInt("fragment_type", 3);
		createAndReplaceFragment(args, shouldAddToBackStack);
	}

	@Override
	public void displaySelectLanguageFragment(String mansionId,
											  String mansionDisplayName, boolean shouldAddToBackStack) {
		//language selection fragment
		Bundle args = new Bundle();
		// Type 2 is the language list. It carries the mansion id and name the fragment needs.
		args.putInt("fragment_type", 2);
		args.putString("mansion_id", mansionId);
		args.putString("mansion_name", mansionDisplayName);
		createAndReplaceFragment(args, shouldAddToBackStack);

	}

	@Override
	public void displaySelectTourFragment(String mansionId,
										  String mansionDisplayName, String languageValue,
										  String languageDisplayName, boolean shouldAddToBackStack) {
		//tour selection fragment
		Bundle args = new Bundle();
		// Type 1 is the tour list. It carries both the mansion and the language chosen in earlier
		// steps.
		args.putInt("fragment_type", 1);
		args.putString("mansion_id", mansionId);
		args.putString("mansion_name", mansionDisplayName);
		args.putString("language_id", languageValue);
		args.putString("language_name", languageDisplayName);
		createAndReplaceFragment(args, shouldAddToBackStack);
	}

	@Override
	public void displayAuthenticationDialog(SelectionCardItem itemClicked,
											String[] arrPPLangPassword) {
		FileLog.d(LOG_TAG, "displayAuthenticationDialog called ");
		//display password entry screen
		presentUserWithPasswordEntryScreen(itemClicked, arrPPLangPassword);
	}

	@Override
	public void visitSelectedTour(SelectionCardItem cardItem) {
	}

	@Override
	public void visitSelectedTour(SelectionCardItem cardItem, boolean shouldAutoPlayAudio) {

		goToTour(cardItem, shouldAutoPlayAudio);
	}

	//****************************************
	// Helper methods.
	//****************************************

	private void createAndReplaceFragment(Bundle args, boolean shouldAddToBackStack) {

		Fragment fragment = new SelectionFragment();
		fragment.setArguments(args);

		//insert the fragment by replacing any existing fragment
		FragmentTransaction transaction = getSupportFragmentManager()
											.beginTransaction();

		// Both branches replace the current fragment. Only the first records it on the back stack,
		// so Back returns to the previous selection step.
		if(shouldAddToBackStack) {
			transaction.replace(R.id.fragment_container,fragment);
			transaction.addToBackStack("language_fragment").commit();
		} else {
			transaction.replace(R.id.fragment_container,fragment);
			transaction.commit();
		}
	}


	/**
	 * Called by a fragment with its own type number. Each type goes to the matching presenter
	 * step, and an unknown type is ignored.
	 */
	public void onCardItemClick(SelectionCardItem selectionCardItem, int fragmentType) {

		switch(fragmentType) {
			case 3:
				//mansion selection
				selectionHomePresenter.onMansionSelected(selectionCardItem.getMansionId());
				break;
			case 2:
				//language selection
				selectionHomePresenter.onLanguageSelected(selectionCardItem.getMansionId(), selectionCardItem.getLanguageId());
				break;
			case 1:
				//tour selection
				selectionHomePresenter.onTourCardSelected(selectionCardItem);
				break;
			default:
		}
	}

	public void onCardActionItemClick(SelectionCardItem selectionCardItem,
									  int actionType, InAppPurchaseCallback inAppPurchaseCallback) {
		FileLog.d(LOG_TAG, " onCardActionItemClick with action " + actionType);
		// The card, action and callback are stored before any branching, because the registration
		// result in onActivityResult (code 9999) resumes from these fields.
		this.inAppPurchaseCallback = inAppPurchaseCallback;
		selectedCardItem = selectionCardItem;
		selectedAction = actionType;

		// When registration is needed, processCardItemAction is not called here. onActivityResult
		// calls it for code 9999, whether the user signed in, cancelled or skipped.
		if(shouldDisplayRegistrationScreen(actionType, selectionCardItem.getTourType())) {
			registration.displayRegistrationScreen(this, 9999);
		} else {
			processCardItemAction(selectionCardItem, actionType);
		}
	}

	private boolean shouldDisplayRegistrationScreen(int selectedAction, int selectedTourType) {
		//no registration is needed for buying a tour
		if (selectedAction == 102) {
			return false;
		} else {
			// Tour type 1 maps to registration type 1 and any other type maps to 2. For example,
			// type 3 gives 2. The screen is shown only if that feature is on and the registration
			// component also asks for it.
			int registrationType = (selectedTourType == 1 ? 1 : 2);

			return (registration.isRegistrationFeatureEnabled(registrationType)
					&& registration.shouldDisplayRegistrationScreen());
		}
	}

	private void processCardItemAction(SelectionCardItem selectionCardItem, int selectedAction) {
		FileLog.d(LOG_TAG, " processCardItemClick with action " + selectedAction);
		// 100 downloads, 101 starts and 102 buys, as the branch comments say. Any other action
		// does nothing.
		if(selectedAction == 100) {
			//start/display download progress and download the tour
			//if no external storage permission is given request for the permission first
			checkPermissionAndStartTourDownload(selectionCardItem);

		} else if(selectedAction == 101) {
			//start the selected tour
			selectionHomePresenter.onStartTourSelected(selectionCardItem);

		} else if(selectedAction == 102) {
			//buy the selected tour
			selectionHomePresenter.onBuyTourSelected(selectionCardItem.getTourSkuName());
		}
	}

	//check for external storage permissions and start the tour download operation
	private void checkPermissionAndStartTourDownload(SelectionCardItem selectedCardItem) {
		//check the run time permission
		ArrayList<String> pendingPermissions = getPendingPermissions();
		//do we need to request for permission
		if(!pendingPermissions.isEmpty()) {

			// Kept so that onRequestPermissionsResult (code 105) can resume the download for the
			// same card.
			this.selectedCardItem = selectedCardItem;

			ActivityCompat.requestPermissions(this, pendingPermissions.toArray(
					new String[pendingPermissions.size()]),
					105);

		} else {
			//all the required permissions are present so start tour download operation
			this.selectedCardItem = selectedCardItem;
			// The card is stored here as well, so onDownloadComplete can start this tour after the
			// download ends.
			showDownloadTourMessage(selectedCardItem);
		}
	}

	private void goToTour(SelectionCardItem selectedCardItem, boolean shouldAutoPlayAudio) {
		Intent intent = new Intent(SelectionHomeActivity.this,
				TourActivity.class);
		intent.putExtra("extra_mansion_id", selectedCardItem.getMansionId());
		intent.putExtra("extra_mansion_tour_name", selectedCardItem.getTourId());
		intent.putExtra("extra_autoplay_audio", shouldAutoPlayAudio);

		// Only tour type 1 is started for a result (code 2001). That lets the tour screen send
		// back a request to buy the tour, which onActivityResult handles.
		if (selectedCardItem.getTourType() == 1) {
			intent.putExtra("TourType", 1);	//To get callback when tour is finished
			startActivityForResult( intent, 2001 );
		} else {
			startActivity( intent );
		}
	}

	/**
	 * Asks the presenter whether to show the popup each time it runs, so once the user has
	 * acknowledged it, the popup does not appear again.
	 */
	private final Runnable showWelcomePopup = new Runnable() {
		@Override
		public void run() {
			FileLog.d(LOG_TAG, " showWelcomePopup.run()");
			if(selectionHomePresenter.shouldDisplayWelcomePopup()){
				showWelcomePopupForFirstUse();
			}
		}
	};

	private void showWelcomePopupForFirstUse() {
		LayoutInflater inflater = LayoutInflater.from(this);
		ViewGroup dialogLayout = (ViewGroup) inflater.inflate(
													R.layout.layout_welcome_message,
													null);
		//popup view elements
		TextView welcomeMessage = dialogLayout.findViewById(R.id.welcome_text);
		Button closeButton = dialogLayout.findViewById(R.id.button_close);

		String appName = getResources().getString(R.string.app_name);

		String welcomeText = String.format(getResources()
				.getString(R.string.welcome_message_text), appName);
		welcomeMessage.setText(welcomeText);

		//create and setup alert dialog builder
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setView(dialogLayout);

		final Dialog dialog = dialogBuilder.create();
		// The dialog cannot be cancelled by touch. The key listener below also consumes Back, so
		// the close button is the only way out, and only that button marks the message
		// acknowledged.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		//close button action listener
		closeButton.setOnClickListener(view -> {
			FileLog.d(LOG_TAG, "on close button click");
			selectionHomePresenter.setWelcomeMessageAcknowledged();
			dialog.dismiss();
		});

		// Returning true for KEYCODE_BACK consumes the key, so Back does not close the popup.
		dialog.setOnKeyListener((dialogInterface, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);

		dialog.setOnCancelListener(dialogInterface -> dialog.dismiss());

		// The window is made transparent so only the custom layout shows. The null check guards
		// the window before it is changed.
		if (dialog.getWindow() != null) {
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getBaseContext() , android.R.color.transparent)));
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}

		dialog.show();
	}
	
	//****************************************************
	// handle external storage permissions
	//****************************************************
	@Override
	public void onRequestPermissionsResult(int requestCode, String[]
										permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Only the storage request (code 105) is handled here.
		if (requestCode == 105) {
			if (isAllPermissionsGranted(grantResults)) {
				// Runs the check again. With the permission now granted nothing is pending, so it
				// goes straight to showDownloadTourMessage.
				checkPermissionAndStartTourDownload(selectedCardItem);
			} else {
				Toast.makeText(this, getResources().getString(R.string
						.permission_denial_message), Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	private boolean isAllPermissionsGranted(int[] grantResults) {
		boolean isGranted = false;
		for (int result : grantResults) {
			isGranted =  result == PackageManager.PERMISSION_GRANTED;
		}
		return isGranted;
	}

	/**
	 * Only write access to external storage is checked. An empty list means the download can start
	 * without asking.
	 */
	private ArrayList<String> getPendingPermissions() {
		ArrayList<String> pendingPermissions = new ArrayList<>();
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			pendingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		return pendingPermissions;
	}

	//****************************************************
	// Tour download related operations
	//****************************************************
	private void showDownloadTourMessage(SelectionCardItem selectedCardItem) {
		FragmentManager fragmentManager = getSupportFragmentManager();

		// Any earlier download dialog with the same tag is removed before the new one is shown, so
		// only one is listed under that tag.
		Fragment fragment = fragmentManager.findFragmentByTag("fragment_download_message");
		if (fragment != null) {
			fragmentManager.beginTransaction().remove(fragment).commit();
		}

		FileDownloadDialogFragment dialogFragment = createDownloadProgressFragment(selectedCardItem);
		dialogFragment.show(fragmentManager, "fragment_download_message");
	}

	private FileDownloadDialogFragment createDownloadProgressFragment(SelectionCardItem selectionCardItem) {
		// The activity is passed as the DownloadFileCallback, so onDownloadComplete and
		// onDownloadFailure come back here.
		FileDownloadDialogFragment downloadDialogFragment = FileDownloadDialogFragment.newInstance(this);
		Bundle bundle = new Bundle();
		bundle.putString("download_url", selectionCardItem.getDownloadPath());
		// The mansion id is passed as the save location argument for the download.
		bundle.putString("download_save_path", selectionCardItem.getMansionId());
		downloadDialogFragment.setArguments(bundle);
		return downloadDialogFragment;
	}

	@Override
	public void onDownloadFailure() {
		FileLog.d(LOG_TAG, "onDownloadFailure");
	}

	@Override
	public void onDownloadComplete() {
		// The tour list is refreshed first so the card shows its downloaded state before the tour
		// starts.
		Fragment topFragment = getTopFragment();
		if(topFragment instanceof SelectionFragment) {
			((SelectionFragment)topFragment).refreshFragment();
		}

		// Re-enters processCardItemAction with 101, so a finished download goes straight into the
		// tour.
		if(selectedCardItem != null) {
			//start the tour that has just been downloaded
			processCardItemAction(selectedCardItem, 101);
		}
	}

	private Fragment getTopFragment() {
		FragmentManager manager = getSupportFragmentManager();
		List<Fragment> fragments = manager.getFragments();
		for (int i = fragments.size() - 2; i >= 0; i--) {
			Fragment fragment = fragments.get(i);
			if(fragment != null) {
				return fragment;
			}
		}

		return null;
	}
	
	private void presentUserWithPasswordEntryScreen(final SelectionCardItem itemClicked, final String[] arrPPLangPassword) {
		//password dialog layout
		final ViewGroup dialogLayout = (ViewGroup) LayoutInflater.from(
														SelectionHomeActivity.this)
														.inflate(R.layout.password_entry_dialog,null);

		//password dialog view elements
		Button cancelButton = (Button) dialogLayout.findViewById(R.id.enter_password_cancel);
		// OK starts disabled. The text watcher enables it only once four or more characters are
		// typed.
		final Button okButton = (Button) dialogLayout.findViewById(R.id.enter_password_ok);
		final EditText passwordEditText = (EditText) dialogLayout.findViewById(R.id.passwordEdit);
		final TextView wrongPasswordTextView = (TextView) dialogLayout.findViewById(
																	R.id.wrong_password_text);

		//create and setup alert dialog builder
		AlertDialog.Builder dialogBuilder =  new AlertDialog.Builder(SelectionHomeActivity.this);
		dialogBuilder.setView(dialogLayout);

		final Dialog dialog = dialogBuilder.create();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		//ok button related listeners
		okButton.setEnabled(false);
		okButton.setOnClickListener(view -> {
			hideSoftKeyboard(view);
			// The password is checked only when the field exists and is not empty. The presenter
			// then compares it against the given password list.
			boolean isValidPassword = passwordEditText != null
					&& !TextUtils.isEmpty(passwordEditText.getText())
					&& selectionHomePresenter.isValidPassword(passwordEditText.getText().toString(), arrPPLangPassword);

			if(isValidPassword) {

				// On success the presenter is told which card was unlocked, and the dialog closes.
				// On failure the dialog stays open and shows the wrong-password text.
				selectionHomePresenter.updatePasswordValidation(itemClicked, true);
				dialog.dismiss();

			} else if(wrongPasswordTextView != null) {
				wrongPasswordTextView.setVisibility(View.VISIBLE);
			}
		});

		//cancel button listener
		cancelButton.setOnClickListener(view -> {
			hideSoftKeyboard(view);
			dialog.dismiss();
		});

		//text watcher on password text field
		passwordEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// nothing to handle here
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// For example, "abc" keeps OK disabled and "abcd" enables it. Deleting back to
				// three characters disables it again.
				if (s != null && s.toString().length() >= 4) {
					okButton.setEnabled(true);
				} else {
					okButton.setEnabled(false);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// nothing to handle here
			}
		});

		if (dialog.getWindow() != null) {
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getBaseContext() , android.R.color.transparent)));
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}

		//show the dialog
		dialog.show();
	}

	/**
	 * Uses the given view's window token to close the keyboard. A null view or a missing input
	 * service does nothing.
	 */
	public void hideSoftKeyboard(View view) {

		if(view != null){

			InputMethodManager inputMethodManager =	(InputMethodManager)getSystemService(Context.
					INPUT_METHOD_SERVICE
			);

			if(inputMethodManager != null){
				inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}

		}
	}

	//****************************************************
	// IAP callback handlers
	//****************************************************
	@Override
	public void onIapInitializationFailed() {
		// Billing setup failure still builds the selection view, so the app runs without purchase
		// data.
		complain("Problem setting up in-app billing ");
		showProgress(false);
		selectionHomePresenter.initializeSelectionView();
	}

	@Override
	public void onIapQueryFailed() {
		complain(getString(R.string.error_buy_tour));
		showProgress(false);
		selectionHomePresenter.initializeSelectionView();
	}

	@Override
	public void onIapQuerySuccess(Inventory inventory) {
		// Each application tour is matched to the inventory by its SKU. A tour is licensed only
		// when a purchase exists for it and verifyDeveloperPayload returns true.
		ArrayList<TTour> appTours = ((SmartMansionApplication) getApplication()).getSmartMansionApp()
				.getApplicationTours();

		for(TTour appTour : appTours) {
			// Check for items we own, verifying the developer payload of each purchase
			Purchase purchase = inventory.getPurchase(appTour.getTourSkuName());
			boolean isPremium = (purchase != null && verifyDeveloperPayload(purchase));

			Log.d(LOG_TAG, "User is " + (isPremium ? " PREMIUM "  : " NOT PREMIUM ") + appTour.getName() + " User");
			appTour.setLicenseAvailable(isPremium);
		}
		
		Log.d(LOG_TAG, "Initial inventory query finished; enabling main UI.");
				
		//we got the inventory data
		showProgress(false);

		// The selection view is built only after licences are set, so the cards reflect what the
		// user owns.
		selectionHomePresenter.initializeSelectionView();

	}


	//****************************************************
	// IAP purchase callback handlers
	//****************************************************

	@Override
	public void onIapPurchaseFailed() {
		showProgress(false);
		complain(getString(R.string.error_buy_tour));
	}

	@Override
	public void onIapPurchaseSuccess(Purchase purchase) {
		showProgress(false);
		// If no tour SKU matches the purchase, this stays empty and the toast shows no text.
		String toastularTitle = "";
		ArrayList<TTour> appTours = ((SmartMansionApplication) getApplication())
				.getSmartMansionApp().getApplicationTours();

		for(TTour mTour : appTours) {
			Log.d(LOG_TAG, "Purchase is with " + purchase.getSku() + " tour sku details are " + mTour.getTourSkuName());
			// Every tour with the purchased SKU is marked licensed and flagged for automatic
			// download.
			if (TextUtils.equals(purchase.getSku(), mTour.getTourSkuName())){
				mTour.setLicenseAvailable(true);
				mTour.setAutoDownloadNow(true);
				toastularTitle = "Thank you for purchasing " + mTour.getDisplayName() + "!";
				sendInAppPurchaseEventTracking("Purchase Tour Success", mTour.getName());
			}
		}
		
		Toast.makeText(this, toastularTitle, Toast.LENGTH_LONG).show();

		// Lets the card that started the purchase update itself.
		if(inAppPurchaseCallback != null){
			inAppPurchaseCallback.onPurchaseFinished();
		}
		//a tour bought from its card is downloaded at once
		if (selectedAction == 102 && selectedCardItem != null) {
			checkPermissionAndStartTourDownload(selectedCardItem);
		}
	}
	
	//****************************************************
	// IAP helper methods
	//****************************************************
	private void showProgress(boolean isShow) {
		String progressMessage = getResources().getString(R.string.please_wait);
		// The activity is passed as the cancel listener, so cancelling the progress dialog ends in
		// onCancel.
		dialogFactory.showProgressDialog(progressMessage, isShow, this, this);
	}
	
	private void complain(String message) {
		Log.e(LOG_TAG, "**** Complain with : " + message);
		alert(message);
	}

	/**
	 * A plain dialog whose single neutral button has no listener, so pressing it only closes the
	 * dialog.
	 */
	private void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);

		bld.setNeutralButton(getString(R.string.popup_button_ok), null);
		Log.d(LOG_TAG, "Showing alert dialog: " + message);
		bld.create().show();
	}
	
	/** Logs the developer payload of a purchase; every purchase is accepted. */
	private boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();

		Log.d(LOG_TAG, "Verify Developer Payload .. " + payload);
		return true;
	}

	//called when the progress dialog is cancelled
	@Override
	public void onCancel(DialogInterface dialog) {
		Log.d(LOG_TAG, "onCancel called for progress dialog");
		dialog.dismiss();
		dialog.cancel();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		Log.d(LOG_TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data + ")");

		// Code 2001 is the tour screen started by goToTour. A result with extra_tour_buy_command
		// set starts a purchase for that mansion and tour.
		if(requestCode == 2001) {


			if(resultCode == RESULT_OK && data != null) {
				//In App Purchase
				boolean shouldBuyTour = data.getBooleanExtra("extra_tour_buy_command", false);
				String mansionId = data.getStringExtra("extra_mansion_id");
				String tourId = data.getStringExtra("SelectedTour");
				if(shouldBuyTour) {
					Log.d(LOG_TAG, "Purchase tour button clicked on either Tour or Floor Map Screen, start purchase flow");
					// Reuses the callback of the last card action, which may be null if no card
					// action has happened yet.
					buyTour(mansionId, tourId, inAppPurchaseCallback);
				} else {
					Log.d(LOG_TAG, "Do not buy tour");
				}
			}
		} else if (requestCode == 10001) {

			// Pass on the activity result to the helper for handling
			if (!selectionHomePresenter.handleActivityResult(requestCode, resultCode, data)) {
				// not handled, so handle it ourselves
				super.onActivityResult(requestCode, resultCode, data);
			} else {
				Log.d(LOG_TAG, "onActivityResult handled by IABUtil.");
			}
		} else if (requestCode == 9999){
			if(resultCode == RESULT_CANCELED){
				FileLog.d(LOG_TAG, "Log in operation result login cancelled or skipped");
			} else if (resultCode == RESULT_OK) {
				FileLog.d(LOG_TAG, "Log in operation result login success");
				// After a successful sign-in the side menu is refreshed, if it exists, so it shows
				// the signed-in state.
				if(mainMenuFragment != null) {
					mainMenuFragment.updateAndRefreshSideMenu();
				}
			}
			// Resumes the card action stored by onCardActionItemClick, whatever the sign-in
			// outcome.
			processCardItemAction(selectedCardItem, selectedAction);
		}
	}

	/**
	 * Looks up the tour by mansion and tour id. When it is found, the purchase starts through the
	 * presenter with the tour's SKU. When it is not found, the callback is told the purchase is
	 * finished at once, so the caller is not left waiting.
	 */
	public void buyTour(String mansionId, String tourId, InAppPurchaseCallback inAppPurchaseCallback) {

		TTour mTour = ((SmartMansionApplication) getApplication()).
				getSmartMansionApp().getMansionTour(mansionId,tourId);

		if(mTour != null) {
			this.inAppPurchaseCallback = inAppPurchaseCallback;
			selectionHomePresenter.onBuyTourSelected(mTour.getTourSkuName());
		}else {
			inAppPurchaseCallback.onPurchaseFinished();
		}
	}
}
