package com.samsung.wifitransfer.userinterface.activities;

import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.samsung.wifitransfer.R;
import com.samsung.wifitransfer.UTREngine;
import com.samsung.wifitransfer.transfermodule.TransferOperation;
import com.samsung.wifitransfer.userinterface.listeners.UTRBroadcastListener;
import com.samsung.wifitransfer.utils.IEventListener;
import com.samsung.wifitransfer.utils.StringUtils;
import com.samsung.wifitransfer.utils.UTRConstant;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Select Files activity. Lets the user pick the files to be sent
 */
public class SelectFilesActivity extends ActionBarActivity {

    /**
     * Pick File request code.
     */
    private static final int PICK_FILE_REQUEST_CODE = 42;

    /**
     * Listen for Airplane Mode Changes
     */
    private IEventListener<Void> mAirPlaneModeListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**
         * Set this activity layout
         */
        setContentView(R.layout.activity_select_files);

        /**
         * Setup and set toolbar
         */
        setupToolbar();

        /**
         * Opens file picker; a screen recreated while it is shown gets its result instead
         */
        if (savedInstanceState == null) {
            openFilePicker();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        /**
         * Creates Info Text
         */
        TextView selectFilesInfo = (TextView) findViewById(R.id.select_files_info_text);
        // The view is looked up on every resume so the receiver name shows the current soft AP
        // name.
        if (selectFilesInfo != null) {
            String receiverName = UTREngine.getSoftAPName();
            selectFilesInfo.setText(StringUtils.doReplacement(getString(R.string.transferSendingFiles),receiverName));
        }

        /**
         * Register Broadcast and Events Listeners
         */
        registerEvents();
    }

    @Override
    protected void onPause() {
        super.onPause();

        /**
         * Unregister Broadcast and Events Listeners
         */
        unregisterEvents();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_select_files, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        /**
         * Send posts an event to finish the connection
         */
        EventBus.getDefault().post(new TransferOperation.CallSendDisconnectMessage());
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        /**
         * Send posts an event to finish the connection
         */
        EventBus.getDefault().post(new TransferOperation.CallSendDisconnectMessage());
    }

    /**
     * Setup and set this activity toolbar
     */
    private void setupToolbar() {
        Toolbar selectFilesToolbar = (Toolbar) findViewById(R.id.select_files_toolbar);
        setSupportActionBar(selectFilesToolbar);
        // Assumes the layout holds the toolbar; without it getSupportActionBar() returns null
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Opens file picker
     */
    private void openFilePicker() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        startActivityForResult(intent, PICK_FILE_REQUEST_CODE);

        // Saved right after launching the picker, since the picker runs in another app while this
        // one sits in the background.
        UTREngine.saveProcessID();
    }

