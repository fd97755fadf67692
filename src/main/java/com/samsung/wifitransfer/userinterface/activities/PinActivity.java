/*
 * Drives the passcode screen for joining a peer's soft access point. It reads a SoftApInfo from
 * the launching intent, shows the peer's name and icon, takes a four-character passcode and hands
 * it to DeviceDefaults.connect. Progress then arrives by two channels: EventListener callbacks on
 * DeviceDefaults and AppComponents notifiers, and EventBus onEvent methods, both attached in
 * onResume and detached in onPause. The connectionState field and a ConnectTimer decide which
 * dialog appears and whether the connection is cancelled or dropped. Building any dialog here also
 * hides the spinner and re-enables the passcode field.
 */
package com.samsung.wifitransfer.userinterface.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import de.greenrobot.event.EventBus;

import com.samsung.utr.universaltransfer.R;
import com.samsung.wifitransfer.DeviceDefaults;
import com.samsung.wifitransfer.events.TransferEvents;
import com.samsung.wifitransfer.model.SoftApInfo;
import com.samsung.wifitransfer.userinterface.components.AppComponents;
import com.samsung.wifitransfer.userinterface.utils.PermissionChecker;
import com.samsung.wifitransfer.utils.AirplaneModeUtils;
import com.samsung.wifitransfer.utils.ConnectTimer;
import com.samsung.wifitransfer.utils.ConnectionState;
import com.samsung.wifitransfer.utils.DeviceIconHelper;
import com.samsung.wifitransfer.utils.DeviceInfoBinder;
import com.samsung.wifitransfer.utils.EventListener;
import com.samsung.wifitransfer.utils.FileSizeFormatter;
import com.samsung.wifitransfer.utils.Logger;

public class PinActivity extends BaseActivity {

    private static final String TAG = PinActivity.class.getSimpleName();

    /**
     * These fields are filled by ButterKnife.bind in initViews. They are protected, not private,
     * because PinActivity$$ViewBinder in the same package assigns them directly and nulls them on
     * unbind.
     */
    @Bind(R.id.toolbar)
    protected Toolbar mToolbar;

    @Bind(R.id.header)
    protected TextView mHeader;
    @Bind(R.id.device_name)
    protected TextView mPeerName;
    @Bind(R.id.device_image)
    protected ImageView mDeviceIcon;
    @Bind(R.id.send_files_to)
    protected TextView mSendFilesTo;
    @Bind(R.id.passcode_edit_text)
    protected EditText mPasswordEdiText;
    @Bind(R.id.loading_circle)
    protected ProgressBar mLoadingBar;
    @Bind(R.id.hint_password_text_view)
    protected TextView mPasswordHint;


    /**
     * Listeners are kept as fields so that unregisterListeners can pass the same instances that
     * registerListeners added. Each registerListeners call replaces them with new objects.
     */
    private EventListener<Void> deviceNameDuplicatedListener;
    private EventListener<String> softApConnectedListener;
    private EventListener<Void> softApDisconnectedListener;
    private EventListener<Void> invalidIpAddressListener;
    private EventListener<Void> passwordRetryListener;
    /**
     * This stays null until readSoftApInfoFromIntent finds the SOFT_AP_INFO_KEY extra. setupViews,
     * bindDeviceInfo, showRejectedDialog, openFileBucket and the code-9 error path all read it and
     * assume it is set, as launch provides.
     */
    private SoftApInfo softApInfo = null;
    /**
     * The state is IDLE after onCreate and CONNECTING once a passcode is sent. The timer moves it
     * to TIMEOUT, and the permission response moves it to CONNECTED or REJECTED. Only REJECTED
     * makes a later soft-AP disconnect show the rejected dialog.
     */
    private ConnectionState connectionState;
    private EventListener<Void> airplaneModeListener;
    /**
     * This is created in onCreate. startTimer and cancelTimer skip it while it is null, but
     * onPause and onResume call it without a check.
     */
    private ConnectTimer connectTimer;
    /**
     * The dialog is built once in onCreate and reused. It is shown while airplane mode is on and
     * dismissed when airplaneModeListener finds the mode off.
     */
    private AlertDialog airplaneModeDialog;
    private EventListener<Void> connectionErrorListener;

