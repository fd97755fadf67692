package com.samsung.wifitransfer.userinterface.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.wifitransfer.R;
import com.samsung.wifitransfer.UTREngine;
import com.samsung.wifitransfer.transfermodule.TransferOperation;
import com.samsung.wifitransfer.userinterface.listeners.UTRBroadcastListener;
import com.samsung.wifitransfer.utils.IEventListener;
import com.samsung.wifitransfer.utils.PeerType;
import com.samsung.wifitransfer.utils.StringUtils;
import com.samsung.wifitransfer.utils.UTRConstant;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * Activity responsible for showing the initial screen of the UTR
 *
 */
public class InitialScreenActivity extends AppCompatActivity {

	// Device name field
	private TextView mDeviceNameTextView = null;

	// Card View - Send button
	private CardView sendButton;

	// Card View - Receive button
	private CardView receiveButton;

	// Settings button
	private MenuItem settingsButton;

	// Event listener for airplane mode
	private IEventListener<Void> mAirPlaneModeListener;

	// Airplane mode dialog
	private AlertDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must be called before finish, because Android requires super.onCreate even when the
		// activity closes at once.
		super.onCreate(savedInstanceState);

		// Check if it is a irregular time (irregular, for instance, is called when Activity is restored).
		if (isIrregularActivityCall()) {
			// Closes a duplicate copy that was opened without the return flag and is not the task
			// root. The views are never set up in that case.
			finish();
		} else {
			setContentView(R.layout.activity_initial_screen);

			// Coming from Notification Bar Progress
			Bundle intentExtras = getIntent().getExtras();
			if (intentExtras != null && intentExtras.containsKey("NotificationProgressBar")) {
				// Do nothing for now.
			}

		    // Apply the configuration for the toolbar
			setupToolbar();

			// Initialize the engine
			UTREngine.initializeEngine(this);

			mDeviceNameTextView = (TextView) findViewById(R.id.device_name);

			// Assign the new buttons
			sendButton = (CardView) findViewById(R.id.send_button);
			receiveButton = (CardView) findViewById(R.id.receive_button);

			// Assign Events Handlers
			sendButton.setOnTouchListener(getButtonOnTouchListener());
			receiveButton.setOnTouchListener(getButtonOnTouchListener());
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onResume() {
		super.onResume();
        // The listener is registered on every resume and removed in onPause, so no listener
        // outlives a visible activity.
        setupAirPlaneModeEvent();
		// Verify if the airplane mode is enabled.
		if (UTREngine.isAirplaneModeOn()) {
			// A new dialog is built each time without dismissing the old one, so it replaces the
			// reference held in mDialog.
			createDialogAirPlaneMode();
		} else {
			if (mDialog != null) {
				mDialog.dismiss();
			}
		}

		// Set type to idle
		UTREngine.setType(PeerType.IDLE);
		EventBus.getDefault().post(new TransferOperation.CallSetType(PeerType.IDLE));

		// Update the Device Name.
		mDeviceNameTextView.setText(UTREngine.getDeviceName());

		// Send to Tutorial Screen
		if (UTREngine.getDeviceName() == null) {
			// A missing device name means setup is not done yet, so the naming screen is opened on
			// top of this one.
			startApplicationInitialSetup();
		}

		// Overwrites the plain name set just above with the formatted label.
		mDeviceNameTextView.setText(StringUtils.doReplacement(getString(R.string.device_name_label), UTREngine.getDeviceName()));
	}

    private void setupAirPlaneModeEvent(){
        mAirPlaneModeListener = new IEventListener<Void>() {
            @Override
            public void onEvent(Void pParam) {

                        // Verify if the airplane mode is enabled.
                        if (UTREngine.isAirplaneModeOn()) {
                             createDialogAirPlaneMode();
                        } else {
                            if (mDialog != null) {
                                mDialog.dismiss();
                            }
                        }
            }
        };

        UTRBroadcastListener.getInstance().getEventAirPlane().addEventListener(mAirPlaneModeListener);
    }

	private void createDialogAirPlaneMode() {

		// Build the dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Set title
		builder.setTitle(R.string.airplane_label_dialog);

		// Set dialog to not cancellable
		builder.setCancelable(false);

		// Set listener for the back button
		builder.setOnKeyListener(onPopupBackPress());

		// Create dialog
		mDialog = builder.create();

		// Set message
		mDialog.setMessage(this.getString(R.string.message_airplanemode));

		// Show dialog
		mDialog.show();
	}

	private DialogInterface.OnKeyListener onPopupBackPress() {
		return new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {

					// Close the dialog
					dialog.dismiss();

					// Close the app
					InitialScreenActivity.this.onBackPressed();
				}
				// Returns true for every key, so the dialog consumes all key events, not just
				// Back.
				return true;
			}
		};
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu resource.
		getMenuInflater().inflate(R.menu.menu_initial_screen, menu);