    private void createAlertDialogError(final String msg) {
        // Posted to the UI thread because this is also reached from the EventBus error handler,
        // which may run off the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(SelectFilesActivity.this);
                builder.setTitle(R.string.error_msg);
                builder.setPositiveButton(android.R.string.yes, onAcceptRequest());
                AlertDialog errorDialog = builder.create();
                // Not cancelable, so the only way out is the button, which always leads back to
                // the initial screen.
                errorDialog.setCancelable(false);
                errorDialog.setMessage(msg);
                errorDialog.show();
            }
        });
    }

    /**
     * Creates the listener for the error dialog button
     * @return Listener that dismisses the dialog and goes back to the initial screen
     */
    private DialogInterface.OnClickListener onAcceptRequest() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                goToInitialScreen();
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent pickedFilesInfo) {
        if (requestCode == PICK_FILE_REQUEST_CODE) {
            // Airplane mode is checked before the connection state, so a result arriving after
            // airplane mode was switched on always returns to the initial screen and never shows
            // the connection-lost dialog.
            if (UTREngine.isAirplaneModeOn()) {
                /**
                 * Go back to initial screen
                 */
                    goToInitialScreen();
            } else {
                if (UTREngine.isConnected()) {
                // A null result Intent (picker cancelled) posts nothing and starts no transfer;
                // the activity simply stays on screen.
                if (pickedFilesInfo != null) {
                    // A single pick arrives in getData(); with EXTRA_ALLOW_MULTIPLE a multi-pick
                    // arrives only in getClipData() with getData() null, so the else branch
                    // assumes ClipData is present.
                    if (pickedFilesInfo.getData() != null) {
                        handleSingleFile(pickedFilesInfo.getData());
                    } else {
                        handleMultipleFiles(pickedFilesInfo.getClipData());
                    }
                }
            }
            else{
                createAlertDialogError(getString(R.string.connection_lost));
            }
        }
        }
        // Called on every result, including other request codes and cancelled picks, matching the
        // call made when the picker was opened.
        UTREngine.saveProcessID();
    }

    /**
     * Go back to Initial Screen Activity
     */
    private void goToInitialScreen () {
        // The network is forgotten and the sender stopped before the initial screen starts, so it
        // opens with no link left over from this session.
        UTREngine.forgetNetwork();
        EventBus.getDefault().post(new TransferOperation.CallStopSender());

        Intent intent = new Intent(SelectFilesActivity.this, InitialScreenActivity.class);
        // CLEAR_TOP finishes this activity and any others above an existing InitialScreenActivity
        // instead of stacking a new copy on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(UTRConstant.RETURN_TO_INITIAL_SCREEN_INTENT_FLAG, true);
        startActivity(intent);
    }

    /**
     * Parses the picked file information obtained from the picker to a valid one
     * and send the corresponding events to the TransferOperation
     * @param pickedFileInfo Picked file information, the Uri of the file
     */
    private void handleSingleFile(Uri pickedFileInfo) {
        /**
         * Create a ArrayList to store the path
         */
        ArrayList<Uri> pathList = new ArrayList<>();
        /**
         * Add to that list
         */
        pathList.add(pickedFileInfo);

        /**
         * Post parsed files to the TransferOperation
         */
        EventBus.getDefault().post(new TransferOperation.CallSetFilePathList(parseFilePickerPaths(pathList)));

        /**
         * Start the transfer
         */
        startTransfer();
    }

    /**
     * Parses the picked files information obtained from the picker to a valid one
     * and send the corresponding events to the TransferOperation
     * @param pickedFilesClipData Picked files information, the Uris of the files
     */
    private void handleMultipleFiles(ClipData pickedFilesClipData) {
        /**
         * Create a ArrayList to store the multiple paths
         */
        ArrayList<Uri> pathList = new ArrayList<>();

        /**
         * Iterates over the picked files paths and adds to the list
         */
        for (int i = 0; i < pickedFilesClipData.getItemCount(); i++) {
            ClipData.Item path = pickedFilesClipData.getItemAt(i);
            pathList.add(path.getUri());
        }

        /**
         * Post parsed files to the TransferOperation
         */
        EventBus.getDefault().post(new TransferOperation.CallSetFilePathList(parseFilePickerPaths(pathList)));

        /**
         * Start the transfer
         */
        startTransfer();
    }

    /**
     * Starts transfer activity
     */
    private void startTransfer () {
        /**
         * Launches transfer activity
         */
        Intent intent = new Intent(SelectFilesActivity.this, TransferActivity.class);
        // The transfer screen is started before the send-files event is posted, so it is already
        // launching when the transfer begins.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        /**
         * Sends files for TransferOperation
         */
        sendFiles();
    }

    /**
     * Parses picked files paths and return an arraylist containing this path
     * @param pathList Picked files paths
     * @return List containing parsed paths
     */
    private ArrayList<String> parseFilePickerPaths(ArrayList<Uri> pathList) {
        /**
         * List of parsed paths
         */
        ArrayList<String> parsedPathList = new ArrayList<>();

        /**
         * Iterate over existing paths and parse it, adding to the result list
         */
        for (int i = 0; i < pathList.size(); i++) {
            // Each Uri is turned into a path string in the same order as picked; the list size
            // always equals the input size, and entries are whatever getPath returns.
            parsedPathList.add(StringUtils.getPath(this, pathList.get(i)));
        }

        return parsedPathList;
    }

    /**
     * Sends files using TransferOperation
     */
    private void sendFiles() {
        /**
         * Posts a "call send files" to the TransferOperation
         */
        EventBus.getDefault().post(new TransferOperation.CallSendFiles());
    }

    /**
     * Called when Add More Files button is clicked
     */
    public void onAddFilesClick(View v) {
        /**
         * Opens the file picker once more and let the user add more files to be sent
         */
        if (UTREngine.isConnected()){
            openFilePicker();
        }
        else{
            createAlertDialogError(getString(R.string.connection_lost));
        }
    }

    /**
     * Registers Air Plane Mode Listener and EventBus
     */
    private void registerEvents() {
        /**
         * Enables event to monitor if the air plane mode is turned on
         */
        mAirPlaneModeListener = new IEventListener<Void>() {
            @Override
            public void onEvent(Void pParam) {
                // The broadcast fires on every airplane-mode change; only switching it on leaves
                // this screen.
                if (UTREngine.isAirplaneModeOn()) {
                    goToInitialScreen();
                }
            }
        };

        // Registered in onResume and removed in onPause, so airplane-mode changes and bus events
        // are only handled while visible; a new listener object is made on each resume, and the
        // same object is removed.
        UTRBroadcastListener.getInstance().getEventAirPlane().addEventListener(mAirPlaneModeListener);

        /**
         * Register this class to the Event Bus
         */
        EventBus.getDefault().register(this);
    }

    /**
     * Unregisters Air Plane Mode Listener and EventBus
     */
    private void unregisterEvents() {
        /**
         * Cleans up broadcast Listener
         */
        UTRBroadcastListener.getInstance().getEventAirPlane().removeEventListener(mAirPlaneModeListener);

        /**
         * Unregister this Class to the Event Bus
         */
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called when the TransferOperation posts "disconnect completed" event
     *
     * @param pEvent Disconnect completed event
     */
    public void onEvent(TransferOperation.DisconnectCompletedEvent pEvent) {
    }

    /**
     * Called when the TransferOperation posts "error" event
     *
     * @param pEvent Error event
     */
    public void onEvent(TransferOperation.ErrorEvent pEvent) {
        // With airplane mode on, the airplane listener already returns to the initial screen, so
        // the error dialog is skipped to avoid acting twice.
        if (!UTREngine.isAirplaneModeOn()) {
            // Disconnects before the dialog shows; pressing its button then forgets the network
            // and stops the sender as well.
            UTREngine.disconnect();
            /**
             * Show a dialog telling user about the error and return to the initial screen
             */

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  createAlertDialogError(getString(R.string.connection_lost));
                }
            });

        }
    }
}
