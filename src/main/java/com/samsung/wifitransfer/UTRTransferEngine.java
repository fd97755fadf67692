package com.samsung.wifitransfer;

import com.samsung.wifitransfer.transfermodule.DataTransferState;
import com.samsung.wifitransfer.transfermodule.ReceiverManager;
import com.samsung.wifitransfer.transfermodule.SenderManager;
import com.samsung.wifitransfer.transfermodule.model.ProgressInfo;
import com.samsung.wifitransfer.transfermodule.protocol.FileInfo;
import com.samsung.wifitransfer.utils.Event;
import com.samsung.wifitransfer.utils.IEventListener;
import com.samsung.wifitransfer.utils.PeerType;

import java.util.List;

/**
 * This class is the core of the module. It's responsible of manage the 
 * transfer data process for Sender and Receiver.
 */
public final class UTRTransferEngine {
	
	//File transfer module. Sender class
	private static SenderManager mSender;

	//File transfer module. Receiver class
	private static ReceiverManager mReceiver;

	//State of transfer data process()
	private static DataTransferState mState;
	
	//Determines the type of peer for the current process (sender or receiver).
	private static PeerType mType;
	
	//Progress changed event. It's used in progress screen class.
	private static Event<ProgressInfo> mProgressChanged;

	//Progress completed event. It's used in progress screen class.
	private static Event<ProgressInfo> mProgressCompleted;

	//Error event. It's used in progress screen class.
	private static Event<Integer> mError;

	//State changed event. It's used in progress screen class.
	private static Event<DataTransferState> mStateChanged;

	//Transfer completed event. It's used in progress screen class.
	private static Event<Void> mTransferCompleted;

	//Receives signal on the progress change in the manager and forwards it through the engine event
	private static IEventListener<ProgressInfo> mProgressChangedListener;

	//Receives signal on progress completed in the manager and forwards it through the engine event
	private static IEventListener<ProgressInfo> mProgressCompletedListener;

	//Receives signal on error in the manager and forwards it through the engine event
	private static IEventListener<Integer> mErrorListener;

	//Receives signal on transfer completed in the manager and forwards it through the engine event
	private static IEventListener<Void> mTransferCompletedListener;

	//Receives signal when data transfer process state changed in the manager and forwards it through the engine event
	private static IEventListener<DataTransferState> mStateChangedListener;

	/**
	 * True if engine was initialized
	 */
	private static boolean mIsInitialized = false;


	/**
	 * Ensures that the engine is initialized: creates the events
	 * and the listeners that forward the manager events
	 */
	public static void initialize() {
		// Only initialize if not already done
		if (!mIsInitialized) {
			// Creates every engine event before setupEvents(), because the forwarding listeners
			// fire these fields and would fail on a null event.
			mError = new Event<Integer>();
			mProgressChanged = new Event<ProgressInfo>();
			mProgressCompleted = new Event<ProgressInfo>();
			mStateChanged = new Event<DataTransferState>();
			mTransferCompleted = new Event<Void>();

			// The engine starts as IDLE for both peer type and state until setType() picks a side.
			mType = PeerType.IDLE;
			mState = DataTransferState.IDLE;
			
			// Listeners are built once here and reused by every start/stop pair, so the same
			// instances can later be removed from the managers.
			setupEvents();

			// Set last, so a second call to initialize() does nothing and keeps the events that
			// screens already subscribed to.
			mIsInitialized = true;
		}
	}

    public static boolean isInitialized() {
        return mIsInitialized;
    }

