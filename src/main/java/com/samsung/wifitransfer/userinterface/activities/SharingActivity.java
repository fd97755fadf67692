/*
 * Screen that takes files shared into the app through a send intent: it replaces the shared file
 * list in AppState with the intent's stream URIs, shows the file count and total size, and hosts a
 * SenderFragment. An airplane-mode dialog is built once, shown on each resume while the mode is
 * on, and kept in step with the mode by a notifier listener. Leaving by back resets AppState and
 * the connection and transfer defaults, while the dialog's close button finishes the activity and
 * exits the application.
 */
package com.samsung.wifitransfer.userinterface.activities;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.b.w;
import android.support.v7.a.c;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.samsung.utr.universaltransfer.R;
import com.samsung.wifitransfer.DeviceDefaults;
import com.samsung.wifitransfer.UTRApplication;
import com.samsung.wifitransfer.userinterface.fragments.SenderFragment;
import com.samsung.wifitransfer.userinterface.observers.AppComponents;
import com.samsung.wifitransfer.utils.AirplaneModeUtils;
import com.samsung.wifitransfer.utils.AppState;
import com.samsung.wifitransfer.utils.EventListener;
import com.samsung.wifitransfer.utils.FileSizeFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SharingActivity extends BaseActivity2 {

	private EventListener<Void> airplaneListener;
	/**
	 * Built in onCreate, which runs before any onResume, so showAirplaneDialog and the listener
	 * can rely on it existing.
	 */
	private c airplaneDialog;
	private boolean stateRestored;

	@Bind(R.id.sharing_toolbar)
	protected Toolbar toolbar;

	@Bind(R.id.sharevia_files_text)
	protected TextView txtSharingFiles;

	/**
	 * The count is passed as a string, so 3 files give the first format argument "3", and the
	 * second argument is the formatted total size.
	 */
	private void updateFileCountText() {
		String numOfFiles = Integer.toString(AppState.getInstance().getFileCount());

		String txtFileNumbers = getString(R.string.share_via_number_of_files, numOfFiles, formatTotalSize());
		txtSharingFiles.setText(txtFileNumbers);
	}

	private String formatTotalSize() {
		return FileSizeFormatter.format(AppState.getInstance().getTotalSize());
	}

	/**
	 * Only ACTION_SEND and ACTION_SEND_MULTIPLE change the shared list; a missing intent or any
	 * other action leaves whatever AppState already holds.
	 */
	private void handleIncomingIntent() {
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}

		String action = intent.getAction();
		if (Intent.ACTION_SEND.equals(action)) {
			handleSingleStream(intent);
		} else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
			handleMultipleStreams(intent);
		}
	}

	private void clearPendingFiles() {
		AppState.getInstance().clearFiles();
	}

	/**
	 * Clears all of AppState, not just the file list, and also resets the connection and transfer
	 * state in DeviceDefaults.
	 */
	private void cleanupOnExit() {
		AppState.getInstance().reset();

		DeviceDefaults.resetConnection();
		DeviceDefaults.resetTransfer();
	}

	private void createAirplaneDialog() {
		if (airplaneDialog == null) {
			// The close button is wired to createExitListener, so choosing it ends the whole
			// application rather than just this dialog.
			airplaneDialog = new c.a_2(this).a(R.string.airplane_label_dialog)
				.b(R.string.message_airplanemode)
				.a(false)
				.b(R.string.close, createExitListener())
				.b();
		}
	}

	private void showAirplaneDialog() {
		// Guarded because both onResume and the notifier listener call this, and either can run
		// while the dialog is already visible.
		if (!airplaneDialog.isShowing()) {
			airplaneDialog.show();
		}
	}

	private void showDialogIfAirplaneMode() {
		if (AirplaneModeUtils.isAirplaneModeOn()) {
			showAirplaneDialog();
		}
	}

	/**
	 * The listener is added on the first resume only, so resumes do not stack it on the notifier;
	 * onDestroy removes it.
	 */
	private void registerAirplaneListener() {
		if (airplaneListener != null) {
			return;
		}
		airplaneListener = new EventListener<Void>() {
			@Override
			public void onEvent(Void data) {
				// The notifier passes no data, so the current mode is read again here; turning
				// airplane mode off hides the dialog.
				if (AirplaneModeUtils.isAirplaneModeOn()) {
					showAirplaneDialog();
				} else if (airplaneDialog != null) {
					airplaneDialog.dismiss();
				}
			}
		};

		AppComponents.getInstance().getAirplaneModeNotifier().addListener(airplaneListener);
	}

	private void handleSingleStream(Intent intent) {
		clearPendingFiles();

		// The list is cleared before this read, so a SEND intent without EXTRA_STREAM leaves no
		// files at all.
		Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
		if (uri != null) {
			List<Uri> uris = Collections.singletonList(uri);

			AppState.getInstance().addFiles(uris);
		}
	}

	private void handleMultipleStreams(Intent intent) {
		clearPendingFiles();

		// SEND_MULTIPLE carries an ArrayList of URIs under the same key; a null list likewise
		// leaves the cleared state empty.
		ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		if (uris != null) {
			AppState.getInstance().addFiles(uris);
		}
	}

	/**
	 * The fragment is added with an empty tag, so it cannot be looked up by tag later. A recreated
	 * activity keeps the fragment restored from its saved state.
	 */
	private void showSenderFragment() {
		if (stateRestored) {
			return;
		}
		w transaction = e().a();

		SenderFragment senderFragment = new SenderFragment();
		transaction.a(R.id.fragment_container, senderFragment, "");

		transaction.b();
	}

	@Override
	protected void onNavigateBack() {
		onBackPressed();
	}

	@Override
	protected void setupViews() {
		// Views are bound here rather than in onCreate, so the toolbar and text fields are null
		// until setupViews starts.
		ButterKnife.bind(this);

		setTitle(R.string.share_via_title);
		b(toolbar);

		// Relies on handleIncomingIntent having already filled AppState in onCreate.
		updateFileCountText();
		showSenderFragment();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_sharing;
	}

	@Override
	public void onBackPressed() {
		// Runs for both the Back key and toolbar navigation, since onNavigateBack routes here, so
		// the shared files are dropped however the user backs out.
		cleanupOnExit();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Recorded before setupViews, because showSenderFragment reads it there to skip adding a
		// fragment on recreation.
		stateRestored = savedInstanceState != null;

		setContentView(getContentLayoutId());

		// Must run before setupViews so the count text shows the files from this intent.
		handleIncomingIntent();

		setupViews();

		createAirplaneDialog();
	}

	@Override
	protected void onResume() {
		super.onResume();

		registerAirplaneListener();
		// Checks the current mode directly on every resume, independent of notifier events.
		showDialogIfAirplaneMode();
	}

	@Override
	protected void onDestroy() {
		if (airplaneListener != null) {
			AppComponents.getInstance().getAirplaneModeNotifier().removeListener(airplaneListener);
		}
		super.onDestroy();
	}

	/**
	 * Finishes this activity before asking the application to exit; used as the airplane dialog's
	 * close action.
	 */
	public OnClickListener createExitListener() {
		return new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
				UTRApplication.getInstance().exitApplication();
			}
		};
	}
}
