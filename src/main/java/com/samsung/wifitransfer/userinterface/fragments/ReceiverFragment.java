/*
 * Runs the receiving side's first screen: it starts a local soft access point, shows the PIN or a
 * QR code a sender needs to connect, and answers connection requests and transfer events until it
 * moves on to the waiting or transfer screens. Page callbacks call startReceiving, which registers
 * the listeners once, sets the receive role and starts the soft AP under a 20-second timeout; the
 * ready listener then cancels the timeout and reveals the link content. A sender with no stored
 * trusted id gets a confirmation dialog limited by a 30-second countdown, while one with a stored
 * id is accepted directly. Start failures are counted in softApAttempts and handled after a delay
 * through handler, while linkMode, qrCodeBitmap, pinCode and the lazily built dialogs are state
 * shared by all these paths.
 */
package com.samsung.wifitransfer.userinterface.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.samsung.utr.universaltransfer.R;
import com.samsung.wifitransfer.DeviceDefaults;
import com.samsung.wifitransfer.core.TransferEvents;
import com.samsung.wifitransfer.core.TransferState;
import com.samsung.wifitransfer.core.model.TrustedApp;
import com.samsung.wifitransfer.utils.ConnectTimer;
import com.samsung.wifitransfer.utils.DeviceInfoBinder;
import com.samsung.wifitransfer.utils.DeviceIconHelper;
import com.samsung.wifitransfer.utils.EventListener;
import com.samsung.wifitransfer.utils.TransferRole;
import com.samsung.wifitransfer.utils.PreferredMode;
import com.samsung.wifitransfer.utils.Logger;
import com.samsung.wifitransfer.utils.QrCodeGenerator;
import com.samsung.wifitransfer.utils.FileSizeFormatter;
import com.samsung.wifitransfer.utils.DeviceSupport;
import com.samsung.wifitransfer.utils.AirplaneModeUtils;
import com.samsung.wifitransfer.utils.RecyclerViews;
import com.samsung.wifitransfer.userinterface.activities.InitialScreenActivity;
import com.samsung.wifitransfer.userinterface.activities.SettingsActivity;
import com.samsung.wifitransfer.userinterface.activities.TransferActivity;
import com.samsung.wifitransfer.userinterface.activities.WaitingForFilesActivity;
import com.samsung.wifitransfer.userinterface.components.ConnectionDialogFragment;
import com.samsung.wifitransfer.userinterface.components.EditPinDialogFragment;
import com.samsung.wifitransfer.userinterface.components.MobileDataDialogFragment;
import com.samsung.wifitransfer.userinterface.controllers.AppComponents;
import com.samsung.wifitransfer.userinterface.helpers.PermissionChecker;

/**
 * Shows the receiver presentation
 */
public class ReceiverFragment extends BasePageFragment {

    /**
     * Builds the QR bitmap from the device name and the current pinCode on a background thread,
     * then shows it or the retry button on the main thread.
     */
    private class QrCodeTask extends AsyncTask<Void, Void, Bitmap> {

        protected Bitmap generateQrCode(Void... voids) {
            // The cache is cleared before building, so an empty device name returns null and leads
            // to the retry path.
            qrCodeBitmap = null;
            if (!FileSizeFormatter.isEmpty(DeviceDefaults.getDeviceName())) {
                // Reads pinCode as it stands when the task runs; refreshContent calls loadPinCode
                // before loadQrCode, so the PIN is set before the task starts.
                QrCodeGenerator qrCodeGenerator = new QrCodeGenerator(l(),
                    DeviceDefaults.getDeviceName(), pinCode);
                qrCodeBitmap = qrCodeGenerator.generate();
            }
            return qrCodeBitmap;
        }

