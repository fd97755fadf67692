/*
 * Shows a running Wi-Fi transfer for either the sending or the receiving peer, and lets the sender
 * add files and either side cancel. It talks to the transfer module only through EventBus: it
 * posts Call* requests and gets the answers through its onEvent overloads, plus two listener
 * objects for loss of the soft AP and for airplane mode. mTransferState, updated from
 * TransferStateEvent, decides how back press, the menu key, the cancel confirmation, the error
 * dialog and onDestroy behave. Error, disconnect, completion and back-press paths tear down
 * through terminateConnection, and completion, back press and onDestroy also drop every
 * subscription through unregisterEvents.
 */
package com.samsung.wifitransfer.userinterface.activities;

import android.app.NotificationManager;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.samsung.wifitransfer.R;
import com.samsung.wifitransfer.UTREngine;
import com.samsung.wifitransfer.transfermodule.DataTransferState;
import com.samsung.wifitransfer.transfermodule.TransferOperation;
import com.samsung.wifitransfer.transfermodule.model.ProgressInfo;
import com.samsung.wifitransfer.userinterface.components.TransferProgressListView;
import com.samsung.wifitransfer.userinterface.listeners.UTRBroadcastListener;
import com.samsung.wifitransfer.utils.IEventListener;
import com.samsung.wifitransfer.utils.PeerType;
import com.samsung.wifitransfer.utils.StringUtils;
import com.samsung.wifitransfer.utils.UTRConstant;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class TransferActivity extends AppCompatActivity {

    /**
     * Kept in a field so unregisterEvents can remove the same instance that registerEvents added.
     */
    private IEventListener<Void> mSoftAPEventDisconnectedListener;
    private IEventListener<Void> mAirPlaneModeListener;
    private FloatingActionButton mAddFilesButton;
    private TransferProgressListView mTransferProgressListView;
    private AlertDialog mDialog;
    /**
     * Written from event threads and read by UI handlers; only TRANSPORTING counts as an active
     * transfer.
     */
    private DataTransferState mTransferState;
    private MenuItem mMenuCancelAll;
    /**
     * Remembers a hide request so a menu created later by onCreateOptionsMenu starts hidden.
     */
    private boolean mIsMenuHidden = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer);

        setupToolbar();
        // Starts as TRANSPORTING so back press and the disconnect listener treat the transfer as
        // live until a TransferStateEvent says otherwise.
        mTransferState = DataTransferState.TRANSPORTING;
        // Registration must come before setupProgressListView, whose request is answered by a
        // GetFileInfoListEvent that only a registered subscriber receives.
        registerEvents();
        setupAddFilesFloatingButton();
        setupTransferInfoText();
        setupProgressListView();
        // A short transfer can get ahead of this screen: the state and count it posted before
        // the screen registered are kept as sticky events, and so is its end (taken in onResume).
        TransferOperation.TransferStateEvent state = EventBus.getDefault().getStickyEvent(TransferOperation.TransferStateEvent.class);
        if (state != null)
            onEvent(state);
        TransferOperation.ProgressCompletedEvent completed = EventBus.getDefault().getStickyEvent(TransferOperation.ProgressCompletedEvent.class);
        if (completed != null)
            onEvent(completed);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks for the current file and progress lists, answered by a FileListChangeEvent that
        // adds them to the list view.
        EventBus.getDefault().post(new TransferOperation.CallFileListChangeEvent());
        // The end comes after the rows' states, as it would on a screen open from the start.
        TransferOperation.TransferCompletedEvent ended = EventBus.getDefault().getStickyEvent(TransferOperation.TransferCompletedEvent.class);
        if (ended != null)
            onEvent(ended);
    }

    @Override
    public void onBackPressed() {
        // During a transfer the user must confirm the cancel; otherwise the screen tears down and
        // returns to the initial screen.
        if (mTransferState == DataTransferState.TRANSPORTING) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    createDialogBackPressed();
                }
            });
        } else {
            terminateConnection();
            // Unsubscribed before leaving so no further transfer events reach this finishing
            // screen.
            unregisterEvents();
            goToInitialScreen();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterEvents();
        cancelProgressNotification();

        // Only a transfer still running when the screen dies needs its progress bar notification
        // cleared and its connection stopped.
        if (mTransferState == DataTransferState.TRANSPORTING) {
            EventBus.getDefault().post(new TransferOperation.CallCancelNotificationProgressBar());
            terminateConnection();
        }
    }

    private void registerEvents() {
        EventBus.getDefault().register(this);

        mSoftAPEventDisconnectedListener = new IEventListener<Void>() {
            @Override
            public void onEvent(Void pParam) {
                // Airplane mode is excluded because onAirPlaneModeChanged already reports that
                // case; setting CANCELED afterwards stops a second disconnect from repeating the
                // teardown.
                if (mTransferState == DataTransferState.TRANSPORTING && !UTREngine.isAirplaneModeOn()) {
                    mTransferProgressListView.cancelAllItems();
                    terminateConnection();
                    mTransferState = DataTransferState.CANCELED;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            createDialogError(getString(R.string.transfer_error), StringUtils.doReplacement(getString(R.string.transferStatusFailed), UTREngine.getSoftAPName()));
                        }
                    });
                }
            }
        };
        mAirPlaneModeListener = onAirPlaneModeChanged();
        UTREngine.SoftAPEventDisconnected().addEventListener(mSoftAPEventDisconnectedListener);
        UTRBroadcastListener.getInstance().getEventAirPlane().addEventListener(mAirPlaneModeListener);
    }

    /**
     * EventBus runs onEvent on the posting thread, so the update is moved to the UI thread; the
     * null check covers progress that arrives before GetFileInfoListEvent has created the list
     * view.
     */
    public void onEvent(final TransferOperation.ProgressChangedEvent pEvent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mTransferProgressListView != null) {
                    ProgressInfo info = pEvent.getInfo();
                    mTransferProgressListView.increaseProgress(info.getFileIndex(), info.getValue());
                }
            }
        });
    }

    private void setupAddFilesFloatingButton() {
        mAddFilesButton = (FloatingActionButton) findViewById(R.id.add_files_fab);

        // Only the sender can add files, so the button is hidden on the receiving side.
        if(UTREngine.getType() == PeerType.RECEIVE)
            mAddFilesButton.setVisibility(View.GONE);
        else
            mAddFilesButton.setVisibility(View.VISIBLE);
    }

    private void setupToolbar() {
        Toolbar transferToolbar = (Toolbar) findViewById(R.id.transfer_toolbar);
        setSupportActionBar(transferToolbar);
        // The up arrow is handled by onOptionsItemSelected, which sends every item except
        // cancel-all to onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void setupTransferInfoText() {
        TextView transferInfo = (TextView) findViewById(R.id.transfer_device_text);

        // The sender names the soft AP it joined; the receiver names the sender from the
        // "senderDeviceName" extra given with the start intent.
        if (UTREngine.getType() == PeerType.SEND) {
            String receiverDeviceName = UTREngine.getSoftAPName();
            transferInfo.setText(StringUtils.doReplacement(getString(R.string.transfer_send_info_text), receiverDeviceName));
        } else {
            String senderDeviceName = getIntent().getStringExtra("senderDeviceName");
            transferInfo.setText(StringUtils.doReplacement(getString(R.string.transfer_receive_info_text), senderDeviceName));
        }
    }

    /**
     * Marks the row at the reported file index as finished; guarded like the progress handler
     * because it can run from the sticky replay in onCreate.
     */
    public void onEvent(final TransferOperation.ProgressCompletedEvent pEvent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mTransferProgressListView != null) {
                    ProgressInfo info = pEvent.getInfo();
                    mTransferProgressListView.completeProgress(info.getFileIndex());
                }
            }
        });
    }

    public void onEvent(TransferOperation.TransferCompletedEvent pEvent) {
        // The end is taken once.
        EventBus.getDefault().removeStickyEvent(pEvent);
        // Replaces the live info text with the report text for the same peer, then drops
        // subscriptions and stops the connection, so no later event can update this screen.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView transferInfo = (TextView) findViewById(R.id.transfer_device_text);

                if (UTREngine.getType() == PeerType.SEND) {
                    String receiverDeviceName = UTREngine.getSoftAPName();
                    transferInfo.setText(StringUtils.doReplacement(getString(R.string.transfer_report_send_info_text), receiverDeviceName));
                } else {
                    String senderDeviceName = getIntent().getStringExtra("senderDeviceName");

                    transferInfo.setText(StringUtils.doReplacement(getString(R.string.transfer_report_receive_info_text), senderDeviceName));
                }

                unregisterEvents();

                terminateConnection();
            }
        });

    }

    /**
     * Cancel-all removes the add button and menu; the receiver also shuts down the soft AP it
     * hosts.
     */
    public void onEvent(TransferOperation.CancelAllEvent pEvent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAddFilesButton.setVisibility(View.GONE);
                hideMenuItems();

                if (UTREngine.getType() == PeerType.RECEIVE) {
                    UTREngine.stopSoftAP();
                }
            }
        });
    }

    /**
     * A changed list is answered by asking again for the full file info list, which rebuilds the
     * list view through the GetFileInfoListEvent handler.
     */
    public void onEvent(TransferOperation.FileListUpdatedEvent pEvent){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new TransferOperation.CallGetFileInfoList());
            }
        });
    }

    public void onEvent(TransferOperation.ErrorEvent pEvent){
        // Picked the same way as the info text: the soft AP name for a sender, the intent extra
        // for a receiver.
        String deviceName;

        if (UTREngine.getType() == PeerType.SEND) {
            deviceName = UTREngine.getSoftAPName();
        } else {
            deviceName = getIntent().getStringExtra("senderDeviceName");
        }

        // Disk full and disk almost full only warn and leave the connection up. Every other code
        // ends the connection unless airplane mode is on, since the airplane listener already
        // handles that case.
        switch (pEvent.getValue()) {
            // disk full
            case UTRConstant.ERROR_DISK_FULL:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        createDialogError(getString(R.string.error_msg), getString(R.string.fullDiskError));
                    }
                });

                break;
            // disk almost full
            case UTRConstant.ERROR_ALERT_DISK_FULL:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        createDialogError(getString(R.string.error_msg), getString(R.string.fullDiskAlert));
                    }
                });

                break;
            default:
                if (!UTREngine.isAirplaneModeOn()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            createDialogError(getString(R.string.transfer_error), StringUtils.doReplacement(getString(R.string.transferStatusFailed), deviceName));
                        }
                    });

                    // Runs on the posting thread while the dialog is queued for the UI thread.
                    terminateConnection();
                }
        }
    }

    public void onEvent(TransferOperation.TransferStateEvent pEvent) {
        // No UI work, so the state is written directly on the posting thread.
        mTransferState = pEvent.getState();
    }

    /**
     * Each list reply sets up the list view again with the transfer_resume text and the full list;
     * this is where mTransferProgressListView is first assigned.
     */
    public void onEvent(final TransferOperation.GetFileInfoListEvent pEvent) {
        mTransferProgressListView = (TransferProgressListView) findViewById(R.id.transfer_progress_list);
        TextView transferResume = (TextView) findViewById(R.id.transfer_resume);
        mTransferProgressListView.setupRecyclerView(transferResume);
        mTransferProgressListView.setFileInfoList(pEvent.getList());
    }

    public void onEvent(final TransferOperation.FileListChangeEvent pEvent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Appends the files together with their progress entries.
                mTransferProgressListView.addFiles(pEvent.getFileList(), pEvent.getProgressList());
            }
        });
    }

    private IEventListener<Void> onAirPlaneModeChanged() {
        return new IEventListener<Void>() {
            @Override
            public void onEvent(Void pParam) {
                // The listener fires on any airplane mode change but acts only when it has been
                // turned on; it marks the transfer CANCELED so the error dialog's OK hides the
                // controls.
                if(UTREngine.isAirplaneModeOn()) {
                    mTransferProgressListView.cancelAllItems();
                    hideComponents();
                    mTransferState = DataTransferState.CANCELED;
                    EventBus.getDefault().post(new TransferOperation.CallCancelNotificationProgressBar());
                    createDialogError(getString(R.string.transfer_error), getString(R.string.message_airplanemode));
                }
            }
        };
    }

    /**
     * Each call builds a new dialog and overwrites mDialog, which the button listeners then
     * dismiss; it is not cancelable, so only the OK button closes it.
     */
    private void createDialogError(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setPositiveButton(android.R.string.yes,onAcceptError());
        builder.setCancelable(false);
        mDialog = builder.create();
        mDialog.setMessage(msg);

        if(!mDialog.isShowing())
            mDialog.show();
    }

    /**
     * Yes goes to onAcceptCancelAll; No has no listener and only closes the dialog.
     */
    public void createDialogBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.cancel_all_text);
        builder.setPositiveButton(R.string.yes_btn_cancel,onAcceptCancelAll());
        builder.setNegativeButton(R.string.no_btn_cancel, null);
        builder.setCancelable(false);
        mDialog = builder.create();
        mDialog.setMessage(getString(R.string.cancel_transfer_text));

        if(!mDialog.isShowing())
            mDialog.show();
    }

    private DialogInterface.OnClickListener onAcceptCancelAll() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mDialog != null && mDialog.isShowing())
                    mDialog.dismiss();

                // The state is checked again at click time because the transfer may have ended
                // while the dialog was open.
                if (mTransferState == DataTransferState.TRANSPORTING) {

                    EventBus.getDefault().post(new TransferOperation.CallCancelAll());
                }
            }
        };
    }

    private DialogInterface.OnClickListener onAcceptError() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (mDialog != null && mDialog.isShowing())
                    mDialog.dismiss();

                // Disk warnings leave the state TRANSPORTING, so the controls stay visible after
                // OK; a canceled or ended transfer hides them.
                if(mTransferState != DataTransferState.TRANSPORTING) {
                    hideComponents();
                }
            }
        };
    }

    private void setupProgressListView() {
        // The list view itself is built when the answering GetFileInfoListEvent arrives.
        EventBus.getDefault().post(new TransferOperation.CallGetFileInfoList());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_transfer, menu);

        mMenuCancelAll = menu.findItem(R.id.action_cancel_all);
        // Applies a hide that happened before the menu existed.
        mMenuCancelAll.setVisible(!mIsMenuHidden);
        return true;
    }

    public void hideMenuItems() {
        // A small transfer can end before the options menu is made; it is then made hidden.
        mIsMenuHidden = true;
        if (mMenuCancelAll != null) {
            mMenuCancelAll.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_cancel_all) {
            // Posted without confirmation, unlike back press during a transfer.
            EventBus.getDefault().post(new TransferOperation.CallCancelAll());
            hideMenuItems();
            return true;
        }else{
            // Any other item, including the up arrow, acts like back press and then also falls
            // through to the default handling below.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Swallowing the menu key once the transfer is not running keeps the options menu from
            // opening.
            if (mTransferState != DataTransferState.TRANSPORTING)
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void terminateConnection() {

        // Order: hide the controls on the UI thread, stop the role's transfer side, then reset the
        // Wi-Fi configuration.
        hideComponents();
        stopTransfer();
        UTREngine.resetWifiConfiguration();
    }

    private void hideComponents(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAddFilesButton.setVisibility(View.GONE);
                hideMenuItems();
            }
        });
    }

    /**
     * Reached from completion, back press and onDestroy, so it can run more than once on one
     * screen.
     */
    private void unregisterEvents() {
        EventBus.getDefault().unregister(this);

        UTRBroadcastListener.getInstance().getEventAirPlane().removeEventListener(mAirPlaneModeListener);
        UTREngine.SoftAPEventDisconnected().removeEventListener(mSoftAPEventDisconnectedListener);
    }

    public void goToInitialScreen() {
        UTREngine.forgetNetwork();

        // Posts CallStopSender on either peer type, then returns to the initial screen, clearing
        // the screens above it and flagging the return in an extra.
        EventBus.getDefault().post(new TransferOperation.CallStopSender());
        Intent initialScreenIntent = new Intent(this, InitialScreenActivity.class);
        initialScreenIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        initialScreenIntent.putExtra(UTRConstant.RETURN_TO_INITIAL_SCREEN_INTENT_FLAG,true);

        startActivity(initialScreenIntent);
    }

    public void stopTransfer(){

        // The receiver hosts the soft AP, so it shuts the AP down; the sender only disconnects
        // from it.
        if (UTREngine.getType() == PeerType.RECEIVE) {
            UTREngine.stopSoftAP();
            EventBus.getDefault().post(new TransferOperation.CallStopReceiver());
        }else {
            UTREngine.disconnect();
            EventBus.getDefault().post(new TransferOperation.CallStopSender());
        }
    }

    public void onAddFilesClick(View view) {
        openFilePicker();
    }

    private void openFilePicker() {
        // The system document picker, limited to local files of any type with multiple selection
        // allowed.
        Intent filePickerIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        filePickerIntent.setType("*/*");
        filePickerIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        filePickerIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

        // The request code is matched in onActivityResult.
        startActivityForResult(filePickerIntent, UTRConstant.UTR_REQUEST_CODE);

        UTREngine.saveProcessID();
    }

    @Override
    public void onActivityResult(int pRequestCode, int pResultCode, Intent pickedFilesInfo){
        // UTR_REQUEST_CODE is the file picker request
        if(pRequestCode == UTRConstant.UTR_REQUEST_CODE) {
            // Airplane mode ends the session, a lost connection shows an error, and a canceled
            // picker returns null data and does nothing.
            if (UTREngine.isAirplaneModeOn()) {
                goToInitialScreen();
            }else if (isConnected()) {
                if (pickedFilesInfo != null) {
                    // A single pick comes back as getData; several come back as ClipData with
                    // getData null.
                    if (pickedFilesInfo.getData() != null) {
                        handleSingleFile(pickedFilesInfo.getData());
                    } else {
                        handleMultipleFiles(pickedFilesInfo.getClipData());
                    }
                }
            } else {
                createDialogError(getString(R.string.transfer_error), getString(R.string.connection_lost));
            }
        }

        UTREngine.saveProcessID();
    }

    private void handleSingleFile(Uri pickedFileInfo) {

        // Wrapped in a list so both pick paths send the same CallSendAddFilesMessage.
        ArrayList<Uri> pathList = new ArrayList<Uri>();
        pathList.add(pickedFileInfo);

        getSupportActionBar().setTitle(R.string.app_name);
        EventBus.getDefault().post(new TransferOperation.CallSendAddFilesMessage(parseFilePickerPaths(pathList)));
    }

    private void handleMultipleFiles(ClipData pickedFilesClipData) {

        ArrayList<Uri> pathList = new ArrayList<Uri>();

        // Collects each picked item's Uri in order, e.g. three picks give a list of three Uris.
        for(int position = 0; position < pickedFilesClipData.getItemCount(); position++){
            ClipData.Item path = pickedFilesClipData.getItemAt(position);
            pathList.add(path.getUri());
        }

        getSupportActionBar().setTitle(R.string.app_name);
        EventBus.getDefault().post(new TransferOperation.CallSendAddFilesMessage(parseFilePickerPaths(pathList)));
    }

    private ArrayList<String> parseFilePickerPaths(ArrayList<Uri> pathList){

        ArrayList<String> parsedPathList = new ArrayList<String>();

        // Keeps the input order: entry i of the result is the path of Uri i.
        for(int i = 0; i < pathList.size(); i++) {
            parsedPathList.add(StringUtils.getPath(this, pathList.get(i)));
        }

        return parsedPathList;
    }

    // Connected only when on a Wi-Fi network whose name carries the app prefix
    private boolean isConnected() {
        boolean result = false;

        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (networkInfo != null && networkInfo.isConnected()) {

            String ssid = networkInfo.getExtraInfo();

            // contains rather than equals or startsWith also matches when the SSID comes back
            // wrapped in quotes.
            if (ssid != null && ssid.contains("UTR_")) {
                result = true;
            }
        }

        return result;
    }

    private void cancelProgressNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the progress notification shown under PROGRESS_NOTIFICATION_ID.
        notificationManager.cancel(UTRConstant.PROGRESS_NOTIFICATION_ID);
    }


}