    /**
     * Leaves softApInfo unchanged when there is no intent or no extras. The cast expects the
     * Serializable that launch stores under the same key. The method runs twice during onCreate,
     * directly and through initViews.
     */
    private void readSoftApInfoFromIntent() {
        final Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            softApInfo = (SoftApInfo) intent.getExtras().getSerializable("SOFT_AP_INFO_KEY");
        }
    }

    /**
     * When the timer finishes, the timeout counts only if the activity is still alive, the state
     * is still CONNECTING and the passcode field is not activated. In that case the state becomes
     * TIMEOUT and a failure dialog is shown. Separately, whether or not the timeout counted, an
     * active session is cancelled over the EventBus.
     */
    private ConnectTimer createConnectTimer() {
        return new ConnectTimer(35000L, 1000L) {
            @Override
            public void onFinish() {
                // A dialog must not be shown on an activity that is finishing or already
                // destroyed.
                final boolean stillRelevant = !isDestroyed() && !isFinishing();

                final boolean stillStuckOnConnecting = !mPasswordEdiText.isActivated()
                        && connectionState == ConnectionState.CONNECTING;

                if (stillRelevant && stillStuckOnConnecting) {
                    // TIMEOUT is recorded before the dialog appears.
                    // onEvent(ConnectionTimeoutEvent) then only disconnects instead of closing the
                    // screen. A refused PermissionResponseEvent also keeps TIMEOUT rather than
                    // REJECTED, so no rejected dialog follows this one.
                    connectionState = ConnectionState.TIMEOUT;
                    // show error message
                    final String errorMessage = getString(R.string.dialog_connect_to_softap_fail);
                    showErrorDialog(errorMessage);
                }
                if (DeviceDefaults.isSessionActive()) {
                    postCancelEvent();
                }
            }
        };
    }


    /**
     * This is paired with stopListening: onResume attaches the notifier listeners and the EventBus
     * subscription, and onPause detaches them, so events arriving while the screen is paused are
     * not handled here.
     */
    private void startListening() {
        registerListeners();
        registerEventBus();
    }

    private void stopListening() {
        unregisterListeners();
        unregisterEventBus();
    }


    /**
     * The keyboard is hidden through the passcode field's window token. This is called before the
     * activity finishes or leaves for the home screen.
     */
    private void hideKeyboard() {
        final InputMethodManager input = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        input.hideSoftInputFromWindow(mPasswordEdiText.getWindowToken(), 0);

    }

    /**
     * The keyboard is opened only when the passcode field actually gained focus.
     */
    private void showKeyboard() {
        if (mPasswordEdiText.requestFocus()) {
            final InputMethodManager input = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            input.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Both the toolbar's navigation and the back key end here, and the timer is stopped first.
     * With an active session, the method only posts a cancel event and does not finish the
     * activity itself. Without a session, the connection is reset and the screen closes at once.
     */
    private void handleBackRequest() {
        cancelTimer();
        if (DeviceDefaults.isSessionActive()) {
            postCancelEvent();
        } else {
            abortConnection();
        }
    }

    /**
     * The keyboard is hidden while the window still exists, then the shared connection state is
     * reset, and only then does the activity finish.
     */
    private void abortConnection() {
        hideKeyboard();
        DeviceDefaults.resetConnection();
        finish();
    }

    /**
     * The send_files_activity_send_to string is a format with one slot, filled with the peer name.
     */
    private void setupViews() {
        bindDeviceInfo();
        final String sendFilesToText = String.format(getString(R.string.send_files_activity_send_to), softApInfo.getName());
        mSendFilesTo.setText(sendFilesToText);
        setupEditorActionListener();
    }

    /**
     * Only the keyboard's Done action submits. The field is disabled before submitting and stays
     * disabled while connecting. passwordRetryListener relies on that disabled state to tell that
     * a submission is in progress. Other actions return false and keep their default handling.
     */
    private void setupEditorActionListener() {
        mPasswordEdiText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    setPasswordEnabled(false);
                    submitPassword();
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * An incomplete passcode sends nothing. It re-enables the field, shows the incomplete-passcode
     * hint in error style and tints the underline with the error colour.
     */
    private void submitPassword() {
        if (isPasswordIncomplete()) {
            setPasswordEnabled(true);
            setPasswordHint(getString(R.string.send_files_password_incomplete_error), true);
            setPasswordUnderlineColor(true);
        } else {
            startConnection();
        }
    }

    /**
     * The hint is reset to the normal rule text before sending. passwordRetryListener also
     * re-enters this method to resend and restart the timer.
     */
    private void startConnection() {
        setPasswordHint(getString(R.string.change_passcode_rule), false);
        showLoading();
        sendPassword();
        beginConnecting();
    }

    /**
     * The state must be CONNECTING before the timer starts, because both the timer's onFinish and
     * passwordRetryListener test for it.
     */
    private void beginConnecting() {
        connectionState = ConnectionState.CONNECTING;
        startTimer();
    }

    private void startTimer() {
        if (connectTimer != null) {
            connectTimer.start();
        }
    }

    private void cancelTimer() {
        if (connectTimer != null) {
            connectTimer.cancel();
        }
    }

    /**
     * Exactly four characters are required. For example, 3 or 5 typed characters both give length
     * != 4, so both count as incomplete.
     */
    private boolean isPasswordIncomplete() {
        return mPasswordEdiText.length() != 4;
    }

    private void bindDeviceInfo() {
        final String deviceName = softApInfo.getName();
        final String tag = getString(R.string.send_tag);
        final DeviceIconHelper deviceIcon = softApInfo.getDeviceIcon();

        // DeviceInfoBinder receives the header, icon and name views together with the send_tag
        // text and the peer's icon and name. It fills them when bind is called.
        final DeviceInfoBinder deviceInfoBinder = new DeviceInfoBinder(mHeader,
                mDeviceIcon,
                mPeerName,
                tag,
                deviceIcon,
                deviceName);
        deviceInfoBinder.bind();
    }

    /**
     * GONE rather than INVISIBLE, so the spinner takes no layout space while hidden.
     */
    private void hideLoading() {
        mLoadingBar.setVisibility(View.GONE);
    }

    private void showLoading() {
        mLoadingBar.setVisibility(View.VISIBLE);
    }

    /**
     * The field text is read at the moment of the call, so a retry resends whatever the field
     * holds then, to the same softApInfo.
     */
    private void sendPassword() {
        final String text = mPasswordEdiText.getText().toString();
        DeviceDefaults.connect(softApInfo, text);
    }

    /**
     * Creates fresh listener objects on each call and adds them to seven notifiers, three on
     * DeviceDefaults and four on AppComponents. unregisterListeners has to run before the next
     * call, or the earlier objects could no longer be removed.
     */
    private void registerListeners() {
        deviceNameDuplicatedListener = new EventListener<Void>() {
            @Override
            public void onEvent(final Void data) {
                Logger.log(TAG, "SoftApDeviceNameDuplicated notified.");
                // The timer is stopped so that it cannot report a timeout on top of this dialog.
                cancelTimer();
                final String message = getString(R.string.device_duplicate_message);
                showErrorDialog(message);
            }
        };

        airplaneModeListener = new EventListener<Void>() {
            @Override
            public void onEvent(final Void data) {
                Logger.log(TAG, "AirPlaneModeListener notified.");
                // The same notifier reports both turning the mode on and turning it off, so the
                // current setting is read here.
                if (AirplaneModeUtils.isAirplaneModeOn()) {
                    showAirplaneModeDialog();
                } else {
                    if (airplaneModeDialog != null) {
                        airplaneModeDialog.dismiss();
                    }
                }
            }
        };

        softApConnectedListener = new EventListener<String>() {
            @Override
            public void onEvent(final String data) {
                Logger.log(TAG, "SoftAPEventConnectedListener notified.");
                // The address received is stored in DeviceDefaults first. Only then are the server
                // address, session id and device name read back and posted together as a
                // SoftApConnectedEvent.
                DeviceDefaults.setSoftApAddress(data);
                final String serverIpAddress = DeviceDefaults.getServerIpAddress();
                final String sessionId = DeviceDefaults.getSessionId();
                final String deviceName = DeviceDefaults.getDeviceName();
                EventBus.getDefault().post(new TransferEvents.SoftApConnectedEvent(sessionId, serverIpAddress, deviceName));
            }
        };

        softApDisconnectedListener = new EventListener<Void>() {
            @Override
            public void onEvent(final Void data) {
                Logger.log(TAG, "SoftAPEventDisconnectedListener notified.");
                // Every disconnect resets the shared connection and is forwarded on the EventBus.
                // The rejected dialog appears only when a refused PermissionResponseEvent earlier
                // set REJECTED.
                DeviceDefaults.resetConnection();
                EventBus.getDefault().post(new TransferEvents.SoftApDisconnectedEvent());
                if (connectionState == ConnectionState.REJECTED) {
                    showRejectedDialog();
                }
            }
        };

        // This error is handled inline, without a dialog. The timer is stopped and the spinner
        // hidden, the field is re-enabled (which also shows the keyboard), and the hint and
        // underline switch to the error style. connectionState stays CONNECTING, but the
        // re-enabled field then blocks passwordRetryListener.
        connectionErrorListener = new EventListener<Void>() {
            @Override
            public void onEvent(final Void data) {
                Logger.log(TAG, "ConnectionErrorListener notified.");
                cancelTimer();
                hideLoading();
                setPasswordEnabled(true);
                setPasswordHint(getString(R.string.send_files_password_error), true);
                setPasswordUnderlineColor(true);
            }
        };

        invalidIpAddressListener = new EventListener<Void>() {
            @Override
            public void onEvent(final Void data) {

                Logger.log(TAG, "InvalidIpAddressListener notified.");
                cancelTimer();
                hideLoading();
                final String errorMessage = getString(R.string.dialog_connect_to_softap_fail);
                showErrorDialog(errorMessage);
            }
        };

        // A retry resends only while three things hold: the activity is alive, the state is
        // CONNECTING, and the field is still disabled from the Done press. A field re-enabled by
        // an error handler or by building a dialog therefore stops the retry. The timer is
        // cancelled here and started again through startConnection and beginConnecting.
        passwordRetryListener = new EventListener<Void>() {
            @Override
            public void onEvent(final Void data) {
                final boolean stillRelevant = !isDestroyed() && !isFinishing();
                final boolean stillStuckOnConnecting = connectionState == ConnectionState.CONNECTING;
                final boolean passwordDisabled = !mPasswordEdiText.isEnabled();
                if (stillRelevant && stillStuckOnConnecting && passwordDisabled) {
                    cancelTimer();
                    startConnection();
                }
            }
        };
        DeviceDefaults.getDeviceNameDuplicatedNotifier().addListener(deviceNameDuplicatedListener);
        DeviceDefaults.getSoftApConnectedNotifier().addListener(softApConnectedListener);
        DeviceDefaults.getSoftApDisconnectedNotifier().addListener(softApDisconnectedListener);
        AppComponents.getInstance().getPasswordRetryNotifier().addListener(passwordRetryListener);
        AppComponents.getInstance().getAirplaneModeNotifier().addListener(airplaneModeListener);

        AppComponents.getInstance().getConnectionErrorNotifier().addListener(connectionErrorListener);
        AppComponents.getInstance().getInvalidIpAddressNotifier().addListener(invalidIpAddressListener);
    }

    /**
     * Removes the exact instances stored by the last registerListeners call from the same seven
     * notifiers.
     */
    private void unregisterListeners() {
        DeviceDefaults.getDeviceNameDuplicatedNotifier().removeListener(deviceNameDuplicatedListener);
        DeviceDefaults.getSoftApConnectedNotifier().removeListener(softApConnectedListener);
        DeviceDefaults.getSoftApDisconnectedNotifier().removeListener(softApDisconnectedListener);

        AppComponents.getInstance().getAirplaneModeNotifier().removeListener(airplaneModeListener);
        AppComponents.getInstance().getConnectionErrorNotifier().removeListener(connectionErrorListener);
        AppComponents.getInstance().getPasswordRetryNotifier().removeListener(passwordRetryListener);
        AppComponents.getInstance().getInvalidIpAddressNotifier().removeListener(invalidIpAddressListener);
    }

    /**
     * The message comes from FileSizeFormatter.format, using a string resource and the peer name.
     * The OK button posts a CancelConnectionEvent and does not finish this activity.
     */
    private void showRejectedDialog() {
        final String title = getString(R.string.permission_label_dialog);
        final String displayedName = softApInfo.getName();
        final String message = FileSizeFormatter.format(this, R.string.softap_connection_rejected_error, displayedName);

        final AlertDialog.Builder dialogBuilder = createDialogBuilder(title, message);
        dialogBuilder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int i) {
                postCancelEvent();
            }
        });
        dialogBuilder.create().show();
    }

    /**
     * The null check keeps the first dialog, so repeated calls build nothing new. Because the
     * dialog is not cancelable, it closes through its Close button, which leaves for the home
     * screen, or through a dismiss from airplaneModeListener.
     */
    private void createAirplaneModeDialog() {
        if (airplaneModeDialog == null) {
            final String title = getString(R.string.airplane_label_dialog);
            final String message = getString(R.string.message_airplanemode);

            final AlertDialog.Builder dialogBuilder = createDialogBuilder(title, message);
            dialogBuilder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialogInterface, final int i) {
                    goToHome();
                }
            });
            airplaneModeDialog = dialogBuilder.create();
        }
    }

    /**
     * Besides returning the builder, this changes the screen: the spinner is hidden, the passcode
     * field is re-enabled with the keyboard, and the underline goes back to the accent colour.
     * That happens when the builder is made, not when the dialog shows, so the airplane dialog
     * built in onCreate applies it at startup. setCancelable(false) keeps the back key and outside
     * touches from closing these dialogs.
     */
    private AlertDialog.Builder createDialogBuilder(String title, String message) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message);
        dialogBuilder.setCancelable(false);

        hideLoading();
        setPasswordEnabled(true);
        setPasswordUnderlineColor(false);
        return dialogBuilder;
    }

    /**
     * Callers start the screen through this method. The extra key must stay equal to the one
     * readSoftApInfoFromIntent reads.
     */
    public static void launch(final Context context,
                              final SoftApInfo softApInfo) {
        final Intent pinActivityIntent = new Intent(context, PinActivity.class);
        pinActivityIntent.putExtra("SOFT_AP_INFO_KEY", softApInfo);
        context.startActivity(pinActivityIntent);
    }


    /**
     * builder.show() creates and displays the dialog in one step. The yes button only dismisses
     * it, leaving the activity open with the field already re-enabled by createDialogBuilder.
     */
    private void showErrorDialog(final String message) {
        Logger.log(TAG, "Creating AlertDialog with message: " + message);

        final AlertDialog.Builder dialogBuilder = createDialogBuilder(getString(R.string.error_msg), message);
        dialogBuilder.setPositiveButton(android.R.string.yes, createDismissListener());
        dialogBuilder.show();
    }

    /**
     * When inError is true the hint uses the error text appearance; otherwise it uses the
     * normal one.
     */
    private void setPasswordHint(final String hintText, final boolean inError) {
        mPasswordHint.setText(hintText);
        final int hintAppearance = inError ? R.style.ErrorTextViewTextAppearance : R.style.TextViewTextAppearance;
        TextViewCompat.setTextAppearance(mPasswordHint, hintAppearance);
    }

    /**
     * This needs the dialog created in onCreate. The isShowing check stops a second show while it
     * is already visible.
     */
    private void showAirplaneModeDialog() {
        if (!airplaneModeDialog.isShowing()) {
            airplaneModeDialog.show();
        }
    }

    /**
     * Opens the home screen in a new, cleared task and closes this activity. The airplane dialog's
     * Close button calls it.
     */
    private void goToHome() {
        hideKeyboard();
        final Intent startHome = new Intent(Intent.ACTION_MAIN);
        startHome.addCategory(Intent.CATEGORY_HOME);
        startHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(startHome);
        finish();
    }

    private DialogInterface.OnClickListener createDismissListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        };
    }

    /**
     * The cancellation is only posted to other EventBus subscribers; nothing is reset here.
     */
    private void postCancelEvent() {
        EventBus.getDefault().post(new TransferEvents.CancelConnectionEvent());
    }

    /**
     * The peer icon is copied into DeviceDefaults before this activity finishes.
     */
    private void openFileBucket() {
        final Intent intent = new Intent(this, FileBucketActivity.class);
        startActivity(intent);
        DeviceDefaults.setPeerDeviceIcon(softApInfo.getDeviceIcon());
        finish();
    }

    /**
     * Enabling the field also brings up the keyboard; disabling it leaves the keyboard as it is.
     */
    private void setPasswordEnabled(final boolean enabled) {
        mPasswordEdiText.setEnabled(enabled);
        if (enabled) {
            showKeyboard();
        }
    }

    private void setPasswordUnderlineColor(final boolean inError) {
        // Tints the field's background drawable. SRC_ATOP keeps the drawable's shape and replaces
        // its colour: error_color when inError is true, colorAccent when it is false.
        mPasswordEdiText.getBackground().setColorFilter(getErrorColor(inError), PorterDuff.Mode.SRC_ATOP);
    }

    private int getErrorColor(final boolean inError) {
        return ContextCompat.getColor(this, getColorResId(inError));
    }

    private int getColorResId(final boolean inError) {
        return inError ? R.color.error_color : R.color.colorAccent;
    }

    /**
     * The toolbar's navigation and the system back key share handleBackRequest, so both behave the
     * same.
     */
    @Override
    protected void onNavigateBack() {
        handleBackRequest();
    }

    /**
     * This runs from onCreate after setContentView. ButterKnife.bind must come first, because
     * every later step uses the bound views.
     */
    @Override
    protected void initViews() {
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        readSoftApInfoFromIntent();
        setupViews();
        showKeyboard();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pin;
    }

    @Override
    public void onBackPressed() {
        handleBackRequest();
    }


    /**
     * The layout is set, then softApInfo is read and the views bound, and after that the state,
     * timer and airplane dialog are set up. createAirplaneModeDialog goes through
     * createDialogBuilder, which touches the bound views, so it must come after initViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        readSoftApInfoFromIntent();
        initViews();
        connectionState = ConnectionState.IDLE;
        connectTimer = createConnectTimer();
        createAirplaneModeDialog();
    }

    /**
     * If this activity's own timer already set TIMEOUT, its failure dialog is up, so only the link
     * is dropped. Otherwise the keyboard is hidden, the connection reset and the screen closed.
     */
    public void onEvent(final TransferEvents.ConnectionTimeoutEvent event) {
        if (connectionState != ConnectionState.TIMEOUT) {
            abortConnection();
        } else DeviceDefaults.disconnect();
    }

    /**
     * With no session, the app moves on to FileBucketActivity and this screen closes. With a
     * session, it is forwarded as a SessionSelectedEvent and this activity stays open.
     */
    public void onEvent(final TransferEvents.FindValidSessionEvent event) {
        Logger.log(TAG, "TransferOperation.FindValidSessionEvent Event: " + event);
        if (event.getSession() == null) {
            openFileBucket();
        } else {
            EventBus.getDefault().post(new TransferEvents.SessionSelectedEvent(event.getSession()));
        }
    }

    /**
     * The timer is always stopped first. If granted, the state becomes CONNECTED and a
     * ConnectedEvent is posted. If refused, the state becomes REJECTED unless it is already
     * TIMEOUT, and then the link is dropped; a later soft-AP disconnect shows the rejected dialog
     * only for REJECTED.
     */
    public void onEvent(final TransferEvents.PermissionResponseEvent event) {
        final boolean permissionGranted = event.isGranted();
        Logger.log(TAG, "TransferOperation.PermissionResponseEvent Event: " + event);
        cancelTimer();
        if (permissionGranted) {
            connectionState = ConnectionState.CONNECTED;
            EventBus.getDefault().post(new TransferEvents.ConnectedEvent());
        } else {
            if (connectionState != ConnectionState.TIMEOUT) {
                connectionState = ConnectionState.REJECTED;
            }
            DeviceDefaults.disconnect();
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP reuses a TransferActivity already in the task by clearing the
     * activities above it. This activity does not finish here.
     */
    public void onEvent(final TransferEvents.SyncCompletedEvent event) {
        final Intent intent = new Intent(this, TransferActivity.class);
        intent.putExtra("isResumeContext", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        Logger.log(TAG, "TransferOperation.SyncCompletedEvent Event: " + event);
    }

    /**
     * EventBus delivers this on the main thread, where dialogs can be shown. The timer is always
     * cancelled, and nothing else happens while airplane mode is on.
     */
    public void onEventMainThread(final TransferEvents.ErrorEvent event) {
        cancelTimer();
        if (!AirplaneModeUtils.isAirplaneModeOn()) {
            Logger.log(TAG, "TransferOperation.ErrorEvent Event: " + event);
            // Every code except 8 drops the link. Codes 4, 8 and 9 each show their own dialog,
            // with code 9 naming the peer. Any other code disconnects without a message.
            if (event.getErrorCode() != 8) {
                DeviceDefaults.disconnect();
            }
            switch (event.getErrorCode()) {
                case 4:
                    final String errorMessage = getString(R.string.error_msg_connect);
                    showErrorDialog(errorMessage);
                    break;
                case 8:
                    final String message = getString(R.string.senderWithReceiverOldestVersion);
                    showErrorDialog(message);
                    break;
                case 9:
                    final String formattedMessage = getString(R.string.sender_connect_receiver_in_use_error_msg, softApInfo.getName());
                    showErrorDialog(formattedMessage);
                    break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The timer is paused while the screen is hidden. If PermissionChecker reports a missing
        // permission, the activity finishes instead of detaching its listeners.
        connectTimer.pause();
        if (PermissionChecker.hasPermissions(this)) {
            stopListening();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        connectTimer.resume();
        if (PermissionChecker.hasPermissions(this)) {
            startListening();
        } else {
            finish();
        }
        // Airplane mode is checked here because airplaneModeListener was detached while the screen
        // was paused and could have missed a change.
        if (AirplaneModeUtils.isAirplaneModeOn()) {
            showAirplaneModeDialog();
        }
    }


    public void registerEventBus() {
        // The isRegistered check matters because EventBus throws when the same subscriber
        // registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }
}