		// Get the buttons from the menu
		settingsButton = menu.findItem(R.id.action_settings);

		return true;
	}

	/**
	 * Setup all properties of the toolbar
	 */
	private void setupToolbar() {
		// Define a toolbar item from main resource file.
		Toolbar transferToolbar = (Toolbar) findViewById(R.id.transfer_toolbar);

		// Associate this toolbar as support action bar.
		setSupportActionBar(transferToolbar);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if (item.getItemId() == R.id.action_settings) {
			// Define intent from current activity to SettingsActivity.
			Intent intent = new Intent(this, SettingsActivity.class);
			// Start the instance defined before.
			startActivity(intent);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mDialog != null) {
			// The dialog is dismissed when paused so that it does not leak. onResume shows it
			// again if airplane mode is still on.
			mDialog.dismiss();
		}
		UTRBroadcastListener.getInstance().getEventAirPlane().removeEventListener(mAirPlaneModeListener);
	}

	/**
	 * Start the initial setup of the application, starting by choosing the device name and showing an initial tutorial
	 */
	private void startApplicationInitialSetup() {
		// Define intent from current activity to SelectDeviceNameActivity.
		Intent initialTutorialIntent = new Intent(this, SelectDeviceNameActivity.class);

		// Start the instance defined before.
		startActivity(initialTutorialIntent);
	}

	/**
	 * Open the app folder in the file browser
	 *
	 * @param v
	 */
	public void onClickOpenGallery(View v) {

		// Define path to open the app folder
		File folder = new File(UTRConstant.APP_FOLDER);
		boolean success = true;
		if (!folder.exists()) {
			// If mkdirs returns false the folder is missing, and a toast is shown instead of
			// opening it.
			success = folder.mkdirs();
		}
		if (success) {
			try {

				// Open the folder in My Files on Samsung devices
				Intent myFilesIntent = new Intent();
				// This action is only handled by the Samsung My Files app. On other devices
				// startActivity throws and the exception is only logged.
				myFilesIntent.setAction("com.sec.android.app.myfiles.VIEW");
				myFilesIntent.putExtra("folderPath", UTRConstant.APP_FOLDER);
				startActivity(myFilesIntent);

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			// Notify that the folder could not be created
			Toast.makeText(getApplicationContext(), getString(R.string.error_create_folder), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Open send activity
	 *
	 * @param view
	 */
	public void onClickSendActivity(View view) {

		// Define intent from current activity to SendActivity.
		Intent sendActivityIntent = new Intent(this, SendActivity.class);

		// Start the instance defined before.
		startActivity(sendActivityIntent);

	}

	/**
	 * Open receive activity
	 *
	 * @param view
	 */
	public void onClickReceiveActivity(View view) {

		// Define intent from current activity to ReceiveActivity.
		Intent receiveActivityIntent = new Intent(this, ReceiveActivity.class);

		// Start the instance defined before.
		startActivity(receiveActivityIntent);

	}

	/**
	 * Get OnTouchListener for the main buttons
	 *
	 * @return {@link View.OnTouchListener} for each button
	 */
	private View.OnTouchListener getButtonOnTouchListener() {
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					onButtonPressed(view);
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					onButtonReleased(view);
				}
				// Returns false so the click still reaches the view. The listener only changes
				// which buttons are enabled.
				return false;
			}
		};
	}

	/**
	 * Processing pressed action for buttons
	 *
	 * @param view
	 */
	private void onButtonPressed(View view) {

		// Disable settings button.
		settingsButton.setEnabled(false);

		// Pressing one card disables the other card and settings, so only one action can start at
		// a time.
		if (view.getId() == sendButton.getId()) {
			// Disable receive button.
			receiveButton.setEnabled(false);
		} else {
			// Disable send button.
			sendButton.setEnabled(false);
		}
	}

	/**
	 * Processing release action for buttons
	 *
	 * @param view
	 */
	private void onButtonReleased(View view) {

		// Enable settings button.
		settingsButton.setEnabled(true);
		// Check whether the send button was the one released.
		if (view.getId() == sendButton.getId()) {
			// Enable receive button.
			receiveButton.setEnabled(true);
		} else {
			// Enable send button.
			sendButton.setEnabled(true);
		}
	}

	/**
	 * @return True if the activity was called irregularly (this flag is handled internally by the application) False if it
	 *         was a normal instantiation of the activity
	 */
	private boolean isIrregularActivityCall() {
		// This is irregular only when the return flag is missing and another activity is below
		// this one in the task.
		return !getIntent().getBooleanExtra(UTRConstant.RETURN_TO_INITIAL_SCREEN_INTENT_FLAG, false) && !isTaskRoot();
	}
}
