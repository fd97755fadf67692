/*
 * Sender-side screen that lists nearby soft-AP networks, takes a four-digit PIN for the chosen
 * one, and waits for the receiver's permission before opening file selection. onCreate marks this
 * peer as the sender, saves and then forgets the current Wi-Fi network, and starts a scan.
 * onResume subscribes fresh listeners to the engine, broadcast listener, adapter and EventBus, and
 * onPause removes the same instances. A list selection builds the PIN dialog; a connected event
 * starts the sender; a permission response either opens SelectFilesActivity or keeps the dialog
 * open with the rejection. mPermissionDialog, mCurrentSoftAPInfo and mWasPinInserted carry this
 * flow's state between the handlers.
 */
package com.samsung.wifitransfer.userinterface.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.github.clans.fab.FloatingActionButton;
import com.samsung.wifitransfer.R;
import com.samsung.wifitransfer.UTREngine;
import com.samsung.wifitransfer.connectionmodule.SoftAPClient;
import com.samsung.wifitransfer.connectionmodule.SoftAPInfo;
import com.samsung.wifitransfer.transfermodule.TransferOperation;
import com.samsung.wifitransfer.userinterface.adapters.SoftAPInfoRecyclerAdapter;
import com.samsung.wifitransfer.userinterface.listeners.UTRBroadcastListener;
import com.samsung.wifitransfer.utils.IEventListener;
import com.samsung.wifitransfer.utils.PeerType;
import com.samsung.wifitransfer.utils.SLog;
import com.samsung.wifitransfer.utils.StringUtils;
import com.samsung.wifitransfer.utils.UTRConstant;

import de.greenrobot.event.EventBus;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.List;

/**
 * Activity for send screen.
 */
public class SendActivity extends AppCompatActivity {

    /**
     * Created in setupRecyclerView; its ItemSelected event is what opens the PIN dialog.
     */
    private SoftAPInfoRecyclerAdapter mRecyclerAdapter = null;
    private RecyclerView mSoftAPListRecyclerView = null;
    /**
     * Assigned when a list item is selected and read when the dialog's OK button is clicked, to
     * decide how to connect.
     */
    private SoftAPInfo mCurrentSoftAPInfo;
    /**
     * Replaced by a new dialog on every selection; the connect, disconnect, error and permission
     * handlers all show, change or dismiss whichever instance is current.
     */
    private AlertDialog mPermissionDialog = null;
    /**
     * Holds the most recently shown error dialog; each new error overwrites it.
     */
    private AlertDialog mDialogError = null;
    /**
     * Set to true only once the connection succeeds after a PIN. While it is true, cancelling the
     * dialog also tells the peer to disconnect. A new selection resets it to false.
     */
    private boolean mWasPinInserted;

    /**
     * Disabled and paired with the spinner while a rescan started by onClickRetry is running; both
     * are restored when a scan list arrives.
     */
    private FloatingActionButton retryButton;
    private CircularProgressBar retryCircularProgressBar;

