/*
 * Bridges the transfer engine and the app's screens over EventBus. Screens post Call events, and
 * the onEvent handlers forward them to UTRTransferEngine; engine events come back through the
 * IEventListener fields, which repost them as EventBus events, some of them sticky. Sending and
 * receiving each run on a thread of their own, and a one-second Handler loop stops idle work once
 * the app has stayed in the background long enough. Progress is shown in a notification driven by
 * a static NotificationProgressBarThread. If the task is removed while sending, a saved flag makes
 * the next onCreate drop networks whose SSID contains "UTR_" and re-enable a configured network.
 */
package com.samsung.wifitransfer;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;

import com.samsung.wifitransfer.connectionmodule.SoftAP;
import com.samsung.wifitransfer.connectionmodule.SoftAPClient;
import com.samsung.wifitransfer.transfermodule.DataTransferState;
import com.samsung.wifitransfer.transfermodule.Notifications.NotificationProgressBarThread;
import com.samsung.wifitransfer.transfermodule.TransferOperation;
import com.samsung.wifitransfer.transfermodule.model.ProgressInfo;
import com.samsung.wifitransfer.transfermodule.protocol.FileInfo;
import com.samsung.wifitransfer.userinterface.activities.ReceiveActivity;
import com.samsung.wifitransfer.userinterface.activities.TransferActivity;
import com.samsung.wifitransfer.utils.Event;
import com.samsung.wifitransfer.utils.IEventListener;
import com.samsung.wifitransfer.utils.PeerType;
import com.samsung.wifitransfer.utils.StringUtils;
import com.samsung.wifitransfer.utils.UTRConstant;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class UTRService extends Service {

    /** Progress bar notification thread. */
    private static NotificationProgressBarThread mProgressBarThread;

    /** App context. */
    private static Context mContext;

    /**
     * Preference key. onTaskRemoved writes true under it and onCreate reads it, defaulting to
     * false.
     */
    public static final String WAS_APPLICATION_KILLED = "wasApplicationKilled";

    /**
     * Last state reported by the engine's StateChanged event, or null before the first one. Both
     * idle runnables read it to avoid stopping a running transport, and
     * CallGetCurrentTransferState replies with it.
     */
    private DataTransferState mState;

    /**
     * Adapters that turn engine events into EventBus posts. They are created once per process,
     * under the same guard that initializes the engine. Five are bound right away; the rest are
     * bound in CallSetType, depending on the peer type.
     */
    private IEventListener<Integer> mErrorListener;
    private IEventListener<ProgressInfo> mProgressChanged;
    private IEventListener<ProgressInfo> mProgressCompleted;
    private IEventListener<Void> mTransferCompleted;
    private IEventListener<Void> mCancelAll;
    private IEventListener<String> mPermissionRequest;
    private IEventListener<Boolean> mPermissionResponse;
    private IEventListener<Void> mDisconnectCompleted;
    private IEventListener<Void> mFileListUpdated;
    private IEventListener<Void> mFileListChange;
    private IEventListener<DataTransferState> mStateChanged;
    private IEventListener<Void> mSenderDisconnected;

    /**
     * Hold the running sender or receiver thread, so a matching stop event can interrupt it. Each
     * is set to null once it has been stopped.
     */
    private Thread mSenderThread;
    private Thread mReceiverThread;

    /**
     * Background tick count, shared by both runnables. It is reset to zero when the app is in the
     * foreground and on every start of a sender or receiver.
     */
    private int secondsIdle = 0;

    private Handler handler;
    /**
     * Runs once a second while the soft AP client is connected, and reschedules itself only while
     * that check holds. Each background tick adds one until the count reaches the limit; the next
     * tick then disconnects. With a limit of 3, ticks one to three count 0 to 3 and tick four
     * disconnects. While TRANSPORTING, the count stays at the limit, so the stop happens on the
     * first tick after the transport leaves that state.
     */
    private Runnable senderRunnable = new Runnable() {
        @Override
        public void run() {
            if (UTREngine.getSoftAPClientState() == SoftAPClient.SOFTAP_CLIENT_STATE.SOFT_AP_CLIENT_STATE_CONNECTED) {
                if (isApplicationInBackground()) {
                    // seconds to wait before disconnect due to the app going to background
                    if (secondsIdle >= UTRConstant.LIMIT_SECONDS_IDLE) {
                        if(mState != DataTransferState.TRANSPORTING) {
                            UTREngine.disconnect();
                            UTRTransferEngine.stopSender();
                        }
                    } else {
                        secondsIdle++;
                    }
                } else {
                    secondsIdle = 0;
                }
                handler.postDelayed(senderRunnable, 1000L);
            }
        }
    };

    private Runnable receiverRunnable = new Runnable() {
        @Override
        public void run() {
            // Same idle scheme as the sender loop, but it is gated on the soft AP being enabled
            // and it ends by stopping the receiver side.
            if (UTREngine.getSoftAPState() == SoftAP.WIFI_AP_STATE.WIFI_AP_STATE_ENABLED) {
                if (isApplicationInBackground()) {
                    // seconds to wait before stopping due to the app going to background
                    if (secondsIdle >= UTRConstant.LIMIT_SECONDS_IDLE) {
                        if(mState != DataTransferState.TRANSPORTING) {
                            UTRTransferEngine.stopReceiver();
                            // Dropping the sticky request first means a Receive screen that comes
                            // back is not offered a request for an access point that is being shut
                            // down.
                            EventBus.getDefault().removeStickyEvent(TransferOperation.PermissionRequestEvent.class);
                            UTREngine.stopSoftAP();
                            UTREngine.setReceiverIdle(true);
                        }
                    } else {
                        secondsIdle++;
                    }
                } else {
                    secondsIdle = 0;
                }
                handler.postDelayed(receiverRunnable, 1000L);
            }
        }
    };

    public UTRService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * START_STICKY tells the system to recreate the service after it is killed. The engine is
     * initialized only once per process, and that same guard creates the listeners; the Handler
     * is this instance's.
     */
    @Override
    public int onStartCommand(@NonNull Intent intent, int flags, int startId) {
        // Set before anything else, because the static notification methods triggered by later
        // events read it.
        mContext = this;

        // Each service instance gets its Handler, also one made after the engine was initialized
        // by an earlier instance, so CallStartSender and CallStartReceiver can always post.
        if (!UTRTransferEngine.isInitialized()) {
            UTRTransferEngine.initialize();
            initializeListeners();
            bindListeners();
        }
        handler = new Handler();

        // The guard keeps a repeated start command from registering the same subscriber twice,
        // which greenrobot EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(UTRService.this)) {
            EventBus.getDefault().register(UTRService.this);
        }

        return START_STICKY;
    }

    /**
     * Sets the role and binds the listeners that role needs. CancelAll and FileListChange are
     * bound for both roles; permission responses and disconnect completion for a sender;
     * permission requests, file list updates and sender disconnects for a receiver.
     */
    public void onEvent(TransferOperation.CallSetType pEvent) {
        PeerType type = pEvent.getType();
        UTRTransferEngine.setType(type);
        Event.bindListener(UTRTransferEngine.CancelAll(), mCancelAll);
        Event.bindListener(UTRTransferEngine.FileListChange(), mFileListChange);

        switch (type) {
            case SEND:
                Event.bindListener(UTRTransferEngine.PermissionResponse(), mPermissionResponse);
                Event.bindListener(UTRTransferEngine.DisconnectCompleted(), mDisconnectCompleted);
                break;

            case RECEIVE:

                Event.bindListener(UTRTransferEngine.PermissionRequest(), mPermissionRequest);
                Event.bindListener(UTRTransferEngine.FileListUpdated(), mFileListUpdated);
                Event.bindListener(UTRTransferEngine.SenderDisconnected(), mSenderDisconnected);
                break;
        }
    }

    public void onEvent(TransferOperation.CallGetCurrentTransferState pEvent) {
        // Answers through a new EventBus post rather than a return value. The state carried is
        // null if the engine has not reported one yet.
        EventBus.getDefault().post(new TransferOperation.CurrentTransferStateEvent(mState));
    }

    public void onEvent(TransferOperation.CallCancelAll pEvent) {
        UTRTransferEngine.cancelAll();
    }

    public void onEvent(TransferOperation.CallSendConnectionResponse pEvent) {
        UTRTransferEngine.sendConnectionResponse(pEvent.getValue());
    }

    public void onEvent(TransferOperation.CallSetFilePathList pEvent) {
        UTRTransferEngine.setFilePathList(pEvent.getList());
    }

    public void onEvent(TransferOperation.CallSendFiles pEvent) {
        // Cleared before the send starts, so the screen that follows this transfer does not
        // receive a previous transfer's state or completion.
        removeTransferStickyEvents();
        UTRTransferEngine.sendFiles();
    }

    public void onEvent(TransferOperation.CallGetFileInfoList pEvent) {
        List<FileInfo> fileInfoList = UTRTransferEngine.getFileInfoList();
        EventBus.getDefault().post(new TransferOperation.GetFileInfoListEvent(fileInfoList));
    }

    public void onEvent(TransferOperation.CallSendAddFilesMessage pEvent) {
        UTRTransferEngine.sendAddFilesMessage(pEvent.getFiles());
    }

    /**
     * interrupt is overridden so that CallStopSender also calls stopSender before the thread is
     * flagged. After starting the thread, the idle count is reset and the connection check begins
     * one second later on the service's Handler.
     */
    public void onEvent(final TransferOperation.CallStartSender pEvent) {
        mSenderThread = new Thread() {
            @Override
            public void run() {
                UTRTransferEngine.setConnectedDeviceName(pEvent.getConnectedName());
                UTRTransferEngine.startSender(pEvent.getIP(), pEvent.getName());
            }

            @Override
            public void interrupt() {
                UTRTransferEngine.stopSender();
                super.interrupt();
            }
        };
        mSenderThread.start();
        secondsIdle = 0;
        handler.postDelayed(senderRunnable, 1000L);
    }

    public void onEvent(TransferOperation.CallStopSender pEvent) {
        // Nulled after the interrupt, so a repeated stop event does nothing.
        if (mSenderThread != null) {
            mSenderThread.interrupt();
            mSenderThread = null;
        }
    }

    public void onEvent(TransferOperation.CallStartReceiver pEvent) {
        // Mirrors the sender path: interrupt stops the engine's receiver first, and the start
        // schedules receiverRunnable instead.
        mReceiverThread = new Thread() {
            @Override
            public void run() {
                UTRTransferEngine.startReceiver();
            }

            @Override
            public void interrupt() {

                UTRTransferEngine.stopReceiver();
                super.interrupt();
            }
        };
        mReceiverThread.start();
        secondsIdle = 0;
        handler.postDelayed(receiverRunnable, 1000L);
    }

    public void onEvent(TransferOperation.CallStopReceiver pEvent) {
        if (mReceiverThread != null) {
            mReceiverThread.interrupt();
            mReceiverThread = null;
        }
    }

    public void onEvent(TransferOperation.CallCancelNotificationProgressBar pEvent) {
        cancelProgress();
    }

    public void onEvent(TransferOperation.CallSendDisconnectMessage pEvent) {
        UTRTransferEngine.sendDisconnectMessage();
    }

    public void onEvent(TransferOperation.CallCancelFiles pEvent) {
        // Counts the files that are still IDLE or TRANSPORTING. If the request names the same
        // number of files, everything is cancelled at once; otherwise only the listed ids are.
        // Example: with three files of which one is COMPLETED, cancelling the other two gives 2 ==
        // 2 and calls cancelAll, while cancelling one passes a list with just its id. Only the
        // counts are compared, not which files were named.
        int validFilesCount = 0;
        List<ProgressInfo> progressInfoList
                = UTRTransferEngine.getProgressList();

        if (progressInfoList != null) {
            for (ProgressInfo progInfo : progressInfoList) {
                if ( (progInfo.getState() == DataTransferState.IDLE)
                        || (progInfo.getState() == DataTransferState.TRANSPORTING)
                        ) {
                    validFilesCount++;
                }
            }
        }

        if ( validFilesCount == pEvent.getFiles().size() )
        {
            UTRTransferEngine.cancelAll();
        }
        else
        {
            ArrayList<Integer> list = new ArrayList<>();
            for (FileInfo fileInfo : pEvent.getFiles())
            {
                list.add(fileInfo.getId());
            }
            UTRTransferEngine.cancelFiles(list);
        }
    }

    /**
     * Gives on request the same file and progress snapshot that the FileListChange listener posts
     * when the engine changes it.
     */
    public void onEvent(TransferOperation.CallFileListChangeEvent pEvent) {
        List<FileInfo> fileList = UTRTransferEngine.getFileInfoList();
        List<ProgressInfo> progressList = UTRTransferEngine.getProgressList();
        EventBus.getDefault().post(new TransferOperation.FileListChangeEvent(
                fileList,
                progressList ));
    }

    /**
     * Called from onStartCommand only when the engine was not yet initialized. Binding is done
     * separately by bindListeners and by CallSetType.
     */
    public void initializeListeners(){
        mErrorListener = new IEventListener<Integer>() {
            @Override
            public void onEvent(Integer pParam) {
                EventBus.getDefault().post(new TransferOperation.ErrorEvent(pParam));
            }
        };

        mProgressChanged = new IEventListener<ProgressInfo>() {
            @Override
            public void onEvent(ProgressInfo pParam) {
                EventBus.getDefault().post(new TransferOperation.ProgressChangedEvent(pParam));
                // The notification uses the engine's overall byte totals, not the single file's
                // ProgressInfo that was just posted.
                long currentBytes = UTRTransferEngine.getCurrentBytes();
                long totalBytes = UTRTransferEngine.getTotalBytes();
                setProgress(currentBytes, totalBytes);
            }
        };

        mProgressCompleted = new IEventListener<ProgressInfo>() {
            @Override
            public void onEvent(ProgressInfo pParam) {
                // Sticky, so a transfer screen that subscribes later still gets the completion.
                // removeTransferStickyEvents clears it when a new transfer starts.
                EventBus.getDefault().postSticky(new TransferOperation.ProgressCompletedEvent(pParam));
            }
        };

        mTransferCompleted = new IEventListener<Void>() {
            @Override
            public void onEvent(Void pParam) {
                EventBus.getDefault().postSticky(new TransferOperation.TransferCompletedEvent());
            }
        };

        mCancelAll = new IEventListener<Void>() {
            @Override
            public void onEvent(Void pParam) {
                EventBus.getDefault().post(new TransferOperation.CancelAllEvent());
            }
        };

        mPermissionRequest = new IEventListener<String>() {
            @Override
            public void onEvent(String pParam) {
                // The system notification is raised only when another process is on top. The
                // EventBus post happens either way.
                if (isApplicationInBackground()) {
                    throwPermissionNotification(pParam);
                }
                // Sticky: a Receive screen that is away gets the request when it comes back.
                EventBus.getDefault().postSticky(new TransferOperation.PermissionRequestEvent(pParam));
            }
        };

        mPermissionResponse = new IEventListener<Boolean>() {
            @Override
            public void onEvent(Boolean pParam) {
                EventBus.getDefault().post(new TransferOperation.PermissionResponseEvent(pParam));
            }
        };

        mDisconnectCompleted = new IEventListener<Void>() {
            @Override
            public void onEvent(Void pParam) {
                EventBus.getDefault().post(new TransferOperation.DisconnectCompletedEvent());
                // After telling the screens, the client connection is dropped. This service
                // handles its own CallStopSender post by interrupting the sender thread, which
                // also calls stopSender.
                UTREngine.disconnect();
                EventBus.getDefault().post(new TransferOperation.CallStopSender());
            }
        };

        mFileListUpdated = new IEventListener<Void>() {
            @Override
            public void onEvent(Void pParam) {
                // On the receiving side, a new file list starts a new transfer, so the previous
                // transfer's sticky events are cleared before the screens are told.
                removeTransferStickyEvents();
                EventBus.getDefault().post(new TransferOperation.FileListUpdatedEvent());
            }
        };
        
        // mState is updated after the state event is posted, so a subscriber that asks for the
        // current state during that post still sees the previous value. The state is also what the
        // idle runnables check before stopping anything. The data thread's COMPLETED waits for the
        // control thread's TRANSPORTING, so the progress notification exists when it is set.
        mStateChanged = new IEventListener<DataTransferState>() {
            @Override
            public synchronized void onEvent(DataTransferState pParam) {
                
                EventBus.getDefault().postSticky(new TransferOperation.TransferStateEvent(pParam));

                mState = pParam;

                switch (mState) {
                    case TRANSPORTING:
                        startProgress(UTRTransferEngine.getType(),
                                UTRTransferEngine.getConnectedDeviceName());
                        break;
                    case CANCELED:
                        cancelProgress();
                        break;
                    case COMPLETED:
                        // Completion fills the bar by passing equal current and total values,
                        // whatever byte counts were last reported.
                        setProgress(100, 100);
                        break;
                }
            }
        };

        mSenderDisconnected = new IEventListener<Void>() {
            @Override
            public void onEvent(Void pParam) {
                // A withdrawn request is not shown to a Receive screen that comes back.
                EventBus.getDefault().removeStickyEvent(TransferOperation.PermissionRequestEvent.class);
                EventBus.getDefault().post(new TransferOperation.SenderDisconnectedEvent());
            }
        };

        mFileListChange = new IEventListener<Void>() {
            @Override
            public void onEvent(Void pParam) {
                List<FileInfo> fileList = UTRTransferEngine.getFileInfoList();
                List<ProgressInfo> progressList = UTRTransferEngine.getProgressList();
                EventBus.getDefault().post(new TransferOperation.FileListChangeEvent(
                        fileList,
                        progressList ));
            }
        };
    }

    /**
     * Binds the five events that matter for both roles. It runs once, together with
     * initializeListeners.
     */
    private void bindListeners(){
        Event.bindListener(UTRTransferEngine.Error(), mErrorListener);
        Event.bindListener(UTRTransferEngine.ProgressChanged(), mProgressChanged);
        Event.bindListener(UTRTransferEngine.ProgressCompleted(), mProgressCompleted);
        Event.bindListener(UTRTransferEngine.TransferCompleted(), mTransferCompleted);
        Event.bindListener(UTRTransferEngine.StateChanged(), mStateChanged);
    }

    /**
     * A new transfer starts: the transfer screen opened for it gets nothing of an earlier one.
     */
    private static void removeTransferStickyEvents() {
        EventBus.getDefault().removeStickyEvent(TransferOperation.TransferStateEvent.class);
        EventBus.getDefault().removeStickyEvent(TransferOperation.ProgressCompletedEvent.class);
        EventBus.getDefault().removeStickyEvent(TransferOperation.TransferCompletedEvent.class);
    }

    /**
     * Method that starts the progress bar on the notifications area.
     */
    public static void startProgress(PeerType type, String deviceName) {
        // Any earlier progress notification with the same id is removed before a new one is built.
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(UTRConstant.PROGRESS_NOTIFICATION_ID);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);

        Bundle b = new Bundle();
        b.putString("NotificationProgressBar", "NotificationProgressBar");

        Intent transferActivityIntent = new Intent(mContext, TransferActivity.class);
        transferActivityIntent.putExtras(b);

        // FLAG_CANCEL_CURRENT replaces an earlier PendingIntent with the same request code, so the
        // one attached carries this intent's extras.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext,
                UTRConstant.PROGRESS_NOTIFICATION_ID,
                transferActivityIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        builder.setContentIntent(resultPendingIntent);
        // An ongoing notification cannot be swiped away by the user. It is removed through
        // cancelProgress.
        builder.setOngoing(true);

        // The new thread replaces the static reference, so later setProgress and cancelProgress
        // calls act on this notification.
        mProgressBarThread = new NotificationProgressBarThread(builder, type,
                notificationManager, deviceName, mContext);
        mProgressBarThread.execute();
    }

    /**
     * Method that updates the progress bar on the notifications area.
     */
    public static void setProgress(long pCurrentBytes, long pTotalBytes) {
        mProgressBarThread.setProgress(pCurrentBytes, pTotalBytes);
    }

    /**
     * Method that cancel the progress bar from notifications area.
     */
    public static void cancelProgress() {
        // The null check lets a cancel arrive before any transfer has reached TRANSPORTING.
        if (mProgressBarThread != null) {
            mProgressBarThread.abortNotification();
            mProgressBarThread.cancel(true);
        }
    }

    /**
     * Treats the first entry of the running-process list as the top process. The app counts as in
     * the background when that pid differs from the one UTREngine recorded. A null or empty list
     * counts as foreground, so the idle loops keep resetting their count.
     */
    private boolean isApplicationInBackground() {
        boolean isBackground = false;
        ActivityManager activityManager = (ActivityManager) getSystemService(android.content.Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();

        if ((processes != null) && !processes.isEmpty()) {

            ActivityManager.RunningAppProcessInfo topProcess = processes.get(0);

            if (topProcess.pid != UTREngine.getProcessID()) {
                isBackground = true;
            }
        }
        return isBackground;
    }

    /**
     * Method that throws a notification for permission.
     */
    private void throwPermissionNotification(String pDeviceName) {
        // Opens ReceiveActivity. Because the same notification id is reused, a newer request
        // replaces an earlier notification instead of adding another.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(this, ReceiveActivity.class);
        PendingIntent notificationPendingIntent =
                PendingIntent.getActivity(this, UTRConstant.PERMISSION_NOTIFICATION_ID, notificationIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT);

        notificationManager.notify(UTRConstant.PERMISSION_NOTIFICATION_ID,
                buildNotification(pDeviceName, notificationPendingIntent));
    }

    /**
     * Method that builds the notification to be shown.
     *
     * @param pNotificationTriggeredIntent
     *            The argument used to generate the Notification
     * @return The proper Notification created
     */
    private Notification buildNotification(String pDeviceName, PendingIntent pNotificationTriggeredIntent) {
        // Resources are read through the static context set in onStartCommand, while the builder
        // uses this service.
        int iconBackgroundColor = mContext.getResources().getColor(R.color.app_primary);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setContentIntent(pNotificationTriggeredIntent);
        notificationBuilder.setSmallIcon(R.mipmap.notification_general_white);
        notificationBuilder.setContentTitle(getString(R.string.permission_label_dialog));
        notificationBuilder.setColor(iconBackgroundColor);
        notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
        notificationBuilder.setContentText(StringUtils.doReplacement(
                getString(R.string.message_rcv_label_permission_completed),
                pDeviceName));
        // Api 21 and above notification thrown behaviour
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Together with PRIORITY_HIGH, these set how the request appears on API 21 and above.
            // VISIBILITY_PUBLIC lets its content show on a secure lock screen.
            notificationBuilder.setVibrate(new long[0]);
            notificationBuilder.setCategory(Notification.CATEGORY_MESSAGE);
            notificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
        }

        return notificationBuilder.build();
    }

    public void reconnectToLastNetwork() {
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();

        // Enables the first configured network in the list. Passing true disables the others, so
        // the device joins that one. A null or empty list leaves Wi-Fi unchanged.
        if (list != null && !list.isEmpty()) {
            WifiConfiguration conf = list.get(0);
            wifiManager.enableNetwork(conf.networkId, true);
        }
    }

    public void forgetNetwork() {
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
        if (list != null) {
            // Removes every saved network whose SSID contains "UTR_", saving the configuration
            // after each removal. A null list removes nothing.
            for (WifiConfiguration config : list) {

                if (config.SSID.contains("UTR_")) {
                    wifiManager.removeNetwork(config.networkId);
                    wifiManager.saveConfiguration();

                }
            }
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        //If it's Sending and connected, notify and remember that the application was killed
        if(UTREngine.getType() == PeerType.SEND && UTREngine.getSoftAPClientState() == SoftAPClient.SOFTAP_CLIENT_STATE.SOFT_AP_CLIENT_STATE_CONNECTED)
        {
            UTRTransferEngine.sendDisconnectMessage();
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(UTRApplication.getContext());
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean(WAS_APPLICATION_KILLED, true);
            editor.commit();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(UTRApplication.getContext());
        boolean wasApplicationKilled = sharedPref.getBoolean(WAS_APPLICATION_KILLED, false);

        // Runs before any onStartCommand of this instance. Networks are forgotten first, so
        // reconnectToLastNetwork picks from the list that remains.
        if(wasApplicationKilled)
        {
            forgetNetwork();
            reconnectToLastNetwork();
        }
    }
}