	/**
	 * Setup listeners for each event in the sender and receiver
	 */
	private static void setupEvents() {
		// Each listener only relays a manager event to the matching engine event, so screens
		// subscribe once to the engine whichever manager is active.
		mProgressChangedListener = new IEventListener<ProgressInfo>() {
			@Override
			public void onEvent(ProgressInfo pParam) {
				mProgressChanged.fireEvent(pParam);
			}
		};

		mProgressCompletedListener = new IEventListener<ProgressInfo>() {
			@Override
			public void onEvent(ProgressInfo pParam) {
				mProgressCompleted.fireEvent(pParam);
			}
		};

		mErrorListener = new IEventListener<Integer>() {
			@Override
			public void onEvent(Integer pParam) {
				mError.fireEvent(pParam);
			}
		};

		mTransferCompletedListener = new IEventListener<Void>() {
			@Override
			public void onEvent(Void pParam) {
				// The Void parameter carries nothing, so null is forwarded as is.
				mTransferCompleted.fireEvent(null);
			}
		};

		mStateChangedListener = new IEventListener<DataTransferState>() {
			@Override
			public void onEvent(DataTransferState pParam) {
				mStateChanged.fireEvent(pParam);
			}
		};
	}

	//Error event. It's used in progress screen class.
	public static Event<Integer> Error() {
		return mError;
	}

	//Progress changed event. It's used in progress screen class.
	public static Event<ProgressInfo> ProgressChanged() {
		return mProgressChanged;
	}

	//Progress completed event. It's used in progress screen class.
	public static Event<ProgressInfo> ProgressCompleted() {
		return mProgressCompleted;
	}

	//State changed event. It's used in progress screen class.
	public static Event<DataTransferState> StateChanged() {
		return mStateChanged;
	}

	/**
	 * Disconnect completed event of the sender
	 * @return event
	 */
	public static Event<Void> DisconnectCompleted() {
		// Returns null until setType(SEND) has created the sender manager.
		return mSender != null ? mSender.DisconnectCompleted() : null;
	}
	
	/**
	 * Event for the receiver when this get a sender connection request and need to ask the current user if is permitted 
	 * @return event
	 */
	public static Event<String> PermissionRequest() {
		// Returns null until setType(RECEIVE) has created the receiver manager.
		return mReceiver != null ? mReceiver.PermissionRequest() : null;
	}
	
	/**
	 * This event is for the sender that it will get the users response for connection permitted 
	 * @return event
	 */
	public static Event<Boolean> PermissionResponse() {
		return mSender != null ? mSender.PermissionResponse() : null;
	}
	
	/**
	 * Event for receiver that fired when the sender add a files
	 * @return event
	 */
	public static Event<Void> FileListUpdated(){
		return mReceiver != null ? mReceiver.FileListUpdated() : null;
	}
	
	/**
	 * Event fired when all tasks to send or receive files were cancelled
	 * @return event
	 */
	public static Event<Void> CancelAll(){
		Event<Void> vResult = null;
		
		// Picks the manager by the current peer type; for IDLE or any other type the result stays
		// null.
		switch(mType) {
		case SEND:
			vResult = mSender.CancelAllDone();
			break;
		case RECEIVE:
			vResult = mReceiver.CancelAllDone();
			break;
		}
		
		return vResult;
	}
	
	/**
	 * Event when the file's transfer was completed
	 * @return event
	 */
	public static Event<Void> TransferCompleted(){
		return mTransferCompleted;
	}
	
	/**
	 * Event to the receiver when the sender was disconnected
	 * @return event
	 */
	public static Event<Void> SenderDisconnected(){
		return mReceiver != null ? mReceiver.SenderDisconnected() : null;
	}
	
	/**
	 * Like CancelAll(), returns null when the peer type is neither SEND nor RECEIVE.
	 */
	public static Event<Void> FileListChange() {
		Event<Void> vEvent = null;
		
		switch(mType) {
		case SEND:
			vEvent = mSender.FileListChange();
			break;
		case RECEIVE:
			vEvent = mReceiver.FileListChange();
			break;
		}
		
		return vEvent;
	}
	
	/**
	 * Start the sender side. The sender will work until stopSender() is called
	 */
	public static void startSender(String pIp, String deviceName) {
		//Add listeners
		mSender.ProgressChanged().addEventListener(mProgressChangedListener);
		// Requires setType(SEND) first, because mSender is only created there; otherwise these
		// calls throw NullPointerException.
		mSender.ProgressCompleted().addEventListener(mProgressCompletedListener);
		mSender.Error().addEventListener(mErrorListener);
		mSender.TransferCompleted().addEventListener(mTransferCompletedListener);
		mSender.StateChanged().addEventListener(mStateChangedListener);
		
		// Listeners are attached before start() so events fired right after start are not lost.
		mSender.start(pIp, deviceName);
	}
	
