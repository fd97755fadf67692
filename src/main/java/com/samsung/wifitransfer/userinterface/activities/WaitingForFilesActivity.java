/*
 * Screen a receiving device shows while waiting for a sender: it displays the sender's name and
 * icon and opens TransferActivity when a non-IDLE transfer state, incoming files or a completed
 * sync is reported. Its airplane-mode and soft AP listeners, plus its registration with the
 * eventBus object, are added on each resume and removed on pause, guarded by listenersRegistered
 * so they stay balanced. Leaving goes through requestExit: while the soft AP is active it sends a
 * cancel event, marks the AP inactive and sets finishRequested, and the next requestExit then
 * finds the AP inactive and runs the default back handling.
 */
package com.samsung.wifitransfer.userinterface.activities;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.a.c;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.samsung.utr.universaltransfer.R;
import com.samsung.wifitransfer.DeviceDefaults;
import com.samsung.wifitransfer.events.TransferEvents;
import com.samsung.wifitransfer.events.TransferState;
import com.samsung.wifitransfer.userinterface.observers.AppComponents;
import com.samsung.wifitransfer.utils.AirplaneModeUtils;
import com.samsung.wifitransfer.utils.DeviceIconHelper;
import com.samsung.wifitransfer.utils.DeviceInfoBinder;
import com.samsung.wifitransfer.utils.EventListener;
import com.samsung.wifitransfer.wifi.WifiApConstants;

public class WaitingForFilesActivity extends BaseActivity2 {

	@Bind(R.id.toolbar)
	protected Toolbar toolbar;

	@Bind(R.id.header)
	protected TextView txtHeader;

	@Bind(R.id.device_name)
	protected TextView txtSenderDeviceName;

	@Bind(R.id.device_image)
	protected ImageView imageDeviceIcon;

	/**
	 * Once set, onResume exits again instead of announcing readiness, and the soft AP listener
	 * closes the screen without a dialog.
	 */
	private boolean finishRequested = false;
	private boolean listenersRegistered = false;

	private EventListener airplaneModeListener;
	private EventListener<Void> softApListener;

	private boolean transferStarted = false;

	/**
	 * Set by a completed sync; openTransfer then adds the isResumeContext extra.
	 */
	private boolean resumeContext = false;

	private void showSenderInfo() {
		final String headerText = getString(R.string.connection_receive_from);
		DeviceIconHelper deviceIconHelper = DeviceDefaults.getDeviceIconHelper();

		new DeviceInfoBinder(txtHeader, imageDeviceIcon, txtSenderDeviceName, headerText,
			deviceIconHelper, DeviceDefaults.getSenderDeviceName()).bind();
	}

	private void requestExit() {
		if (DeviceDefaults.isSoftApActive()) {
			cancelReceive();
			finishRequested = true;
		} else {
			// Calls super directly because this class's own onBackPressed leads back into
			// requestExit.
			super.onBackPressed();
		}
	}

	private void cancelReceive() {
		a.a.a.c.a().d(new TransferEvents.CancelReceiveEvent());

		DeviceDefaults.setSoftApActive(false);
	}

	private void openTransfer() {
		Intent intent = new Intent(this, TransferActivity.class);
		if (resumeContext) {
			intent.putExtra("isResumeContext", true);
		}
		intent.putExtra("senderDeviceName", DeviceDefaults.getSenderDeviceName());
		// With CLEAR_TOP, if a TransferActivity is already in the task, the activities above it
		// are closed rather than a second copy being stacked on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		transferStarted = true;
		startActivity(intent);
	}

	private OnKeyListener createKeyListener() {
		return new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back closes the dialog and goes through this activity's back handling; returning
				// true for every key keeps the dialog from acting on any key itself.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					onBackPressed();
				}