    /**
     * Listeners are kept in fields so unregisterEvents can remove exactly the instances
     * registerEvents added.
     */
    private IEventListener<String> mSoftAPEventConnectedListener;
    private IEventListener<Void> mSoftAPEventDisconnectedListener;
    private IEventListener<Void> mSoftApDeviceNameDuplicated;
    private IEventListener<SoftAPInfo> mSelectedItemListener;
    private IEventListener<List<SoftAPInfo>> mSoftAPInfoListEventListener;
    private IEventListener<Void> mAirPlaneModeListener;
    private IEventListener<Void> mConnectionError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send);
        setupToolbar();
        retryCircularProgressBar = (CircularProgressBar) findViewById(R.id.retry_progress);
        mSoftAPListRecyclerView = (RecyclerView) findViewById(R.id.device_recycler_view);
        setupRecyclerView();
        retryButton = (FloatingActionButton) findViewById(R.id.retry_button);
        // The peer type is set in the engine and also posted to the transfer module, so both sides
        // agree this device sends.
        UTREngine.setType(PeerType.SEND);
        EventBus.getDefault().post(new TransferOperation.CallSetType(PeerType.SEND));
        // The current configuration is saved before forgetNetwork runs, so resetWifiConfiguration
        // can restore it when the screen is left.
        UTREngine.saveWifiConfiguration();
        UTREngine.forgetNetwork();
        // Results come back through SoftAPInfoListEvent, whose listener is attached in onResume,
        // which runs after onCreate.
        UTREngine.scanNetworks();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are registered before the airplane check, so the screen reacts to later
        // changes as well.
        registerEvents();
        if (UTREngine.isAirplaneModeOn()) {
            // With airplane mode already on, the screen is left at once through the same path as
            // the back key.
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Restores the Wi-Fi configuration saved in onCreate. exitActivity then drops the soft-AP
        // network, stops the sender and returns to the initial screen.
        UTREngine.resetWifiConfiguration();
        exitActivity();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with registerEvents in onResume so a paused screen gets no engine or EventBus
        // callbacks.
        unregisterEvents();
    }

    /**
     * Builds new listener objects on each resume. The EventBus registration makes the public
     * onEvent methods below receive TransferOperation events.
     */
    private void registerEvents() {
        mSoftApDeviceNameDuplicated = new IEventListener<Void>() {
            @Override
            public void onEvent(Void pParam) {
                // The false argument keeps the screen open after the user closes the error.
                createAlertDialogError(getString(R.string.device_duplicate_message), false);
            }
        };
        mAirPlaneModeListener = new IEventListener<Void>() {
            @Override
            public void onEvent(Void pParam) {
                // The mode is checked again, so only a change that leaves airplane mode on closes
                // the screen.
                if (UTREngine.isAirplaneModeOn()) {
                    onBackPressed();
                }
            }
        };
        mSoftAPInfoListEventListener = new IEventListener<List<SoftAPInfo>>() {
            @Override
            public void onEvent(List<SoftAPInfo> pParam) {
                // Each scan result replaces the whole list, then ends the retry state set by
                // onClickRetry.
                mRecyclerAdapter.setSoftAPInfoList(pParam);
                retryButton.setEnabled(true);
                retryCircularProgressBar.setVisibility(View.GONE);
            }
        };
        mSoftAPEventConnectedListener = new IEventListener<String>() {
            @Override
            public void onEvent(String pParam) {
                // The event carries the IP of the connected soft-AP. It is stored and sent to the
                // transfer module with this device's name and the soft-AP name to start the
                // sender. The dialog then switches to the permission message.
                UTREngine.setConnectedIP(pParam);
                String name = UTREngine.getDeviceName();
                String ip = UTREngine.getConnectedIP();
                String connectedName = UTREngine.getSoftAPName();
                EventBus.getDefault().post(new TransferOperation.CallStartSender(ip, name, connectedName));
                mWasPinInserted = true;
                updatePermissionAlertDialog();
            }
        };
        mSoftAPEventDisconnectedListener = new IEventListener<Void>() {
            @Override
            public void onEvent(Void pParam) {
                // On a lost link the network is forgotten, the sender stopped and any open PIN
                // dialog closed, so the user picks again from the list.
                UTREngine.forgetNetwork();
                EventBus.getDefault().post(new TransferOperation.CallStopSender());
                if (mPermissionDialog != null && mPermissionDialog.isShowing()) {
                    mPermissionDialog.dismiss();
                }
            }
        };

        mSelectedItemListener = new IEventListener<SoftAPInfo>() {
            @Override
            public void onEvent(SoftAPInfo pParam) {
                // Dialog building is queued on the UI thread; the selected network and flag are
                // set here and are read only later, when a button is clicked.
                createPermissionAlertDialog();
                mCurrentSoftAPInfo = pParam;
                // No PIN has been sent to the newly selected network yet.
                mWasPinInserted = false;
            }
        };

        mConnectionError = new IEventListener<Void>() {
            @Override
            public void onEvent(Void pParam) {
                // Also fired by the OK button when the selected network is not private.
                createAlertDialogError(getString(R.string.dialogConnectFail), false);
            }
        };

        mRecyclerAdapter.ItemSelected().addEventListener(mSelectedItemListener);
        UTREngine.SoftApDeviceSameName().addEventListener(mSoftApDeviceNameDuplicated);
        UTREngine.SoftAPInfoListEvent().addEventListener(mSoftAPInfoListEventListener);
        UTREngine.SoftAPEventConnected().addEventListener(mSoftAPEventConnectedListener);
        UTREngine.SoftAPEventDisconnected().addEventListener(mSoftAPEventDisconnectedListener);
        UTRBroadcastListener.getInstance().getEventAirPlane().addEventListener(mAirPlaneModeListener);
        UTRBroadcastListener.getInstance().getConnectionError().addEventListener(mConnectionError);
        // Makes the onEvent methods for ErrorEvent, PermissionResponseEvent and
        // DisconnectCompletedEvent live until onPause.
        EventBus.getDefault().register(this);
    }

    private void unregisterEvents() {
        // Removes, one for one, the subscriptions made in registerEvents.
        mRecyclerAdapter.ItemSelected().removeEventListener(mSelectedItemListener);
        UTREngine.SoftApDeviceSameName().removeEventListener(mSoftApDeviceNameDuplicated);
        UTREngine.SoftAPInfoListEvent().removeEventListener(mSoftAPInfoListEventListener);
        UTREngine.SoftAPEventConnected().removeEventListener(mSoftAPEventConnectedListener);
        UTREngine.SoftAPEventDisconnected().removeEventListener(mSoftAPEventDisconnectedListener);
        UTRBroadcastListener.getInstance().getEventAirPlane().removeEventListener(mAirPlaneModeListener);
        UTRBroadcastListener.getInstance().getConnectionError().removeEventListener(mConnectionError);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Under airplane mode the error is ignored, and the airplane-mode handler leaves the screen
     * instead. Otherwise the link is dropped and the PIN dialog closed, and only a busy connection
     * also shows an error.
     */
    public void onEvent(final TransferOperation.ErrorEvent pEvent) {
        if (UTREngine.isAirplaneModeOn()) {
            return;
        }
        UTREngine.disconnect();
        if (mPermissionDialog != null && mPermissionDialog.isShowing()) {
            mPermissionDialog.dismiss();
        }

        // The dialog work is posted to the UI thread, since it may be unsafe to do on the thread
        // that delivered the event.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only ERROR_CONNECTION_BUSY (connection failed) shows a dialog; every other value
                // only disconnects and closes the permission dialog.
                switch (pEvent.getValue()) {
                    case UTRConstant.ERROR_CONNECTION_BUSY: {
                        //Connection failed
                        createAlertDialogError(getString(R.string.error_msg_connect), false);
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    /*
    * If permission is accepted by receiver then file picker will be shown otherwise connection will be terminated
    * */
    public void onEvent(TransferOperation.PermissionResponseEvent pEvent) {
        // true means the receiver accepted: file selection opens and the PIN dialog closes. false
        // keeps the dialog open to show the refusal.
        boolean permission = pEvent.getValue();

        if (permission) {
            Intent selectFilesIntent = new Intent(this, SelectFilesActivity.class);
            startActivity(selectFilesIntent);

            mPermissionDialog.dismiss();
        } else { // If permission not accepted by receiver
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The negative button becomes "OK". Its handler from onShow still applies, so
                    // clicking it dismisses the dialog and, because mWasPinInserted is true after
                    // connecting, also posts a disconnect message.
                    Button negativeButton = mPermissionDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    String message = StringUtils.doReplacement(
                            SendActivity.this.getString(R.string.errorSoftAPConnectionRejected),
                            UTREngine.getSoftAPName()
                    );
                    mPermissionDialog.setMessage(message);
                    negativeButton.setText(SendActivity.this.getString(android.R.string.ok));
                    negativeButton.invalidate();
                }
            });
            // On rejection the dialog stays open with the reason and an OK button; the link is
            // torn down right away and the sender stopped, so the user only has to close the
            // dialog. The client state is reset first, so this disconnect is not taken for a lost
            // connection, whose listener would close the dialog.
            UTREngine.setSoftAPClientState(SoftAPClient.SOFTAP_CLIENT_STATE.SOFT_AP_CLIENT_STATE_UNKNOWN);
            UTREngine.disconnect();
            EventBus.getDefault().post(new TransferOperation.CallStopSender());
        }
    }

    public void onEvent(TransferOperation.DisconnectCompletedEvent pEvent) {
    }

    /**
     * Builds a non-cancelable error dialog on the UI thread. isExitActivity chooses whether its
     * button also leaves the screen, and every call here passes false. Any open PIN dialog is
     * dismissed, which ends that connection attempt.
     */
    private void createAlertDialogError(final String msg, final boolean isExitActivity) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(SendActivity.this);
                builder.setTitle(R.string.error_msg);
                builder.setPositiveButton(android.R.string.yes, onAcceptRequest(isExitActivity));
                mDialogError = builder.create();
                mDialogError.setCancelable(false);
                mDialogError.setMessage(msg);
                mDialogError.show();
                if (mPermissionDialog != null) {
                    mPermissionDialog.dismiss();
                }
            }
        });
    }

    /**
     * When isExit is true, exitActivity starts the initial screen before this dialog is dismissed.
     */
    private DialogInterface.OnClickListener onAcceptRequest(final boolean isExit) {
        return new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (isExit) {
                    exitActivity();
                }
                dialog.dismiss();
            }
        };
    }

    /**
     * Called both after a PIN is submitted and when the connection succeeds. It acts only while
     * the dialog is showing. The message is replaced with the permission text naming the soft-AP,
     * and the PIN field and OK button are hidden, which leaves only the negative button to cancel.
     */
    private void updatePermissionAlertDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mPermissionDialog == null || !mPermissionDialog.isShowing()) {
                    return;
                }
                mPermissionDialog.setMessage(StringUtils.doReplacement(
                        getString(R.string.message_send_permission_initial),
                        UTREngine.getSoftAPName()
                ));
                final EditText edt = (EditText) mPermissionDialog.findViewById(R.id.edt_pin);
                if (edt == null) {
                    // Without the PIN field the method returns early, so the OK button stays
                    // visible.
                    SLog.Log("SendActivity", "EditText is null");
                    return;
                }
                edt.setVisibility(View.GONE);

                Button btnPositive = mPermissionDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                btnPositive.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The builder buttons get null listeners and are rewired in onShow through getButton. That
     * replaces AlertDialog's own click handling, so clicking a button does not dismiss the dialog
     * by itself.
     */
    private void createPermissionAlertDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(SendActivity.this);
                builder.setTitle(R.string.permission_label_dialog);
                builder.setNegativeButton(android.R.string.no, null);
                builder.setPositiveButton(android.R.string.ok, null);
                builder.setOnKeyListener(onPermissionDialogBackPress());

                mPermissionDialog = builder.create();
                mPermissionDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        Button btnPositive = mPermissionDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        Button btnNegative = mPermissionDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                        btnPositive.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                final EditText edt = (EditText) mPermissionDialog.findViewById(R.id.edt_pin);
                                if (edt == null) {
                                    SLog.Log("SendActivity", "EditText is null");
                                    return;
                                }
                                // The keyboard is hidden before the field is hidden by
                                // updatePermissionAlertDialog.
                                InputMethodManager imm = (InputMethodManager) SendActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
                                // Only private networks are connected with the typed PIN. Any
                                // other network raises a connection error, which shows
                                // dialogConnectFail and dismisses this dialog.
                                if (mCurrentSoftAPInfo.isNetworkPrivate()) {
                                    UTREngine.connect(mCurrentSoftAPInfo, edt.getText().toString());
                                    UTREngine.setSoftAPClientState(SoftAPClient.SOFTAP_CLIENT_STATE.SOFT_AP_CLIENT_STATE_UNKNOWN);
                                    // The watcher is detached so later changes to the hidden field
                                    // no longer toggle the OK button.
                                    edt.removeTextChangedListener(pinWatcher);
                                    updatePermissionAlertDialog();
                                } else {
                                    UTRBroadcastListener.getInstance().fireConnectionError();
                                }
                            }
                        });

                        btnNegative.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A disconnect message is sent only if a connection was made;
                                // before that the dialog just closes.
                                if (mWasPinInserted) {
                                    EventBus.getDefault().post(new TransferOperation.CallSendDisconnectMessage());
                                }
                                mPermissionDialog.dismiss();
                            }
                        });
                    }
                });

                View dialogLayout = getLayoutInflater().inflate(R.layout.permission_dialog_layout, null);
                EditText edt = (EditText) dialogLayout.findViewById(R.id.edt_pin);
                // The shared pinWatcher is attached to each new PIN field and always acts on the
                // current mPermissionDialog.
                edt.addTextChangedListener(pinWatcher);
                mPermissionDialog.setCancelable(false);
                mPermissionDialog.setMessage(getString(R.string.PinDialogDescription_Text));
                mPermissionDialog.setView(dialogLayout);
                mPermissionDialog.show();
                // Buttons exist only once the dialog is shown, so OK is disabled after show(). It
                // stays disabled until the watcher sees four characters.
                mPermissionDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            }
        });

    }

    private DialogInterface.OnKeyListener onPermissionDialogBackPress() {
        return new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The back key does the same as the negative button. Returning true consumes it,
                // so the dialog's own back handling does not run.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mWasPinInserted) {
                        EventBus.getDefault().post(new TransferOperation.CallSendDisconnectMessage());
                    }
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        };
    }

    // Enables the positive button only once a four-digit PIN has been typed
    private final TextWatcher pinWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only the length is tested. For example, "123" keeps OK disabled, "1234" enables it,
            // and "12345" disables it again.
            Button positive = mPermissionDialog.getButton(AlertDialog.BUTTON_POSITIVE);

            if (s.toString().length() == 4) {
                positive.setEnabled(true);
            } else {
                positive.setEnabled(false);
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_send, menu);
        return true;
    }

    private void setupToolbar() {
        Toolbar transferToolbar = (Toolbar) findViewById(R.id.transfer_toolbar);
        setSupportActionBar(transferToolbar);
        // The up arrow is handled in onOptionsItemSelected as any item other than settings, so it
        // leaves the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Resets the Wi-Fi configuration; any item other than settings leaves the screen.
     *
     * @param item The menu item that was selected.
     * @return true if the item was consumed here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        UTREngine.resetWifiConfiguration();
        if (id == R.id.action_settings) {
            return true;
        } else {
            // onBackPressed resets the configuration a second time and then exits. After that, the
            // method falls through to the superclass.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Does not finish this activity itself. CLEAR_TOP and the extra let InitialScreenActivity know
     * this is a return to it rather than a fresh start.
     */
    private void exitActivity() {
        UTREngine.forgetNetwork();
        EventBus.getDefault().post(new TransferOperation.CallStopSender());
        Intent initialScreenIntent = new Intent(SendActivity.this, InitialScreenActivity.class);
        initialScreenIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        initialScreenIntent.putExtra(UTRConstant.RETURN_TO_INITIAL_SCREEN_INTENT_FLAG, true);
        startActivity(initialScreenIntent);
    }

    /**
     * setup the recycler view and its adapter.
     */
    private void setupRecyclerView() {
        // Must run before onResume, because registerEvents subscribes to this adapter's
        // ItemSelected event.
        mRecyclerAdapter = new SoftAPInfoRecyclerAdapter(this);
        mSoftAPListRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSoftAPListRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mSoftAPListRecyclerView.setAdapter(mRecyclerAdapter);
    }

    /**
     * Has the signature android:onClick needs. The button stays disabled and the spinner visible
     * until a scan list event arrives, so a scan that reports nothing leaves them that way.
     */
    public void onClickRetry(View view) {
        UTREngine.scanNetworks();
        retryButton.setEnabled(false);
        retryCircularProgressBar.setVisibility(View.VISIBLE);
    }

    public void onSeeTutorialClick(View view) {
        // Opens the tutorial screen on top of this one; the listeners are removed in onPause while
        // it is shown.
        Intent tutorialIntent = new Intent(SendActivity.this, TutorialActivity.class);
        startActivity(tutorialIntent);
    }
}
