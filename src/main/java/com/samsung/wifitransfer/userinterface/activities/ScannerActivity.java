/*
 * Runs a scanner screen that reads a PIN and SSID from a scan result, looks for that soft access
 * point in a Wi-Fi scan list, connects to it, and then opens the file bucket or transfer screen.
 * ScanResultHandler parses each result, marks the state CONNECTING, restarts the connection timer
 * and starts a Wi-Fi scan. softApListListener then matches the list and rescans up to four times.
 * Connection, disconnection, rejection, timeout and error outcomes arrive through DeviceDefaults
 * and AppComponents listeners and the onEvent methods, which update the shared connectionState and
 * show dialogs. Listeners are added in onResume and removed in onPause only while the camera
 * permission is held.
 */
package com.samsung.wifitransfer.userinterface.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import b.a.a.a.g;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.a.b.p;
import com.samsung.utr.universaltransfer.R;
import com.samsung.wifitransfer.DeviceDefaults;
import com.samsung.wifitransfer.model.SoftApInfo;
import com.samsung.wifitransfer.events.TransferEvents;
import com.samsung.wifitransfer.util.AirplaneModeUtils;
import com.samsung.wifitransfer.util.ConnectTimer;
import com.samsung.wifitransfer.util.ConnectionState;
import com.samsung.wifitransfer.util.EventListener;
import com.samsung.wifitransfer.util.FileSizeFormatter;
import com.samsung.wifitransfer.util.Logger;
import com.samsung.wifitransfer.userinterface.components.AppComponents;
import com.samsung.wifitransfer.userinterface.permissions.PermissionChecker;
import com.samsung.wifitransfer.userinterface.filepicker.FilePickerManager;

import java.util.List;

public class ScannerActivity extends BaseActivity2 {
  private static final String TAG = ScannerActivity.class.getSimpleName();

  /**
   * Filled by ButterKnife.bind in initViews and cleared by the generated binder's unbind; the
   * fields are protected so that binder can assign them directly.
   */
  @Bind(R.id.scanner_view_container) protected RelativeLayout container;
  @Bind(R.id.toolbar) protected Toolbar mToolbar;
  @Bind(R.id.loading_container) protected LinearLayout loadingContainer;
  private b.a.a.b.a_2 scannerView;
  /**
   * Holds the most recently built error or rejection dialog; resumeOrRetryScan and the disconnect
   * listener check whether it is showing before they act.
   */
  private android.support.v7.a.c errorDialog;
  /**
   * Set from the Wi-Fi list entry whose SSID matches the scan; read later for connect, for the
   * device name in error code 9, and for the remote device id.
   */
  private SoftApInfo matchedNetwork = null;
  private ScanResultHandler resultHandler;
  /**
   * Set in setupScannerView when the state is CONNECTING or CONNECTED, and cleared only by the
   * dialog buttons' fallback branch.
   */
  private boolean connectionInProgress;
  /**
   * Set true by resumeOrRetryScan when no error dialog is showing and false at the start of
   * onConfigurationChanged; it chooses which branch the dialog buttons take.
   */
  private boolean shouldRetryScan;
  private ConnectTimer connectionTimer;
  private int connectionAttempts;
  private EventListener<List<SoftApInfo>> softApListListener;
  /**
   * Still null until onCreate sets IDLE after initViews, then moved through CONNECTING, CONNECTED,
   * REJECTED and TIMEOUT by the callbacks below.
   */
  private ConnectionState connectionState;
  private android.support.v7.a.c airplaneModeDialog;
  private FilePickerManager filePickerManager;
  private EventListener<Void> airplaneModeListener = null;
  private EventListener<String> softApConnectedListener = null;
  private EventListener<Void> softApDisconnectedListener = null;
  private EventListener<Void> connectionErrorListener = null;
  private EventListener<Void> invalidIpListener = null;

  public ScannerActivity() {
    filePickerManager = FilePickerManager.getInstance();
  }

  @Override
  protected void onExitRequested() {
    handleExit();
  }

