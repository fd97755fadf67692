package com.samsung.wifitransfer.userinterface.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.samsung.wifitransfer.R;
import com.samsung.wifitransfer.UTRApplication;
import com.samsung.wifitransfer.UTREngine;
import com.samsung.wifitransfer.connectionmodule.SoftAP;
import com.samsung.wifitransfer.transfermodule.DataTransferState;
import com.samsung.wifitransfer.transfermodule.TransferOperation;
import com.samsung.wifitransfer.userinterface.listeners.UTRBroadcastListener;
import com.samsung.wifitransfer.utils.IEventListener;
import com.samsung.wifitransfer.utils.PeerType;
import com.samsung.wifitransfer.utils.StringUtils;
import com.samsung.wifitransfer.utils.UTRConstant;

import de.greenrobot.event.EventBus;

/*
 * UTR: It is unique to receiver. Start SoftAp and wait for connection request from sender.
 */
public class ReceiveActivity extends AppCompatActivity {

    private TextView mPinCodeNumberText;
    private TextView mPinInfoText;
    private IEventListener mAirPlaneModeListener;
    private IEventListener<Void> mSoftAPReadyListener;
    private IEventListener<Void> mSoftAPDisabled = null;
    private AlertDialog mDialog;
    private CountDownTimer mCountDownTimer = null;
    private String mSenderDeviceName;
    private boolean mWasBackPressed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive);
        setupToolbar();

        /*
         * Generate a new pin, set the back ground service type and start SoftAp
         */
        String pinCode = UTREngine.generatePinCode();

        mPinCodeNumberText = (TextView) findViewById(R.id.label_pin_code_number);
        mPinCodeNumberText.setText(pinCode);

        mPinInfoText = (TextView) findViewById(R.id.label_pin_code_info);
        mPinInfoText.setText(getString(R.string.PinInfoReceiver));

        UTREngine.setType(PeerType.RECEIVE);
        EventBus.getDefault().post(new TransferOperation.CallSetType(PeerType.RECEIVE));
        // The current Wi-Fi configuration is saved before the SoftAP replaces it; the
        // SoftAP-disabled listener restores it with resetWifiConfiguration.
        UTREngine.saveWifiConfiguration();
        // The receiver type is set on the engine and announced on the bus before the SoftAP
        // starts, so the transfer side already knows it is a receiver when a sender connects.
        UTREngine.startSoftAP();
        // Marks the receiver as active; onResume shows the connection-timeout dialog whenever this
        // flag reads idle.
        UTREngine.setReceiverIdle(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        /*
         * Register the events listeners and also in case the airplane mode was turned on or user
         * back pressed return to the Initial Screen.
         */
        registerEvents();
        // mWasBackPressed is set by closeReceiver; if the screen comes back after a close was
        // requested, it goes straight to the initial screen.
        if (UTREngine.isAirplaneModeOn() || mWasBackPressed) {
            startInitialScreen();
        }
        /*
         * If the receiver is idle, show a connection timeout dialog that returns to the
         * initial screen.
         */
        if (UTREngine.isReceiverIdle()) {
            // Dialog creation is posted to the UI thread, the same way as the other dialogs this
            // class opens.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    createDialogError(getString(R.string.dialogSoftApFailTitle),
                            getString(R.string.errorSoftAPConnectionTimeout));
                }
            });
        }

        /*
         * SoftAp may have been disabled while the App was in background; if so, show an error
         * dialog that returns to the initial screen.
         */
        if (UTREngine.isSoftAPReady()
            && (UTREngine.getSoftAPState() == SoftAP.WIFI_AP_STATE.WIFI_AP_STATE_DISABLED)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    createDialogError(
                            getString(R.string.dialogSoftApFailTitle),
                            getString(R.string.dialogSoftApFail));
                }
            });
        }

        cancelPermissionNotification();

        /* Force to send current transfer state to activity register again*/
        EventBus.getDefault().post(new TransferOperation.CallGetCurrentTransferState());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Listeners are active only between onResume and onPause, so events posted while in
        // background do not reach this screen, but for a connection request, which is sticky.
        unregisterEvents();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The receiver and SoftAP are stopped only if the AP is still enabled; when closeReceiver
        // or a disable event already turned it off, nothing is stopped twice.
        if (UTREngine.getSoftAPState() == SoftAP.WIFI_AP_STATE.WIFI_AP_STATE_ENABLED) {
            stopReceiver();
        }
        /*
         * Unregister the events listeners.
         */
        unregisterEvents();
        cancelPermissionNotification();
    }

    @Override
    public void onBackPressed() {
        closeReceiver();
    }

    /*
     * Closes the receiver: updates the UI and disables Soft Ap. The SoftAp disabled listener
     * then returns to the initial screen.
     */
    private void closeReceiver() {
        // Must be set before stopSoftAP: the SoftAP-disabled listener reads this flag to return to
        // the initial screen instead of showing an error.
        mWasBackPressed = true;
        TextView t = (TextView) findViewById(R.id.label_rcv_waiting);
        t.setText(getString(R.string.closing_receiver));
        mPinInfoText.setVisibility(View.GONE);
        mPinCodeNumberText.setVisibility(View.GONE);
        /*
         * Stops SoftAp
         */
        UTREngine.stopSoftAP();
    }

    /*
     *  Registration of broadcast events to listen changes on WiFi AP and Air Plane Mode.
     */
    public void registerEvents() {
        /*
         * Set all listener registration
         */
        mAirPlaneModeListener = new IEventListener() {

            @Override
            public void onEvent(Object pParam) {
                // The airplane event fires on both on and off changes; only turning it on leaves
                // the receive screen.
                if (UTREngine.isAirplaneModeOn()) {
                    startInitialScreen();
                }
            }
        };
        mSoftAPReadyListener = new IEventListener<Void>() {

            @Override
            public void onEvent(Void pParam) {
                // The disabled listener is attached only once the SoftAP reports ready, so a
                // disable event that happens during startup is not treated as a failure.
                UTRBroadcastListener.getInstance().getSoftAPDisable().addEventListener(mSoftAPDisabled);
            }
        };

        mSoftAPDisabled = new IEventListener<Void>() {
            @Override
            public void onEvent(Void pParam) {
                // The saved Wi-Fi configuration is restored whenever the AP goes down, whatever
                // the cause.
                UTREngine.resetWifiConfiguration();
                // With airplane mode on, the airplane listener has already sent the user to the
                // initial screen, so nothing more is done here.
                if (!UTREngine.isAirplaneModeOn()) {
                    if (mWasBackPressed) {
                       startInitialScreen();
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                createDialogError(
                                        getString(R.string.dialogSoftApFailTitle),
                                        getString(R.string.dialogSoftApFail));
                            }
                        });
                    }
                }
            }
        };
        UTRBroadcastListener.getInstance().getEventAirPlane().addEventListener(mAirPlaneModeListener);
        UTREngine.SoftAPReady().addEventListener(mSoftAPReadyListener);
        // Back from a pause, a SoftAP that became ready before is not reported ready again, so
        // the disabled listener is attached here.
        if (UTREngine.isSoftAPReady()) {
            UTRBroadcastListener.getInstance().getSoftAPDisable().addEventListener(mSoftAPDisabled);
        }
        // Subscribes the public onEvent methods below to the EventBus; a connection request made
        // while this screen was away is delivered now.
        EventBus.getDefault().registerSticky(this);
    }

    private void startInitialScreen() {
        // Clears the ready flag so a later return to onResume does not compare a stale ready state
        // with a disabled AP.
        UTREngine.setSoftAPReady(false);
        EventBus.getDefault().post(new TransferOperation.CallStopReceiver());
        Intent initialScreenIntent = new Intent(UTRApplication.getContext(), InitialScreenActivity.class);
        initialScreenIntent.putExtra(UTRConstant.RETURN_TO_INITIAL_SCREEN_INTENT_FLAG, true);
        // CLEAR_TOP reuses an existing initial screen and removes the activities above it, this
        // one included.
        initialScreenIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(initialScreenIntent);
    }

    /*
     * Creates a dialog with several possible errors in case of SoftAp fails for any reason.
     */
    private void createDialogError(String title, String msg) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(ReceiveActivity.this);
        builder.setTitle(title);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startInitialScreen();
            }
        });
        // Not cancelable: the only way out is OK, which always leads to the initial screen.
        builder.setCancelable(false);
        mDialog = builder.create();
        mDialog.setMessage(msg);
        mDialog.show();
    }

    public void unregisterEvents() {
        /*
         * Unregister the event listeners.
         */
        EventBus.getDefault().unregister(this);
        UTRBroadcastListener.getInstance().getEventAirPlane().removeEventListener(mAirPlaneModeListener);
        // mSoftAPDisabled may never have been added if the SoftAP never became ready.
        UTRBroadcastListener.getInstance().getSoftAPDisable().removeEventListener(mSoftAPDisabled);
        UTREngine.SoftAPReady().removeEventListener(mSoftAPReadyListener);
    }

    private void stopReceiver() {
        EventBus.getDefault().post(new TransferOperation.CallStopReceiver());
        UTREngine.stopSoftAP();
    }

    /*
     * Generate and setup the toolbar menu.
     */
    private void setupToolbar() {
        Toolbar receiverToolbar = (Toolbar) findViewById(R.id.receive_toolbar);
        setSupportActionBar(receiverToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_receive, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        closeReceiver();
        return true;
    }

    /*
     * The file list was updated, so the transfer can be started.
     *
     * EventType : FileListUpdatedEvent
     */
    public void onEvent(TransferOperation.FileListUpdatedEvent pEvent) {
        startTransferActivity();
    }

    /*
     * Start transfer Activity.
     */
    private void startTransferActivity() {
        Intent transferIntent = new Intent(ReceiveActivity.this, TransferActivity.class);
        if (mSenderDeviceName != null) {
            transferIntent.putExtra("senderDeviceName", mSenderDeviceName);
        }
        transferIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(transferIntent);
    }

    /*
     * Set up was completed and Sender is requesting a permission to start a transference.
     * Create and show a popup to allow the user accept or reject this transference.
     *
     * EventType : Socket specific event fired when a connection request is made.
     */
    public void onEvent(final TransferOperation.PermissionRequestEvent pEvent) {
        // Shown once: the dialog holds the request until it is answered.
        EventBus.getDefault().removeStickyEvent(pEvent);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createAndShowAlertDialog(pEvent.getValue());
            }
        });
    }

    /*
     * An error happened during the transfer.
     *
     * EventType : ErrorEvent
     */
    public void onEvent(final TransferOperation.ErrorEvent pEvent) {
        /*
         * If error is storage then allow user to reopen the receiver
         */
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only ERROR_DISK_FULL gets a dialog, the storage-full case; other error values are
                // ignored by this screen.
                if (pEvent.getValue() == UTRConstant.ERROR_DISK_FULL) {
                    createDialogRestartReceiverError(
                            getString(R.string.error_msg),
                            getString(R.string.fullDiskError)
                    );
                }
            }
        });
    }

    /*
     * Sender is disconnected. Return to Receiver screen and reset the receiver.
     *
     * EventType : SenderDisconnectedEvent
     */
    public void onEvent(TransferOperation.SenderDisconnectedEvent pEvent) {
        resetReceiver();
    }

    /*
     * Check the current transfer state, if this queue state is not idle, jump to the transfer
     * activity meaning that there are files being transferred.
     *
     * EventType : Socket specific event fired when this class call getCurrentTransferState
     */
    public void onEvent(TransferOperation.CurrentTransferStateEvent pEvent) {
        // A null state is treated like IDLE: the screen stays on the PIN view.
        if (pEvent.getState() != null && (pEvent.getState() != DataTransferState.IDLE)) {
            startTransferActivity();
        }
    }

    /*
     * Return to Receiver screen and reset the receiver.
     */
    private void resetReceiver() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The permission countdown is cancelled first so it cannot send a rejection after
                // the receiver has been reset.
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                TextView t = (TextView) findViewById(R.id.label_rcv_waiting);
                t.setText(getString(R.string.label_waiting_connection));
                mPinInfoText.setVisibility(View.VISIBLE);
                mPinCodeNumberText.setVisibility(View.VISIBLE);
            }
        });
        // Stop is posted before start so the receiver restarts from a clean state and waits for a
        // new sender with the same PIN.
        EventBus.getDefault().post(new TransferOperation.CallStopReceiver());
        EventBus.getDefault().post(new TransferOperation.CallStartReceiver());
    }

    /*
     * Create the dialog alerting the user that another device is connect and asking if
     * accept or reject the conection.
     */
    private void createAndShowAlertDialog(String deviceName) {

        // Saved so startTransferActivity can pass the sender's name on to the transfer screen.
        mSenderDeviceName = deviceName;
        AlertDialog.Builder builder =
                new AlertDialog.Builder(ReceiveActivity.this);
        builder.setTitle(R.string.permission_label_dialog);
        builder.setPositiveButton(android.R.string.yes, onAcceptRequest());
        builder.setNegativeButton(android.R.string.no, onRejectRequest());
        builder.setOnKeyListener(onPopupBackPress());
        // Not cancelable, so touching outside cannot close the dialog without sending a response;
        // back is handled by onPopupBackPress.
        builder.setCancelable(false);
        mDialog = builder.create();
        mDialog.setMessage(
                StringUtils.doReplacement(getString(R.string.message_rcv_label_permission_completed),
                        deviceName
                ));
        mDialog.show();

        // 30000 ms total with 1000 ms ticks: if the user has not answered within 30 seconds, a
        // rejection is sent automatically and the dialog closes. Ticks do nothing.
        mCountDownTimer = new CountDownTimer(UTRConstant.TIMER_DIALOG_30_SECONDS, UTRConstant.TIMER_DIALOG_1_SECOND) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                EventBus.getDefault().post(new TransferOperation.CallSendConnectionResponse(false));
                mDialog.dismiss();
            }
        }.start();
    }

    /*
     * Restart the receiver.
     */
    private void createDialogRestartReceiverError(String title, String msg) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(ReceiveActivity.this);
        builder.setTitle(title);
        builder.setPositiveButton(android.R.string.ok, onOkRequest());
        // Back on the storage-error dialog closes the receiver instead of restarting it, unlike
        // OK.
        builder.setOnKeyListener(onPopupBackPressError());
        builder.setCancelable(false);
        mDialog = builder.create();
        mDialog.setMessage(msg);
        mDialog.show();
    }

    /*
     * Listener of events during back pressure. Returns onBackPressed if the error is relative to files storage.
     */
    private DialogInterface.OnKeyListener onPopupBackPressError() {
        return new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    onBackPressed();
                }
                // Returns true for every key, so the dialog consumes all key events, not just
                // back.
                return true;
            }
        };
    }

    /*
     * Ok request listener.
     */
    private DialogInterface.OnClickListener onOkRequest() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                resetReceiver();
            }
        };
    }

    /*
     * Reject connection listener.
     */
    @NonNull
    private DialogInterface.OnClickListener onRejectRequest() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                cancelConnection(dialog);
            }
        };
    }

    /*
     * Accept connection listener.
     */
    @NonNull
    private DialogInterface.OnClickListener onAcceptRequest() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                TextView t = (TextView) findViewById(R.id.label_rcv_waiting);
                t.setText(getString(R.string.label_waiting_files));
                mPinInfoText.setVisibility(View.GONE);
                mPinCodeNumberText.setVisibility(View.GONE);
                // The timer is cancelled before the acceptance is sent so a late timeout cannot
                // follow it with a rejection.
                mCountDownTimer.cancel();
                EventBus.getDefault().post(new TransferOperation.CallSendConnectionResponse(true));
                dialog.dismiss();
            }
        };
    }

    /*
     * Listener of events during back pressure in the permission dialog.
     */
    private DialogInterface.OnKeyListener onPopupBackPress() {
        return new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    cancelConnection(dialog);
                }
                // All keys are consumed; only back rejects the request.
                return true;
            }
        };
    }

    private void cancelConnection(DialogInterface dialog) {
        // Every way of declining sends false, stops the timeout and closes the dialog, so exactly
        // one response goes to the sender.
        EventBus.getDefault().post(new TransferOperation.CallSendConnectionResponse(false));
        mCountDownTimer.cancel();
        dialog.dismiss();
    }

    @SuppressWarnings("SpellCheckingInspection")
	private void cancelPermissionNotification() {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the notification raised for a permission request, since this screen now shows
        // the request itself.
        notificationManager.cancel(UTRConstant.PERMISSION_NOTIFICATION_ID);
    }
}