        /**
         * Called from onPostExecute on the main thread; storing the bitmap lets a later loadQrCode
         * reuse it instead of starting another task.
         */
        protected void showQrCode(Bitmap bitmap) {
            qrCodeBitmap = bitmap;
            if (bitmap != null) {
                btnRetryQRCode.setVisibility(View.GONE);
                imageViewQrCode.setImageBitmap(bitmap);
            } else {
                // With a null result, qrCodeBitmap is null, so retryGenerateQRCode starts another
                // generation, and the retry button stays visible for manual attempts.
                retryGenerateQRCode();
                btnRetryQRCode.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Bitmap doInBackground(final Void... arg0) {
            return generateQrCode(arg0);
        }

        @Override
        protected void onPostExecute(final Bitmap bitmap) {
            showQrCode(bitmap);
        }
    }

    /**
     * Selects which connection info is on screen; onChangePasseCodeLinkClick toggles it and
     * showLinkContent renders it.
     */
    enum LinkMode {
        PIN_CODE,
        QR_CODE
    }

    /**
     * Implemented by host activities so the soft AP disabled listener can check that the activity
     * is resumed before it restarts the access point.
     */
    public interface ResumeCallback {
        boolean isResumed();
    }

    /**
     * Built in onCreateView as a 30-second limit for answering the connection dialog.
     */
    private CountDownTimer connectionTimer = null;

    @Bind(R.id.pincode_content_layout)
    protected View mPinCodeLayout;

    @Bind(R.id.qrcode_content_layout)
    protected View mQRCodeLayout;

    @Bind(R.id.pin_code_content)
    protected View mPinCodeContent;

    @Bind(R.id.qr_code_content)
    protected View mQRCodeContent;

    @Bind(R.id.change_passcode_link)
    protected TextView txtChangeCodeLink;

    @Bind(R.id.header)
    protected TextView mHeaderDevice;

    @Bind(R.id.device_name)
    protected TextView mDeviceName;

    @Bind(R.id.device_image)
    protected ImageView mDeviceIcon;

    @Bind(R.id.pin_code)
    protected TextView mPinInfoText;

    @Bind(R.id.qr_code_img_view)
    protected ImageView imageViewQrCode;

    @Bind(R.id.retry_button)
    protected ImageButton btnRetryQRCode;

    @Bind(R.id.loadingPanel)
    protected RelativeLayout progressBar;

    @Bind(R.id.image_qrcode_text)
    protected ImageView mMiniQRCode;

    @Bind(R.id.softap_error_message)
    protected TextView softApErrorText;

    /**
     * Carries the delayed runnables from handleSoftApAttemptFailure; resetSoftApAttempts removes
     * every pending one at once.
     */
    private Handler handler = new Handler();
    /**
     * Cached QR image; null means loadQrCode has to generate a new one.
     */
    private Bitmap qrCodeBitmap;
    private ConnectionDialogFragment connectionDialog;
    private AlertDialog softApErrorDialog;
    private AlertDialog errorDialog;
    private String pinCode;
    private ConnectTimer softApTimeout;
    private EventListener<Void> softApDisabledListener = null;
    private EventListener<Boolean> softApReadyListener;
    /**
     * Set just before a deliberate soft AP stop, so the next disabled notification is consumed
     * without restarting the access point.
     */
    private boolean skipSoftApDisabled;
    /**
     * Counts soft AP start failures, starting from 1; it is reset to 1 on a successful ready
     * signal, after the final inline failure message, and in x().
     */
    private int softApAttempts = 1;
    /**
     * Set by onConfigurationChanged and cleared at the end of onCreateView; while set,
     * refreshContent keeps the cached QR and onPageChanged does not stop the receiver.
     */
    private boolean configChanged;
    /**
     * Guards registerEvents so the listeners and the fragment are added only once per
     * register/unregister cycle.
     */
    private boolean eventsRegistered = false;
    /**
     * Once a sync has completed, later transfer screens are opened with isResumeContext set.
     */
    private boolean syncCompleted = false;
    /**
     * Set when the connection countdown ends while the fragment is not resumed, so the dialog can
     * be closed later by dismissConnectionDialog.
     */
    private boolean pendingConnectionDismiss = false;
    /**
     * Name from the latest connection dialog, passed to TransferActivity when known.
     */
    private String senderDeviceName;
    private ReceiverFragment.LinkMode linkMode = ReceiverFragment.LinkMode.PIN_CODE;
    private MobileDataDialogFragment mobileDataDialog;

    /**
     * Reached once registerEvents has passed this fragment to a.a.a.c.a().a; a new file list goes
     * straight to the transfer screen.
     */
    public void onEvent(final TransferEvents.FileListUpdatedEvent fileListUpdatedEvent) {
        Logger.debug(logTag, "Event FileListUpdatedEvent notified. Starting transfer activity.");
        openTransferActivity();
    }

    /**
     * A trusted device is connecting, so the screen switches to loading instead of showing the PIN
     * or QR.
     */
    public void onEvent(final TransferEvents.ConnectTrustedDeviceEvent connectTrustedDeviceEven) {
        prepareInitialScreen();
    }

    /**
     * The flag is set before the launch so this launch already carries isResumeContext.
     */
    public void onEvent(final TransferEvents.SyncCompletedEvent syncEvent) {
        Logger.debug(logTag, "Event SyncCompletedEvent notified. Starting transfer activity.");
        syncCompleted = true;
        openTransferActivity();
    }

    /**
     * Any transfer state other than null or IDLE moves to the transfer screen. Otherwise a pending
     * permission request is handled, and failing both, a connection dialog is closed only if its
     * countdown had already expired.
     */
    public void onEventMainThread(final TransferEvents.ApplicationStateEvent event) {
        Logger.debug(logTag, "Event ApplicationStateEvent notified. Event: " + event);
        if ((event.getApplicationState().getTransferState() != null)
            && (event.getApplicationState().getTransferState() != TransferState.IDLE)) {
            openTransferActivity();
        } else if (event.getApplicationState().hasPermissionRequest()) {
            handlePermissionRequest(DeviceDefaults.getRequestingDeviceName());
        } else {
            dismissConnectionDialog();
        }
    }

    public void onEventMainThread(final TransferEvents.ErrorEvent errorEvent) {
        // Default message, kept unless the value matches one of the cases below.
        int msgId = R.string.error_msg;
        Logger.debug(logTag, "Event ErrorEvent notified. Event value: " + errorEvent.getValue());
        // Error values other than 1, 8 and 4 keep the generic error message.
        if (errorEvent.getValue() == 1) {
            msgId = R.string.full_disk_error;
        } else if (errorEvent.getValue() == 8) {
            msgId = R.string.receiverWithSenderOldestVersion;
        } else if (errorEvent.getValue() == 4) {
            msgId = R.string.receiverErrorStarting;
        }
        showErrorDialog(msgId);
    }

    /**
     * The event carries its own message resource id, which is shown as is.
     */
    public void onEventMainThread(final TransferEvents.ConnectionFailedEvent eventConnectionFailed) {
        int msgId = eventConnectionFailed.getMessageId();
        showErrorDialog(msgId);
    }

    /**
     * Stops the receiver, closes the dialogs and asks for a receiver reset.
     */
    public void onEventMainThread(final TransferEvents.SenderDisconnectedEvent event) {
        Logger.debug(logTag, "Event SenderDisconnectedEvent notified. Reseting receiver.");
        resetReceiver();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_receiver;
    }

    /**
     * Adds nothing beyond the superclass call.
     */
    @Override
    public void e(Bundle savedInstanceState) {
        super.e(savedInstanceState);
    }

    @Override
    protected void onPageShown() {
        // Runs first so the listeners are registered and the soft AP start has been requested
        // before the ready state is checked.
        startReceiving();
        // When the access point is already up, the PIN or QR content is shown here without waiting
        // for the ready listener.
        if (DeviceDefaults.isSoftApReady()) {
            showLinkContent();
        }
        // Closes a connection dialog only if its countdown expired while the page was not resumed.
        dismissConnectionDialog();
        updateMobileDataState();
        // Hands a ReceiverShownEvent to a.a.a.c.a().d once the page is set up.
        a.a.a.c.a().d(new TransferEvents.ReceiverShownEvent());
    }

    /**
     * Asks for permission when the sender is not trusted, otherwise accepts it directly
     */
    public void handlePermissionRequest(String deviceName) {
        // An empty trusted id stored for the current sender means the user has to confirm the
        // connection.
        if (FileSizeFormatter.isEmpty(DeviceDefaults.getTrustedDeviceId(DeviceDefaults.getCurrentSenderId()))) {
            Logger.debug(logTag, "Event PermissionRequestEvent notified. Creating connection dialog.");
            a.a.a.c.a().d(new TransferEvents.ConnectionRequestEvent());
            showConnectionDialog(deviceName);
        } else {
            Logger.debug(logTag, "Event PermissionRequestEvent notified. Connecting trusted device.");
            // Trusted senders are accepted with feedback value 2 and sent straight to the waiting
            // screen, with no dialog or countdown.
            acceptTrustedDevice(2);
            openWaitingForFiles();
        }
    }

    @Override
    protected void refreshContent() {
        // After a configuration change with the AP ready, the cached QR is kept and the content is
        // shown again; in every other case the bitmap is dropped so the QR is rebuilt for the
        // current PIN.
        if (configChanged && DeviceDefaults.isSoftApReady()) {
            showLinkContent();
        } else {
            qrCodeBitmap = null;
        }
        // Must run before loadQrCode, because the QR task encodes pinCode.
        loadPinCode();
        loadQrCode();
    }

    /**
     * Initializes and register available events
     */
    public void registerEvents() {
        // unregisterEvents clears the flag, so a later call registers fresh listener objects.
        if (!eventsRegistered) {
            eventsRegistered = true;
            softApDisabledListener = new EventListener<Void>() {
                @Override
                public void onEvent(Void arg) {
                    Logger.debug(logTag, "Listener mSoftAPDisabled notified.");
                    // Consumes exactly one notification, the one caused by a deliberate stop such
                    // as the PIN edit, and leaves the AP off.
                    if (skipSoftApDisabled) {
                        skipSoftApDisabled = false;
                    } else {
                        FragmentActivity currentActivity = ReceiverFragment.this.getActivity();
                        // The restart needs a host activity that implements ResumeCallback and is
                        // resumed, u() must return true, and no trusted connection may be pending.
                        if ((currentActivity != null) &&
                            (currentActivity instanceof ResumeCallback)) {
                            ResumeCallback resumeCallback = (ResumeCallback) currentActivity;
                            if ((resumeCallback.isResumed()) && (ReceiverFragment.this.u())) {
                                if (!DeviceDefaults.isTrustedConnectionPending()) {
                                    startSoftApNow();
                                }
                            }
                        }
                    }
                }
            };
            softApReadyListener = new EventListener<Boolean>() {
                @Override
                public void onEvent(final Boolean wtrNetworkSuccess) {
                    Logger.debug(logTag, "Listener mSoftAPReadyListener notified.");
                    // False means an access point is up but it is not this app's hotspot; only a
                    // log line is written, so the running timeout can still count it as a failed
                    // attempt.
                    if (wtrNetworkSuccess) {
                        cancelSoftApTimeout();
                        // A successful start resets the failure count, so later failures start
                        // again from the restart dialog.
                        softApAttempts = 1;
                        showLinkContent();
                    } else {
                        Logger.debug(logTag, "The softAp is ready but it is not a WTR hotspot");
                    }
                }
            };

            // The two listeners and the fragment are added to three separate sources;
            // unregisterEvents removes all three.
            DeviceDefaults.getSoftApReadyNotifier().addListener(softApReadyListener);
            AppComponents.getInstance().getSoftApDisabledNotifier()
                .addListener(softApDisabledListener);
            a.a.a.c.a().a(this);
        }
    }

    /**
     * Removes available events if they present
     */
    public void unregisterEvents() {
        Logger.debug(logTag, "Removing registered events");
        // The flag check makes repeated calls harmless and keeps removal paired with the earlier
        // registration.
        if (eventsRegistered) {
            eventsRegistered = false;
            a.a.a.c.a().c(this);
            AppComponents.getInstance().getSoftApDisabledNotifier().removeListener(softApDisabledListener);
            DeviceDefaults.getSoftApReadyNotifier().removeListener(softApReadyListener);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Prevents re-generating the QR code after a configuration change
        configChanged = true;
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Binding must come before refreshContent and the other steps, because they use the bound
        // view fields.
        View view = inflater.inflate(getLayoutId(), container, false);
        ButterKnife.bind(this, view);

        e(true);

        // The connection timer is replaced on each view creation, while createSoftApTimeout keeps
        // its first instance.
        createConnectionTimer();
        createSoftApTimeout();

        refreshContent();

        // Cleared only after refreshContent has used it, so just the first rebuild after a change
        // keeps the cached QR.
        configChanged = false;
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_initial_screen, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The receiver and AP are stopped without restoring the original configuration before
        // Settings opens; the base class still receives the item.
        if (id == R.id.action_settings) {
            stopReceiverAndSoftAp(false);
            final Intent intent = new Intent(getActivity(), SettingsActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Unregisters the events and resets the SoftAp start attempts
     */
    @Override
    public void x() {
        super.x();

        unregisterEvents();
        // Removing the queued retry runnables stops a delayed failure dialog from firing after
        // this point.
        resetSoftApAttempts();
    }

    @Override
    protected void onPageChanged(final boolean fragmentIsActive) {
        Logger.debug(logTag, "onPageChanged(). Fragment isActive: " + fragmentIsActive);
        // An active page shows its content at once and starts receiving. An inactive one stops
        // events and the AP, except during a configuration change, when the receiver is left
        // running.
        if (fragmentIsActive) {
            showLinkContent();
            startReceiving();
            updateMobileDataState();
        } else if (!configChanged) {
            unregisterEvents();
            stopReceiverAndSoftAp(false);
        }
    }

    @OnClick(R.id.change_passcode_link)
    protected void onChangePasseCodeLinkClick(final View btnPasseCode) {
        // Each tap flips between the two modes, so two taps return to the PIN.
        linkMode = (linkMode == ReceiverFragment.LinkMode.PIN_CODE) ?
            ReceiverFragment.LinkMode.QR_CODE :
            ReceiverFragment.LinkMode.PIN_CODE;
        showLinkContent();
    }

    @OnClick(R.id.pin_code_img_view)
    protected void onPinCodeClick(final View view) {
        final FragmentActivity activity = getActivity();

        // Set before the stop so the disabled notification that follows does not restart the AP
        // while the PIN is being edited.
        skipSoftApDisabled = true;
        stopReceiverAndSoftAp(false);
        EditPinDialogFragment editPinDialog = new EditPinDialogFragment();
        // Request code 1910 ties the dialog's result back to onActivityResult.
        editPinDialog.setTargetFragment(this, 1910);
        // The AP has already been stopped even when there is no activity to show the dialog in.
        if (activity != null) {
            editPinDialog.show(activity.getSupportFragmentManager(), "changePinDialog");
        }
    }

    @OnClick(R.id.retry_button)
    protected void retryGenerateQRCode() {
        loadQrCode();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Result code and data are ignored: any result for the PIN dialog reloads the PIN and the
        // QR code and restarts the AP.
        if (requestCode == 1910) {
            refreshContent();
            startSoftApNow();
        }
    }

    private void resetSoftApAttempts() {
        // A null token removes every callback and message queued on this handler.
        handler.removeCallbacksAndMessages(null);
        softApAttempts = 1;
    }

    private void dismissConnectionDialog() {
        if ((null != connectionDialog) && pendingConnectionDismiss) {
            pendingConnectionDismiss = false;
            connectionDialog.dismissDialog();
        }
    }

    /**
     * Starts receiver fragment actions
     */
    private void startReceiving() {
        showDeviceInfo();
        registerEvents();
        // While a trusted connection is pending the AP is not started; the screen only shows
        // loading.
        if (DeviceDefaults.isTrustedConnectionPending()) {
            prepareInitialScreen();
        } else {
            startReceiverMode();
        }
        // Applied on both paths.
        PreferredMode.apply(PreferredMode.RECEIVE);
    }

    private void updateMobileDataState() {
        if (shouldShowMobileDataDialog()) {
            showMobileDataDialog();
        } else {
            hideMobileDataDialog();
        }
    }

    private void setLinkText(int stringId, int miniQrCodeVisibility) {
        String linkText = getString(stringId);
        final SpannableString content = new SpannableString(getString(stringId));
        // The underline covers the whole text, from 0 to its length.
        content.setSpan(new UnderlineSpan(), 0, linkText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtChangeCodeLink.setText(content);
        mMiniQRCode.setVisibility(miniQrCodeVisibility);
    }

    private void cancelConnection() {
        TransferEvents.ConnectionResponseEvent connectionEvent =
            new TransferEvents.ConnectionResponseEvent(false);
        a.a.a.c.a()
            .d(connectionEvent);
        if (null != connectionTimer) {
            connectionTimer.cancel();
        }
        // Reached only from listeners attached to connectionDialog, so the dialog already exists
        // here.
        connectionDialog.dismissDialog();
    }

    private void createConnectionTimer() {
        connectionTimer =
            new CountDownTimer(30000L, 1000L) {
                @Override
                public void onFinish() {
                    a.a.a.c.a().d(new TransferEvents.ConnectionResponseEvent(false));
                    if (isResumed()) {
                        connectionDialog.dismissDialog();
                    } else {
                        pendingConnectionDismiss = true;
                    }
                }

                @Override
                public void onTick(final long millisUntilFinished) {
                    // Not used
                }
            };
    }

    private void createSoftApTimeout() {
        Logger.debug(logTag, "Setup start SoftAp timeout");
        if (softApTimeout == null) {
            // Twenty-second limit from startSoftApTimeout until a ready signal cancels it. It
            // counts as a failed attempt only when the activity exists, is neither destroyed nor
            // finishing, and the fragment is resumed.
            softApTimeout =
                new ConnectTimer(20000L, 1000L) {
                    @Override
                    public void onTimeout() {
                        FragmentActivity activity = ReceiverFragment.this.getActivity();
                        if (activity != null) {
                            boolean isFragmentAlive = !activity.isDestroyed() &&
                                !activity.isFinishing();
                            if (!isFragmentAlive || !ReceiverFragment.this.isResumed()) {
                                Logger.debug(logTag, "Fragment not resumed and not alive");
                            } else {
                                handleSoftApAttemptFailure(R.string.receiverErrorStarting);
                            }
                        } else {
                            Logger.error(logTag, "Activity is null");
                        }
                    }
                };
        }
    }

    private void openTransferActivity() {
        Intent intent = new Intent(getActivity(), TransferActivity.class);
        if (null != senderDeviceName) {
            intent.putExtra("senderDeviceName", senderDeviceName);
        }
        if (syncCompleted) {
            intent.putExtra("isResumeContext", true);
        }
        // CLEAR_TOP removes any activities above an existing TransferActivity in the task instead
        // of stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void openWaitingForFiles() {
        Intent intent = new Intent(getActivity(), WaitingForFilesActivity.class);
        startActivity(intent);
    }

    private void hideMobileDataDialog() {
        if (null != mobileDataDialog) {
            mobileDataDialog.dismissDialog();
        }
    }

    private boolean shouldShowMobileDataDialog() {
        // All four checks must hold: permissions granted, airplane mode off, the check enabled and
        // mobile data on.
        return
            (PermissionChecker.hasPermissions(getActivity())) &&
                (!AirplaneModeUtils.isAirplaneModeOn()) &&
                (DeviceSupport.isMobileDataCheckEnabled()) &&
                (AirplaneModeUtils.isMobileDataEnabled());
    }

    private void showMobileDataDialog() {
        // Built once with its settings button listener; later calls only show it again if it is
        // hidden.
        if (mobileDataDialog == null) {
            mobileDataDialog = new MobileDataDialogFragment();
            mobileDataDialog.setConfigurationClickListener(createRoamingSettingsListener());
        }
        if (!mobileDataDialog.isDialogShowing()) {
            mobileDataDialog.showDialog(o());
        }
    }

    private View.OnClickListener createRoamingSettingsListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // NEW_TASK lets the system roaming settings open in its own task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Settings.ACTION_DATA_ROAMING_SETTINGS);
                startActivity(intent);
            }
        };
    }

    private View.OnClickListener createConnectionAcceptListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug(logTag, "Listener onConnectionDialogAccept() notified.");
                // The timer is cancelled first so its onFinish cannot send a decline after the
                // acceptance.
                connectionTimer.cancel();
                a.a.a.c.a().d(new TransferEvents.ConnectionResponseEvent(true));
                connectionDialog.dismissDialog();
                openWaitingForFiles();
            }
        };
    }