  private ConnectTimer createConnectionTimer() {
    return new ConnectTimer(20000, 1000) {
      @Override
      public void onTimeout() {
        // Only a still-CONNECTING attempt in a live activity times out, so a timeout that fires
        // after connection or rejection is ignored; TIMEOUT then stops a later permission denial
        // from becoming REJECTED.
        boolean contextIsActive = !isDestroyed() && !isFinishing();
        boolean connecting = connectionState == ConnectionState.CONNECTING;

        if (contextIsActive && connecting) {
          connectionState = ConnectionState.TIMEOUT;
          showErrorDialog(getString(R.string.dialog_connect_to_softap_fail));
        }
      }
    };
  }

  private void registerListeners() {
    registerEventListeners();
    registerEventBus();
  }

  private void unregisterListeners() {
    unregisterEventListeners();
    unregisterEventBus();
  }

  private void initScanner() {
    setupScannerView();
    setScannerResultHandler();
  }

  private void setupScannerView() {
    getWindow().setFormat(PixelFormat.TRANSLUCENT);

    // The anonymous subclass returns a ScannerViewfinder from its a(Context) override, so the
    // custom frame drawing below is what the scanner view shows.
    scannerView = new b.a.a.b.a_2(this) {
      @Override protected g a(Context context) {
        return new ScannerViewfinder(context);
      }
    };

    // During onCreate, initViews runs before connectionState is set to IDLE, so the state is still
    // null here, connectionInProgress is false and the loading panel is hidden.
    connectionInProgress = connectionState == ConnectionState.CONNECTING 
        || connectionState == ConnectionState.CONNECTED;
    if (connectionInProgress) {
      setLoadingVisibility(View.VISIBLE);
      scannerView.b();
    } else {
      setLoadingVisibility(View.GONE);
    }

    // Each call adds a new scanner view to the container.
    container.addView(scannerView);
  }

  private void setScannerResultHandler() {
    // Created once and reused, so the pin and ssid parsed from the last scan survive a rebuild of
    // the scanner view.
    if (resultHandler == null) {
      resultHandler = new ScanResultHandler();
    }

    scannerView.setResultHandler(resultHandler);
  }

  private void restartConnectionTimer() {
    if (connectionTimer != null) {
      connectionTimer.start();
    }
  }

  private void registerEventListeners() {
    // Any failure while adding the listeners ends the activity.
    try {
      DeviceDefaults.getSoftApConnectedEvent().addListener(softApConnectedListener);
      DeviceDefaults.getSoftApDisconnectedEvent().addListener(softApDisconnectedListener);
      AppComponents.getInstance().getAirplaneModeEvent().addListener(airplaneModeListener);
      AppComponents.getInstance().getConnectionErrorEvent().addListener(connectionErrorListener);
      AppComponents.getInstance().getInvalidIpAddressEvent().addListener(invalidIpListener);
    } catch (Throwable t) {
      finish();
    }
  }