	/**
	 * release all resource and remove listeners of the sender
	 */
	public static void stopSender() {
		// The state is reset before the listeners are removed, so the IDLE state change can still
		// reach the engine's StateChanged event.
		mSender.setTransferState(DataTransferState.IDLE);
		
		//Remove listeners
		mSender.ProgressChanged().removeEventListener(mProgressChangedListener);
		mSender.ProgressCompleted().removeEventListener(mProgressCompletedListener);
		mSender.Error().removeEventListener(mErrorListener);
		mSender.TransferCompleted().removeEventListener(mTransferCompletedListener);
		mSender.StateChanged().removeEventListener(mStateChangedListener);
		
		//Stop manager
		mSender.stop();
	}
	
	/**
	 * Start the receiver side. The receiver will work until stopReceiver() is called
	 */
	public static void startReceiver() {
		//Add listeners
		mReceiver.ProgressChanged().addEventListener(mProgressChangedListener);
		// Requires setType(RECEIVE) first, because mReceiver is only created there.
		mReceiver.ProgressCompleted().addEventListener(mProgressCompletedListener);
		mReceiver.Error().addEventListener(mErrorListener);
		mReceiver.TransferCompleted().addEventListener(mTransferCompletedListener);
		mReceiver.StateChanged().addEventListener(mStateChangedListener);
		
		mReceiver.start();
	}
	
	/**
	 * release all resource and remove listeners of the receiver
	 */
	public static void stopReceiver() {
		// Clears the SoftAP ready flag first, so nothing treats the access point as ready while
		// the receiver shuts down.
		UTREngine.setSoftAPReady(false);
		// As with the sender, IDLE is set while the listeners are still attached.
		mReceiver.setDataTransferState(DataTransferState.IDLE);
		
		// Remove listeners
		mReceiver.ProgressChanged().removeEventListener(mProgressChangedListener);
		mReceiver.ProgressCompleted().removeEventListener(mProgressCompletedListener);
		mReceiver.Error().removeEventListener(mErrorListener);
		mReceiver.TransferCompleted().removeEventListener(mTransferCompletedListener);
		mReceiver.StateChanged().removeEventListener(mStateChangedListener);
		
		mReceiver.stop();
	}
	
	/**
	 * Cancel all intents the receiver or intents sender
	 */
	public static void cancelAll() {
		// Does nothing while the peer type is IDLE or any other type than SEND or RECEIVE.
		switch(mType) {
		case SEND:
			mSender.cancelAll(PeerType.SEND);
			break;
		case RECEIVE:
			mReceiver.cancelAll(PeerType.RECEIVE);
			break;
		}
	}
	
	public static void cancelTransfer() {
		
	}
	
	/**
	 * Send the response to the sender for permission authorization
	 * @param connectionPermitted
	 */
	public static void sendConnectionResponse(Boolean connectionPermitted) {
		mReceiver.sendConnectionResponse(connectionPermitted);
	}
	
	/**
	 * Set the files for sending
	 * @param pFiles
	 */
	public static void setFilePathList(List<String> pFiles) {
		mSender.setFilePathList(pFiles);
	}
	
	/**
	 * Call this method for send the files
	 */
	public static void sendFiles() {
		mSender.sendFiles();
	}
	
	/**
	 * Cancel the files at the given indexes, on the sender or on the receiver side
	 * @param pIndexList
	 */
	public static void cancelFiles(List<Integer> pIndexList) {
		switch (mType) {
		case SEND:
			mSender.cancelFiles(pIndexList);
			break;
		case RECEIVE:
			// On the receiver side the indexes are passed to cancelIntent() rather than
			// cancelFiles().
			mReceiver.cancelIntent(pIndexList);
			break;
		}
	}
	