    private View.OnClickListener createConnectionDeclineListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.debug(logTag, "Listener onConnectionDialogDecline() notified. Canceling connection.");
                cancelConnection();
            }
        };
    }

    private View.OnClickListener createAlwaysAcceptListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.debug(logTag,
                    "Listener onConnectionDialogAlwaysAccept() notified. Adding device on trusted list.");
                connectionTimer.cancel();
                // Feedback value 0 stores the sender as a trusted app; acceptance is sent inside
                // acceptTrustedDevice.
                acceptTrustedDevice(0);
                connectionDialog.dismissDialog();
                openWaitingForFiles();
            }
        };
    }

    private DialogInterface.OnKeyListener createBackPressListener() {
        return new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                Logger.debug(logTag, "Listener onConnectionDialogBackPress() notified.");
                // Only the key-up of Back cancels, so one press cancels once. Returning true for
                // every key keeps all keys from reaching the dialog's default handling.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            cancelConnection();
                            break;
                        default:
                            // Not handled
                            break;
                    }
                }
                return true;
            }
        };
    }

    private void showSoftApStartError() {
        Logger.debug(logTag, "Creating start SoftAp error dialog");
        // The spinner is hidden so it does not stay on screen behind the dialog.
        progressBar.setVisibility(View.GONE);
        // Built once and not cancelable, so the restart button is the only way to close it.
        if (softApErrorDialog == null) {
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setTitle(R.string.error_msg)
                .setMessage(R.string.receiverErrorStarting)
                .setPositiveButton(R.string.restart_receiver,
                    createRestartListener())
                .setCancelable(false);
            softApErrorDialog = alert.create();
        }
        if (!softApErrorDialog.isShowing()) {
            softApErrorDialog.show();
        }
    }

    private DialogInterface.OnClickListener createErrorOkListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger.debug(logTag, "Listener onErrorDialogOk() notified. Resetting receiver.");
                dialog.dismiss();
                resetReceiver();
            }
        };
    }

    private DialogInterface.OnClickListener createRestartListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger.debug(logTag, "Listener onStartReceiverError() notified. Restarting receiver.");
                dialog.dismiss();
                // The reset stops the receiver before startReceiving runs the whole start sequence
                // again.
                resetReceiver();
                startReceiving();
            }
        };
    }

    private void showDeviceInfo() {
        String deviceName = DeviceDefaults.getDeviceName();
        // Binds the header, icon and name views to this device as a phone.
        DeviceInfoBinder deviceInfoBinder =
            new DeviceInfoBinder(mHeaderDevice, mDeviceIcon, mDeviceName,
                getString(R.string.my_device),
                DeviceIconHelper.PHONE, deviceName);
        deviceInfoBinder.bind();
    }

    private void loadPinCode() {
        pinCode = DeviceDefaults.getPinCode();
        // An empty stored PIN falls back to the default PIN.
        if (FileSizeFormatter.isEmpty(pinCode)) {
            pinCode = DeviceDefaults.getDefaultPinCode();
        }
        mPinInfoText.setText(pinCode);
    }

    private void loadQrCode() {
        // A cached bitmap is shown directly. Otherwise a new task runs on the parallel executor so
        // it does not queue behind other AsyncTasks.
        if (qrCodeBitmap == null) {
            AsyncTaskCompat.executeParallel(new QrCodeTask());
        } else {
            imageViewQrCode.setImageBitmap(qrCodeBitmap);
        }
    }

    private void showLinkContent() {
        RecyclerViews.setEnabled(txtChangeCodeLink, true);
        progressBar.setVisibility(View.GONE);
        // In PIN mode the link offers the QR code and the mini QR icon is shown. In QR mode the
        // link offers the passcode and the icon is hidden.
        if (linkMode == ReceiverFragment.LinkMode.PIN_CODE) {
            mPinCodeLayout.setVisibility(View.VISIBLE);
            mPinCodeContent.setVisibility(View.VISIBLE);
            mQRCodeLayout.setVisibility(View.GONE);
            setLinkText(R.string.receiver_qrcode_link, View.VISIBLE);
            mMiniQRCode.setVisibility(View.VISIBLE);
            softApErrorText.setVisibility(View.GONE);
        } else {
            mPinCodeLayout.setVisibility(View.GONE);
            mPinCodeContent.setVisibility(View.GONE);
            mQRCodeLayout.setVisibility(View.VISIBLE);
            mQRCodeContent.setVisibility(View.VISIBLE);
            mMiniQRCode.setVisibility(View.GONE);
            setLinkText(R.string.receiver_passcode_link, View.GONE);
        }
        // Navigation disabled by showLoading is enabled again once content is visible.
        setInitialScreenEnabled(true);
    }

    private void showLoading() {
        // Hides both contents and locks the mode link and navigation while the AP is starting.
        progressBar.setVisibility(View.VISIBLE);
        mPinCodeContent.setVisibility(View.GONE);
        mQRCodeContent.setVisibility(View.GONE);
        RecyclerViews.setEnabled(txtChangeCodeLink, false);
        setInitialScreenEnabled(false);
    }

    private void prepareInitialScreen() {
        // The cast assumes the host is an InitialScreenActivity; with no activity, nothing
        // changes.
        InitialScreenActivity activity = (InitialScreenActivity) getActivity();
        if (null != activity) {
            activity.setConnectingTrustedDevice(true);
            showLoading();
        }
    }

    private void startReceiverMode() {
        setTransferRole();
        startSoftApNow();
    }

    private void setTransferRole() {
        DeviceDefaults.setTransferRole(TransferRole.RECEIVE);
    }

    private void startSoftApNow() {
        Logger.debug(logTag, "Starting SoftAP");
        // If the AP is not ready, it is started under the timeout. If it is ready and the hotspot
        // belongs to this app, the content is shown. If it is ready but soft AP is not supported,
        // that counts as a failure. If it is ready, not this app's hotspot and supported, nothing
        // is done here.
        if (!DeviceDefaults.isSoftApReady()) {
            showLoading();
            if (DeviceDefaults.startSoftAp()) {
                Logger.debug(logTag, "SoftAP started");
                startSoftApTimeout();
                DeviceSupport.setSoftApStarted(true);
                DeviceDefaults.setRestartRequired(false);
            } else {
                Logger.error(logTag, "SoftAP not started. Tentative number: " + softApAttempts);
                // A start call that returns false counts as a failed attempt right away, with no
                // wait for the timeout.
                handleSoftApAttemptFailure(R.string.receiver_softap_error);
            }
        } else if (AirplaneModeUtils.isWtrHotspotActive()) {
            Logger.debug(logTag, "SoftAP is ready and current hotspot is from WTR.");
            showLinkContent();
        } else if (!DeviceSupport.isSoftApSupported()) {
            Logger.debug(logTag, "SoftAP is ready but WTR hotspot is not supported.");
            handleSoftApAttemptFailure(R.string.receiver_softap_error);
        }
    }

    private void startSoftApTimeout() {
        Logger.debug(logTag, "Starting SoftAP timeout");
        if (null != softApTimeout) {
            softApTimeout.start();
        }
    }

    private void cancelSoftApTimeout() {
        Logger.debug(logTag, "Canceling SoftAp timeout");
        if (null != softApTimeout) {
            softApTimeout.cancel();
        }
    }

    private void sendStopReceiver() {
        Logger.debug(logTag, "Sending CallStopReceiver message");
        a.a.a.c.a().d(new TransferEvents.CallStopReceiverEvent());
    }

    private void resetReceiver() {
        // Cancels the countdown and timeout and closes all three dialogs, then asks for a stop
        // followed by a reset, in that order.
        if (null != connectionTimer) {
            connectionTimer.cancel();
        }

        cancelSoftApTimeout();
        dismissErrorDialog();
        dismissSoftApErrorDialog();
        dismissConnectionDialog();

        a.a.a.c.a().d(
            new TransferEvents.CallStopReceiverEvent());
        a.a.a.c.a().d(
            new TransferEvents.ResetReceiverEvent());
    }

    private void dismissErrorDialog() {
        if (null != errorDialog) {
            errorDialog.dismiss();
        }
    }

    private void dismissSoftApErrorDialog() {
        if (softApErrorDialog != null) {
            softApErrorDialog.dismiss();
        }
    }

    private void showErrorDialog(int msgId) {
        Logger.debug(logTag, "Creating error dialog");
        // The dialog is built once and reused; its message is set again for each error.
        if (errorDialog == null) {
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setTitle(R.string.error_msg)
                .setMessage(msgId)
                .setPositiveButton(android.R.string.ok, createErrorOkListener())
                .setCancelable(false);
            errorDialog = alert.create();
        }
        // Needed because the builder's message is applied only when the dialog is first built.
        errorDialog.setMessage(getString(msgId));
        if (!errorDialog.isShowing()) {
            errorDialog.show();
        }
    }

    private void setInitialScreenEnabled(final boolean enabled) {
        FragmentActivity activity = getActivity();
        if (null != activity)  {
            InitialScreenActivity initialScreenActivity = (InitialScreenActivity) activity;
            initialScreenActivity.setNavigationEnabled(enabled);
        }
    }

    private void handleSoftApAttemptFailure(final int msgId) {
        Logger.debug(logTag, "Handle SoftAp start attempts. startSoftApAttemptsError = " + softApAttempts);
        // The outcome is decided after 2000 ms. Starting from 1, failures 1 to 3 each raise the
        // count (to 2, 3 and 4) and show the restart dialog; the fourth failure in a row finds 4 >
        // 3, shows the inline message and resets the count to 1.
        softApErrorText.setVisibility(View.GONE);
        mPinCodeLayout.setVisibility(View.VISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (softApAttempts <= 3) {
                    softApAttempts++;
                    showSoftApStartError();
                } else {
                    showSoftApFailure(msgId);
                    softApAttempts = 1;
                }
            }
        }, 2000L);
    }

    private void showConnectionDialog(final String deviceName) {
        // The sender name is recorded in three places before the dialog is shown.
        senderDeviceName = deviceName;
        DeviceDefaults.setConnectedDeviceName(deviceName);
        DeviceSupport.setLastSenderName(deviceName);
        // The dialog and its listeners are built once and reused for later requests.
        if (null == connectionDialog) {
            connectionDialog = new ConnectionDialogFragment();
            connectionDialog.setBackPressListener(createBackPressListener());
            connectionDialog.setAcceptListener(createConnectionAcceptListener());
            connectionDialog.setDeclineListener(createConnectionDeclineListener());
            connectionDialog.setAlwaysAcceptListener(createAlwaysAcceptListener());
            connectionDialog.setCancelable(false);
        }
        // The countdown starts only when the dialog newly appears, so a repeated request does not
        // restart it.
        if (!connectionDialog.isDialogShowing()) {
            connectionDialog.showDialog(deviceName, o());
            connectionTimer.start();
        }
        Logger.debug(logTag, "Create connection dialog. Title: " + deviceName);
    }

    private void showSoftApFailure(final int msgId) {
        Logger.debug(logTag, "SoftAP not started and the max number of tentative was reached.");
        // Marks the AP as not started, stops the receiver and replaces all content with the
        // message. Navigation is enabled again so the user can leave.
        DeviceSupport.setSoftApStarted(false);
        sendStopReceiver();
        mPinCodeLayout.setVisibility(View.GONE);
        mPinCodeContent.setVisibility(View.GONE);
        mQRCodeContent.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        softApErrorText.setText(msgId);
        softApErrorText.setVisibility(View.VISIBLE);
        setInitialScreenEnabled(true);
    }

    private void acceptTrustedDevice(final int feedback) {
        // Sends the acceptance, then passes a TrustedApp built from an empty string, the current
        // PIN and the given feedback value.
        a.a.a.c.a().d(new TransferEvents.ConnectionResponseEvent(true));
        TrustedApp trustedApp =
                new TrustedApp("", pinCode, feedback);
        a.a.a.c.a().d(new TransferEvents.AddTrustedAppEvent(trustedApp));
    }

    private void stopSoftAp(boolean restoreOriginalConfiguration) {
        Logger.debug(logTag, "Stopping SoftAP. RestoreOriginalConfiguration: " + restoreOriginalConfiguration);
        DeviceDefaults.stopSoftAp(restoreOriginalConfiguration);
    }

    private void stopReceiverAndSoftAp(boolean restoreOriginalConfiguration) {
        Logger.debug(logTag, "Stop receiver and SoftAp");
        // The stop request is always sent; the AP is stopped only when the device supports soft
        // AP.
        sendStopReceiver();
        if (DeviceSupport.isSoftApSupported()) {
            Logger.debug(logTag, "SoftAp is supported/available.");
            stopSoftAp(restoreOriginalConfiguration);
        }
    }

}