  private void createEventListeners() {
    softApListListener = new EventListener<List<SoftApInfo>>() {
      @Override
      public void onEvent(List<SoftApInfo> softAPInfoList) {
        // Removed before handling so each Wi-Fi scan is handled once; startSoftApConnection adds
        // it back for every rescan.
        DeviceDefaults.getSoftApListEvent().removeListener(softApListListener);
        handleSoftApList(softAPInfoList);
        Logger.log(TAG, "mSoftAPInfoListEventListener notified. Param: "
            + softAPInfoList);
      }

      public void handleSoftApList(List<SoftApInfo> softApList) {
        // Lists that arrive after the activity is finishing or destroyed are dropped.
        boolean contextIsActive = !isDestroyed() && !isFinishing();

        if (contextIsActive) {
          boolean matchFound = false;
          for (SoftApInfo softAPInfo : softApList) {
            // Compares against the SSID parsed from the latest scan; the first equal entry wins
            // and the loop stops.
            if (softAPInfo.getSsid().equals(resultHandler.getSsid())) {
              matchedNetwork = softAPInfo;
              matchFound = true;
              break;
            }
          }

          if (matchFound) {
            Logger.log(TAG,
                "Starting connection with network [%s]", resultHandler.getSsid());

            // matchedNetwork is assigned above before the connect call reads it, and the attempt
            // counter resets for the next scan.
            saveNetworkNameAndConnect(resultHandler.getPin());
            connectionAttempts = 0;
          } else {
            // The first scan starts with the counter at 0. Misses with the counter at 0, 1, 2 and
            // 3 each trigger a rescan, which raises it to 4, so the fifth miss resets it to 0 and
            // shows the failure dialog instead.
            if (connectionAttempts < 4) {
              Logger.log(TAG,
                  "Wifi network not found. Scanning again. Connection attempts: %d",
                  connectionAttempts);

              connectionAttempts++;
              resultHandler.startSoftApConnection();
            } else {
              Logger.log(TAG, "Exceeds connection attempts.");

              connectionAttempts = 0;
              showErrorDialog(getString(R.string.dialog_connect_to_softap_fail));
            }
          }
        }
      }
    };

    airplaneModeListener = new EventListener<Void>() {
      @Override
      public void onEvent(Void param) {
        Logger.log(TAG, "mAirPlaneModeListener notified. Param: " + param);

        // The dialog shows when airplane mode turns on and is dismissed when it turns off.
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
      public void onEvent(String param) {
        Logger.log(TAG, "mSoftAPEventConnectedListener notified. Param: "
            + param);

        // Cancels the timer before switching to CONNECTED, so the timeout cannot fire on a
        // finished attempt. The address is stored before the name, host and IP are read and passed
        // on in a SoftApConnectedEvent.
        cancelConnectionTimer();

        connectionState = ConnectionState.CONNECTED;

        DeviceDefaults.setConnectedAddress(param);

        final String friendlyClientName = DeviceDefaults.getFriendlyClientName();
        final String connectedHost = DeviceDefaults.getConnectedHost();
        final String ip = DeviceDefaults.getIpAddress();

        a.a.a.c
            .a()
            .d(
                new TransferEvents.SoftApConnectedEvent(connectedHost,
                    friendlyClientName, ip));
      }
    };

    softApDisconnectedListener = new EventListener<Void>() {
      @Override
      public void onEvent(Void param) {
        Logger.log(TAG, "mSoftAPEventDisconnectedListener notified. Param: "
            + param);

        DeviceDefaults.disconnect();
        a.a.a.c.a().d(new TransferEvents.SoftApDisconnectedEvent());

        // The rejection dialog appears only after a permission denial set REJECTED, and never on
        // top of an error dialog that is already showing.
        boolean shouldShowRejectedDialog = connectionState == ConnectionState.REJECTED 
            && (errorDialog == null || !errorDialog.isShowing());

        if (shouldShowRejectedDialog) {
          showRejectedDialog();
        }
      }
    };

    connectionErrorListener = new EventListener<Void>() {
      @Override
      public void onEvent(Void param) {
        // Only logs; the connection error event changes no state here.
        Logger.log(TAG, "mConnectionError notified. Param: " + param);
      }
    };

    invalidIpListener = new EventListener<Void>() {
      @Override
      public void onEvent(Void param) {
        Logger.log(TAG, "mInvalidIpAddress notified. Param: " + param);
        // Cancels the timer first so no timeout dialog can follow this error dialog.
        cancelConnectionTimer();
        showErrorDialog(getString(R.string.dialog_connect_to_softap_fail));
      }
    };
  }

  private void unregisterEventListeners() {
    try {
      DeviceDefaults.getSoftApConnectedEvent().removeListener(softApConnectedListener);
      DeviceDefaults.getSoftApDisconnectedEvent().removeListener(softApDisconnectedListener);
      // softApListListener is added only by startSoftApConnection, so it is removed here but
      // registerEventListeners does not add it back on resume.
      DeviceDefaults.getSoftApListEvent().removeListener(softApListListener);
      AppComponents.getInstance().getAirplaneModeEvent().removeListener(airplaneModeListener);
      AppComponents.getInstance().getConnectionErrorEvent().removeListener(connectionErrorListener);
      AppComponents.getInstance().getInvalidIpAddressEvent().removeListener(invalidIpListener);
    } catch (Throwable t) {
      finish();
    }
  }

  private void toggleContainerVisibility() {
    // The loading panel and the scanner container are shown one at a time: a visible loading panel
    // hides the container, and any other state shows it.
    if (loadingContainer.getVisibility() == View.VISIBLE) {
      container.setVisibility(View.GONE);
    } else {
      container.setVisibility(View.VISIBLE);
    }
  }

  @Override
  protected void initViews() {
    // Binding must come first, because the toolbar and the scanner setup both use the bound
    // fields.
    ButterKnife.bind(this);

    setSupportActionBar(mToolbar);

    initScanner();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_scanner_qr_code;
  }

  @Override
  public void onBackPressed() {
    handleExit();
  }

  @Override
  public void onConfigurationChanged(Configuration config) {
    // After a rotation with an error dialog open, shouldRetryScan stays false because
    // resumeOrRetryScan skips setting it, so the dialog button later takes its fallback branch.
    scannerView.b();
    super.onConfigurationChanged(config);
    shouldRetryScan = false;
    resumeOrRetryScan();
  }

  @Override
  protected void onCreate(Bundle savedInstance) {
    super.onCreate(savedInstance);

    setContentView(getLayoutId());

    // Listeners are created before initViews and before onResume registers them. The timer is
    // created after initViews, so the scanner setup runs without it.
    createEventListeners();
    initViews();

    connectionState = ConnectionState.IDLE;
    connectionTimer = createConnectionTimer();

    createAirplaneModeDialog();
  }

  public void onEvent(TransferEvents.ConnectionTimeoutEvent event) {
    // A connection timeout event both disconnects and closes this screen.
    finishActivity();
  }

  public void onEvent(TransferEvents.FindValidSessionEvent event) {
    Logger.log(TAG, "TransferOperation.FindValidSessionEvent. Event: "
        + event);

    // With no saved session the file bucket opens; otherwise the found session is passed on in a
    // SessionSelectedEvent.
    if (event.getSession() == null) {
      openFileBucket();
    } else {
      a.a.a.c.a().d(new TransferEvents.SessionSelectedEvent(event.getSession()));
    }
  }

  public void onEvent(TransferEvents.PermissionResponseEvent event) {
    Logger.log(TAG, "TransferOperation.PermissionResponseEvent. Event: "
        + event.isGranted());
    boolean permissionGranted = event.isGranted();
    scannerView.c();

    if (permissionGranted) {
      connectionState = ConnectionState.CONNECTED;
      a.a.a.c.a().d(
          new TransferEvents.ConnectedEvent());
    } else {
      // An attempt that already timed out keeps TIMEOUT, so the disconnect that follows does not
      // show the rejection dialog.
      if (connectionState != ConnectionState.TIMEOUT) {
        connectionState = ConnectionState.REJECTED;
      }
      DeviceDefaults.closeSession();
      a.a.a.c.a().d(new TransferEvents.SoftApDisconnectedEvent());
    }
  }

  public void onEvent(TransferEvents.SyncCompletedEvent event) {
    Logger.log(TAG, "TransferOperation.SyncCompletedEvent. Event: "
        + event);

    // Opens the transfer screen in resume mode and cancels the timer, but leaves this activity
    // running.
    final Intent intent = new Intent(this, TransferActivity.class);
    intent.putExtra("isResumeContext", true);
    cancelConnectionTimer();
    startActivity(intent);
  }

  public void onEventMainThread(TransferEvents.ErrorEvent event) {
    cancelConnectionTimer();

    // While airplane mode is on, error events are ignored apart from the timer cancel, leaving the
    // airplane dialog in charge.
    if (!AirplaneModeUtils.isAirplaneModeOn()) {

      Logger.log(TAG, "TransferOperation.ErrorEvent. Event: "
          + event);

      // Error code 8 keeps the session open; every other code, including unhandled ones, closes
      // it.
      if (event.getErrorCode() != 8)
        DeviceDefaults.closeSession();

      switch (event.getErrorCode()) {
        case 4:
          showErrorDialog(getString(R.string.error_msg_connect));
          break;

        case 8:
          showErrorDialog(getString(R.string.senderWithReceiverOldestVersion));
          break;

        case 9:
          // The message uses the device name of matchedNetwork, the entry matched in the last
          // Wi-Fi list.
          showErrorDialog(getString(R.string.sender_connect_receiver_in_use_error_msg,
              matchedNetwork.getDeviceName()));
          break;

        default:
          break;
      }
    }
  }

  @Override
  protected void onPause() {
    // The timer pauses on every pause. The scanner and listeners are touched only with the camera
    // permission, which mirrors the registration in onResume.
    connectionTimer.pause();

    if (PermissionChecker.hasPermissions(this)) {
      scannerView.b();
      unregisterListeners();
    }
    
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The timer resumes before the scan restarts; listeners are registered last, and only when the
    // camera permission is held.
    connectionTimer.resume();

    resumeOrRetryScan();

    if (PermissionChecker.hasPermissions(this)) {
      registerListeners();
    }
  }

  public void registerEventBus() {
    if (!a.a.a.c.a().b(this)) {
      a.a.a.c.a().a(this);
    }
  }

  public void unregisterEventBus() {
    a.a.a.c.a().c(this);
  }

  @Override
  public String[] getRequiredPermissions() {
    return new String[]{Manifest.permission.CAMERA};
  }

  @Override
  public void onPermissionDenied() {
    super.handlePermissionDenied();
  }

  @Override
  @TargetApi(Build.VERSION_CODES.M)
  public DialogInterface.OnClickListener createSettingsClickListener() {
    return new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        // Opens this package's app details screen, resets both inherited pending flags and closes
        // the scanner.
        Intent myAppSettings = new Intent(
            android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
        myAppSettings.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(myAppSettings);

        permissionRequestPending = false;
        permissionDialogPending = false;
        finish();
      }
    };
  }