	/**
	 * Get the file intent list
	 * @return file list
	 */
	public static List<FileInfo> getFileInfoList() {
		// Stays null when no side is selected, so callers must handle null as well as an empty
		// list.
		List<FileInfo> fileList = null;
		
		switch(mType) {
		case SEND:
			fileList = mSender.getFileInfoList();
			break;
		case RECEIVE:
			fileList = mReceiver.getFileInfoList();
			break;
		}
		
		return fileList;
	}
	
	/**
	 * get the list of progress intents
	 * @return progress intent list
	 */
	public static List<ProgressInfo> getProgressList() {
		List<ProgressInfo> progressList = null;
		
		switch(mType) {
		case SEND:
			progressList = mSender.getProgressList();
			break;
		case RECEIVE:
			progressList = mReceiver.getProgressList();
			break;
		}
		
		return progressList;
	}
	
	/**
	 * Send disconnect message to the counter party 
	 */
	public static void sendDisconnectMessage() {
		switch (mType) {
		case SEND:
			mSender.sendDisconnectMessage();
			break;
		case RECEIVE:
			mReceiver.sendDisconnectMessage();
			break;
		}
	}
	
	/**
	 * Send add file message from the sender to the receiver, this method is only for the sender
	 * @param pFiles
	 */
	public static void sendAddFilesMessage(List<String> pFiles) {
		// Only the sender adds files; for any other peer type the call is silently ignored.
		switch (mType) {
		case SEND:
			mSender.sendAddFileMessage(pFiles);
			break;
		}
	}
	
	/**
	 * Get the type of peer
	 * @return
	 */
	public static PeerType getType() {
		return mType;
	}
	
	/**
	 * Set the type of peer that is playing in the transfer
	 * @param pType
	 */
	public static void setType(PeerType pType) {
		// The type is stored before the manager exists; an existing manager is reused, so its
		// state survives switching sides and back.
		mType = pType;
		
		switch (mType) {
		case SEND:
			if (mSender == null) {
				mSender = new SenderManager();
			}
			break;
		case RECEIVE:
			if (mReceiver == null) {
				mReceiver = new ReceiverManager();
			}
			break;
		}
	}
	
	/**
	 * Get the name of a device that is connected with the sender or the receiver
	 * @return
	 */
	public static String getConnectedDeviceName() {
		// Stays empty when no side is selected.
		String deviceName = "";
		
		switch (mType) {
		case SEND:
			deviceName = mSender.getConnectedDeviceName();
			break;
		case RECEIVE:
			deviceName = mReceiver.getConnectedDeviceName();
			break;
		}
		
		return deviceName;
	}
	
	/**
	 * Set the name of a device that is connected with the sender or the receiver
	 * @param pName
	 */
	public static void setConnectedDeviceName(String pName) {
		switch (mType) {
		case SEND:
			mSender.setConnectedDeviceName(pName);
			break;
		case RECEIVE:
			mReceiver.setConnectedDeviceName(pName);
			break;
		}
	}
	
	/**
	 * Get the current number of bytes sent or receive.
	 * @return
	 */
	public static long getCurrentBytes() {
		// -1 means no side is selected, as opposed to 0 bytes transferred.
		long vCurrentBytes = -1;
		switch(mType) {
		case SEND:
			vCurrentBytes = mSender.getInternalBytesSent();
			break;
		case RECEIVE:
			vCurrentBytes = mReceiver.getBytesReceived();
			break;
		}
		
		return vCurrentBytes;
	}
	
	/**
	 * Get the total of bytes to be send.
	 * @return
	 */
	public static long getTotalBytes() {
		// -1 means no side is selected; on the receiver this is the total the receiver expects.
		long vTotalBytes = -1;
		switch(mType) {
		case SEND:
			vTotalBytes = mSender.getTotalBytes();
			break;
		case RECEIVE:
			vTotalBytes = mReceiver.getExpectedTotalBytes();
			break;
		}
		
		return vTotalBytes;
	}

}