				return true;
			}
		};
	}

	private OnClickListener createDismissListener() {
		return new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				requestExit();
			}
		};
	}

	private void showErrorDialog(int titleResource, int messageResource) {
		new c.a_2(this).a(titleResource).b(messageResource).a(false).a(android.R.string.ok, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				requestExit();
			}
		}).c();
	}

	/**
	 * Unlike showErrorDialog, Back works here too: the key listener dismisses the dialog and calls
	 * onBackPressed, which reaches requestExit.
	 */
	private void showDismissableErrorDialog(int titleResource, int messageResource) {
		new c.a_2(this).a(titleResource).b(messageResource)
			.a(android.R.string.ok, createDismissListener())
			.a(createKeyListener())
			.a(false)
			.c();
	}

	@Override
	protected void onNavigateBack() {
		onBackPressed();
	}

	@Override
	protected void setupViews() {
		b(toolbar);

		showSenderInfo();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_waiting_files;
	}

	@Override
	public void onBackPressed() {
		// Toolbar navigation and the Back key both end up in requestExit instead of closing
		// directly.
		requestExit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(getContentLayoutId());

		ButterKnife.bind(this);

		setupViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterListeners();
	}

	public void onEvent(TransferEvents.TransferStatusEvent event) {
		// A status with no state, or one still IDLE, keeps the screen waiting; any other state
		// opens the transfer screen.
		if ((event.getStatus().getState() != null) && (event.getStatus().getState() != TransferState.IDLE)) {
			openTransfer();
		}
	}

	public void onEvent(TransferEvents.IncomingFilesEvent event) {
		openTransfer();
	}

	public void onEvent(TransferEvents.SenderConnectedEvent event) {
		b(false);
	}

	public void onEvent(TransferEvents.SyncCompletedEvent event) {
		// Set before openTransfer, which reads it when building the intent.
		resumeContext = true;
		openTransfer();
	}

	public void onEventMainThread(TransferEvents.ErrorEvent event) {
		// Code 1 shows the full_disk_error text and code 8 the receiverWithSenderOldestVersion
		// text; any other code shows nothing here.
		if (event.getErrorCode() == 1) {
			showDismissableErrorDialog(R.string.error_msg, R.string.full_disk_error);
		} else if (event.getErrorCode() == 8) {
			showDismissableErrorDialog(R.string.error_msg, R.string.receiverWithSenderOldestVersion);
		}
	}

	public void onEventMainThread(TransferEvents.ConnectionLostEvent event) {
		showDismissableErrorDialog(R.string.error_msg, R.string.connection_lost);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Unregistering on every pause means this screen does not handle events while hidden;
		// onResume checks airplane mode and the soft AP state again instead.
		unregisterListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Registered before ReceiverReadyEvent is posted below, so this activity is already
		// subscribed when that event goes out.
		registerListeners();

		// After an exit request the screen does not announce that it is ready to receive.
		if (AirplaneModeUtils.isAirplaneModeOn() || finishRequested) {
			requestExit();
			return;
		}

		if (DeviceDefaults.isSenderConnected()) {
			b(false);
		} else if (DeviceDefaults.isSoftApActive()) {
			// An AP flagged active whose reported state is DISABLED is treated as a failure, and
			// the dialog's OK leads to requestExit.
			if (DeviceDefaults.getWifiApState() == WifiApConstants.WifiApState.WIFI_AP_STATE_DISABLED) {
				showErrorDialog(R.string.dialog_soft_ap_fail_title, R.string.dialog_softap_fail);
			}
		}

		a.a.a.c eventBus = a.a.a.c.a();
		eventBus.d(new TransferEvents.ReceiverReadyEvent());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("RESTART_APP", true);
		super.onSaveInstanceState(outState);
	}

	public void registerListeners() {
		// The flag makes repeated resumes add each listener only once and lets unregisterListeners
		// be called from both onPause and onDestroy without removing anything twice.
		if (!listenersRegistered) {
			listenersRegistered = true;

			airplaneModeListener = new EventListener() {

				@Override
				public void onEvent(Object data) {
					if (AirplaneModeUtils.isAirplaneModeOn()) {
						requestExit();
					}
				}
			};

			softApListener = new EventListener<Void>() {
				@Override
				public void onEvent(Void data) {
					// Any soft AP change resets the connection first; with airplane mode off and
					// no exit pending, a missing sender is reported as a failure, and otherwise
					// the screen closes directly.
					DeviceDefaults.resetConnection();
					if (!AirplaneModeUtils.isAirplaneModeOn() && !finishRequested) {
						if (!DeviceDefaults.isSenderConnected()) {
							showErrorDialog(R.string.dialog_soft_ap_fail_title, R.string.dialog_softap_fail);
						}
					} else {
						// Exit activity without asking
						WaitingForFilesActivity.super.onBackPressed();
					}
				}
			};

			AppComponents appComponents = AppComponents.getInstance();

			appComponents.getSoftApNotifier().addListener(softApListener);
			appComponents.getAirplaneModeNotifier().addListener(airplaneModeListener);
			a.a.a.c eventBus = a.a.a.c.a();
			eventBus.a(this);
		}
	}

	public void unregisterListeners() {
		if (listenersRegistered) {
			a.a.a.c eventBus = a.a.a.c.a();
			eventBus.c(this);

			AppComponents appComponents = AppComponents.getInstance();
			appComponents.getAirplaneModeNotifier().removeListener(airplaneModeListener);
			appComponents.getSoftApNotifier().removeListener(softApListener);

			listenersRegistered = false;
		}
	}
}