  private void createAirplaneModeDialog() {
    // Built once during onCreate and reused by showAirplaneModeDialog; its close button sends the
    // user to the home screen.
    if (airplaneModeDialog == null) {
      android.support.v7.a.c.a_2 builder = createDialogBuilder(
          getString(R.string.airplane_label_dialog),
          getString(R.string.message_airplanemode));

      builder.a(R.string.close, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          goToHome();
        }
      });

      airplaneModeDialog = builder.b();
    }
  }

  private void showRejectedDialog() {
    final String errorTitle = getString(R.string.error_msg_connect);
    // Cancels the timer, then fills the rejection message with the current IP through
    // FileSizeFormatter.format.
    cancelConnectionTimer();
    android.support.v7.a.c.a_2 builder = createDialogBuilder(errorTitle,
        FileSizeFormatter.format(this,
            R.string.softap_connection_rejected_error,
            DeviceDefaults.getIpAddress()));

    builder.a(getString(android.R.string.ok),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Same branch as createRetryScanListener; in both cases it then passes a
            // CancelConnectionEvent on so the refused connection is dropped.
            if (shouldRetryScan && !connectionInProgress) {
              scannerView.a(resultHandler);
            } else {
              connectionInProgress = false;
              scannerView.a();
            }

            postCancelConnectionEvent();
          }
        }
    );

    errorDialog = builder.b();
    errorDialog.show();
  }

  private void showAirplaneModeDialog() {
    // The check stops repeated airplane events from showing the dialog again while it is already
    // up.
    if (!airplaneModeDialog.isShowing()) {
      airplaneModeDialog.show();
    }
  }

  private void goToHome() {
    Intent intent = new Intent(Intent.ACTION_MAIN);
    intent.addCategory(Intent.CATEGORY_HOME);
    // NEW_TASK with CLEAR_TASK launches home in a fresh task and clears this app's task; finish
    // also ends this activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    startActivity(intent);
    finish();
  }

  private DialogInterface.OnClickListener createRetryScanListener() {
    return new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int id) {
        // A normal retry passes resultHandler back to the scanner view. After a rotation with an
        // open dialog, or when the view was built mid-connection, it clears connectionInProgress
        // and calls a() instead.
        if (shouldRetryScan && !connectionInProgress) {
          scannerView.a(resultHandler);
        } else {
          connectionInProgress = false;
          scannerView.a();
        }

        dialog.dismiss();
      }
    };
  }

  private void resumeOrRetryScan() {
    // While an error dialog is showing, the scanner is left stopped so the user answers the dialog
    // first; otherwise retry is armed and the scan restarts.
    if (errorDialog == null || !errorDialog.isShowing()) {
      shouldRetryScan = true;
      checkPermissionAndStart();
    } else {
      scannerView.b();
    }
  }

  private void checkPermissionAndStart() {
    if (PermissionChecker.hasPermissions(this)) {
      // After onCreate the scanner view already exists, so a normal resume calls a() on it;
      // initScanner runs only when no view was ever built.
      if (scannerView != null) {
        scannerView.a();
      } else {
        initScanner();
      }
    }
  }

  private void handleExit() {
    // Only a connected session gets a cancel event before the disconnect and finish.
    if (DeviceDefaults.isConnected()) {
      postCancelConnectionEvent();
    }

    finishActivity();
  }

  private void finishActivity() {
    DeviceDefaults.disconnect();
    finish();
  }

  private void postCancelConnectionEvent() {
    a.a.a.c.a().d(
    new TransferEvents.CancelConnectionEvent());
  }

  private void cancelConnectionTimer() {
    if (connectionTimer != null) {
      connectionTimer.cancel();
    }
  }

  private void openFileBucket() {
    final Intent intent = new Intent(this, FileBucketActivity.class);
    cancelConnectionTimer();
    startActivity(intent);
    Logger.log(TAG, "Start FileBucketActivity class via Intent");
    // Takes the remote id from the matched network before this activity finishes, so the file
    // bucket screen can use it.
    DeviceDefaults.setRemoteDeviceId(matchedNetwork.getDeviceId());
    finish();
  }

  private android.support.v7.a.c.a_2 createDialogBuilder(String title, String message) {
    android.support.v7.a.c.a_2 builder = new android.support.v7.a.c.a_2(this);
    builder.a(title);
    builder.b(message);
    builder.a(false);
    // Every dialog hides the loading panel, which makes the scanner container visible again behind
    // it.
    setLoadingVisibility(View.GONE);

    return builder;
  }

  private void saveNetworkName(final String pin) {
    // Requires matchedNetwork to be set; handleSoftApList assigns it just before this call.
    DeviceDefaults.connect(matchedNetwork, pin);
  }

  private void saveNetworkNameAndConnect(final String pin) {
    saveNetworkName(pin);
  }

  private void setLoadingVisibility(int visibility) {
    // Loading visibility is set first, because toggleContainerVisibility reads it to decide the
    // container's state.
    loadingContainer.setVisibility(visibility);
    toggleContainerVisibility();
  }

  private void showErrorDialog(final String message) {
    // runOnUiThread lets the timer and event callbacks call this from any thread.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        final String errorTitle = getString(R.string.error_msg);

        cancelConnectionTimer();
        Logger.log(TAG, "Creating AlertDialog with message: " + message);
        android.support.v7.a.c.a_2 builder = createDialogBuilder(errorTitle, message);
        builder.a(android.R.string.yes, createRetryScanListener());
        // Replaces errorDialog with the new dialog, so later isShowing checks look only at the
        // latest one.
        errorDialog = builder.b();
        errorDialog.show();
      }
    });
  }

  private static class ScannerViewfinder extends b.a.a.a.i {

    private Rect framingRect;

    public ScannerViewfinder(Context context) {
      super(context);
    }

    @Override
    public synchronized void a() {

      // For a 1080x1920 view the width is 810 and the height 607 (810 x 0.75, truncated). The
      // offsets are 135 and 656, giving Rect(135, 656, 945, 1263).
      Point viewResolution = new Point(getWidth(), getHeight());

      int width = (int) (getWidth() * 0.75f);
      int height = (int) (width * 0.75f);

      width = width > getWidth() ? getWidth() - 50 : width;
      // For a 1920x1000 view the height of 1080 exceeds 1000, so it becomes 950 and the top offset
      // 25.
      height = height > getHeight() ? getHeight() - 50 : height;

      int leftOffset = (viewResolution.x - width) / 2;
      int topOffset = (viewResolution.y - height) / 2;
      framingRect = new Rect(leftOffset, topOffset, leftOffset + width, topOffset + height);
    }

    @Override
    public void a(Canvas canvas) {

      int width = canvas.getWidth();
      int height = canvas.getHeight();

      // Fills the bands above, left of, right of and below the frame with b_4. The unfilled
      // interior spans left to right+1 and top to bottom+1.
      canvas.drawRect(0, 0, width, getFramingRect().top, b_4);
      canvas.drawRect(0, getFramingRect().top, getFramingRect().left, getFramingRect().bottom + 1, b_4);
      canvas.drawRect(getFramingRect().right + 1, getFramingRect().top, width, getFramingRect().bottom + 1, b_4);
      canvas.drawRect(0, getFramingRect().bottom + 1, width, height, b_4);

    }

    @Override
    public void b(Canvas canvas) {
      // Each corner gets two strokes of length d, drawn one pixel outside the frame and pointing
      // inward along its edges.
      Rect borders = getFramingRect();

      // Top-left
      canvas.drawLine(borders.left - 1, borders.top - 1, borders.left - 1, borders.top - 1 + d,
          c);
      canvas.drawLine(borders.left - 1, borders.top - 1, borders.left - 1 + d, borders.top - 1, c);

      // Bottom-left
      canvas.drawLine(borders.left - 1, borders.bottom + 1, borders.left - 1,
          borders.bottom + 1 - d, c);
      canvas.drawLine(borders.left - 1, borders.bottom + 1, borders.left - 1 + d, borders.bottom
          + 1, c);

      // Top-right
      canvas.drawLine(borders.right + 1, borders.top - 1, borders.right + 1, borders.top - 1 + d,
          c);
      canvas.drawLine(borders.right + 1, borders.top - 1, borders.right + 1 - d, borders.top - 1, c);

      // Bottom-right
      canvas.drawLine(borders.right + 1, borders.bottom + 1, borders.right + 1,
          borders.bottom + 1 - d, c);
      canvas.drawLine(borders.right + 1, borders.bottom + 1, borders.right + 1 - d,
          borders.bottom + 1, c);
    }

    @Override
    public Rect getFramingRect() {
      return framingRect;
    }

    @Override
    public void onDraw(Canvas canvas) {
      // The frame is computed only in onSizeChanged, so nothing is drawn before the first size
      // change.
      if (framingRect != null) {
        a(canvas);
        b(canvas);
      }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      a();
    }
  }

  private class ScanResultHandler implements b.a.a.b.a_2.a_3 {

    private String pin;
    private String ssid;

    // The scanned text carries the PIN after "Pin_" and the SSID after "SSID_", in that order.
    private boolean isValidScanResult(p result) {
      // Because "SSID_" cannot begin inside "Pin_", the order check keeps extractPin's end index
      // at or after its start. An empty PIN such as in "Pin_SSID_x" still passes.
      return result != null && result.a() != null 
          && result.a().contains("Pin_") 
          && result.a().contains("SSID_")
          && result.a().indexOf("Pin_") < result.a().indexOf("SSID_");
    }

    private String extractPin(p result) {
      // If result.a() returns "Pin_1234SSID_MyAp", the PIN is substring(4, 8) = "1234" and the
      // SSID is substring(13) = "MyAp"; any text before "Pin_" is ignored.
      return result.a().substring(result.a().indexOf("Pin_") + "Pin_".length(),
          result.a().indexOf("SSID_"));
    }

    private String extractSsid(p result) {
      return result.a().substring(result.a().indexOf("SSID_") + "SSID_".length());
    }

    private void startSoftApConnection() {
      // The listener is added before the scan starts, so the list that comes back is not missed.
      DeviceDefaults.getSoftApListEvent().addListener(softApListListener);
      DeviceDefaults.startWifiScan();
    }

    public String getPin() {
      return pin;
    }

    public String getSsid() {
      return ssid;
    }

    @Override
    public void a(p result) {
      // Every result shows the loading panel and restarts the timer, even one that then fails
      // validation.
      setLoadingVisibility(View.VISIBLE);

      Logger.log(TAG, "CustomResultHandler - HANDLER :" + result.a());

      restartConnectionTimer();

      if (isValidScanResult(result)) {
        // CONNECTING is set before the scan, so a timeout that fires during list matching shows
        // the failure dialog.
        connectionState = ConnectionState.CONNECTING;

        pin = extractPin(result);
        ssid = extractSsid(result);

        startSoftApConnection();
      } else {

        // An invalid result leaves the state and the stored pin and ssid unchanged and shows the
        // generic connect error.
        scannerView.c();

        showErrorDialog(getString(R.string.error_msg_connect));
      }
    }
  }
}
