/*
 * Receives files over a TransportManager connection and writes them into the app folder, one after
 * another in list order. start() connects transport events to the listeners built in
 * setupEvents(). Control messages go to the current receiver state, and the state machine is then
 * run. Data packets are split at file boundaries and written by onPacketReceived. A list of
 * FileInfo and a list of ProgressInfo at the same indexes hold the files and each one's state, and
 * byte counters compared with an expected total decide when the transfer is complete. Cancels of
 * all files or of chosen files update both lists, the counters and the peer.
 */
package com.samsung.wifitransfer.transfermodule;

import android.content.Context;
import android.widget.Toast;

import com.samsung.wifitransfer.R;
import com.samsung.wifitransfer.UTRApplication;
import com.samsung.wifitransfer.transfermodule.model.ProgressInfo;
import com.samsung.wifitransfer.transfermodule.protocol.FileInfo;
import com.samsung.wifitransfer.transfermodule.protocol.IBaseMessage;
import com.samsung.wifitransfer.transfermodule.statemachine.AbstractReceiverState;
import com.samsung.wifitransfer.transfermodule.statemachine.TransferStateMachine;
import com.samsung.wifitransfer.transfermodule.statemachine.receive.RCV_Connect;
import com.samsung.wifitransfer.utils.Event;
import com.samsung.wifitransfer.utils.IEventListener;
import com.samsung.wifitransfer.utils.PeerType;
import com.samsung.wifitransfer.utils.SLog;
import com.samsung.wifitransfer.utils.TimerEvent;
import com.samsung.wifitransfer.utils.UTRConstant;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ReceiverManager {
	
	private TransportManager mTranspManager;
	/**
	 * Listeners are kept in fields so stop() can remove the same instances that start() added.
	 */
	private IEventListener<Integer>          mReceiveErrorListener;
	private IEventListener<IBaseMessage>     mReceiveMessageListener;
	private IEventListener<UTRPacket>        mPacketReceivedListener;
	private IEventListener<Void>             mAvailabilityListener;
	private IEventListener<Void>             mStateMachineEnded;
	
	/**
	 * Names longer than this are shortened in generateFileName; EXTENSION_LENGTH is the room left
	 * for the extension when cutting.
	 */
	private static final int FILE_NAME_LIMIT_LENGTH = 254;
	private static final int EXTENSION_LENGTH = 4;
	
	/**
	 * Files announced by the sender; null until setFileInfoList runs, which must come before
	 * addNewFiles or any packet.
	 */
	private List<FileInfo> mFileInfoList;
	/**
	 * Index into mFileInfoList of the file being written or the next one to look at; createNewFile
	 * moves it past entries whose progress is no longer IDLE.
	 */
	private int mCurrentFileIndex;
	private volatile FileInfo mCurrentFileInfo;
	/**
	 * Bytes of the current file written so far; zero means the next byte opens a new file through
	 * createNewFile, so setting it to zero is how the next file is started.
	 */
	private volatile long mCurrentFileBytesLoaded;
	
	private FileOutputStream mFileOutputStream = null;
	// The current file as created, under its unique name ("a(1).bin" when "a.bin" exists).
	private File mCurrentFile;
	
	/**
	 * Completion target: it grows in addNewFiles while transporting and shrinks by whole file
	 * sizes in cancelFiles.
	 */
	private long mExpectedTotalBytes;
	/**
	 * Sum of bytes written across all files of the transfer, compared with mExpectedTotalBytes
	 * after each packet.
	 */
	private volatile long mBytesReceived;
	/**
	 * null means the user has not yet answered the connection request; reset and stop set it back
	 * to null.
	 */
	private Boolean mIsConnectionPermitted = null;
	/**
	 * Guards mBytesReceived for getBytesReceived and the availability step, which run outside this
	 * object's monitor.
	 */
	final private Object mLock = new Object();
	private String mConnectedDeviceName = "";
	/**
	 * Last percentage reported, so updateProgress reports each value once.
	 */
	private int mOldProgressValue;
	
	private DataTransferState mDataTransferState = DataTransferState.IDLE;
	
	private Event<Integer>		mError = new Event<Integer>();
	private Event<ProgressInfo>	mProgressChanged = new Event<ProgressInfo>();
	private Event<ProgressInfo>	mProgressCompleted = new Event<ProgressInfo>();
	private Event<DataTransferState>	mStateChanged = new Event<DataTransferState>();
	private Event<Void>	mFileListUpdated = new Event<Void>();
	private Event<Void>	mSenderDisconnected = new Event<Void>();
	private volatile Event<Void> mFileListChange = new Event<Void>();
	private Event<String> 	mPermissionRequest = new Event<String>();
	private Event<Void> mCancelAllDone = new Event<Void>();
	private Event<Void> mTransferCompleted = new Event<Void>();
	private TransferStateMachine mStateMachine = new TransferStateMachine();
	/**
	 * Gate for incoming packets: false drops them. Cancels and write failures set it false; reset
	 * or the availability step set it true again.
	 */
	private volatile boolean mIsReceivingData = true;
	// Packets read from the data channel, written or dropped.
	private volatile int mPacketsRead;
	/**
	 * Files written whole; when the remaining bytes run out after a cancel, any success gives
	 * COMPLETED and none gives CANCELED.
	 */
	private volatile int mSuccessfulTransferredFiles = 0;
	/**
	 * One entry per file, at the same index as in mFileInfoList.
	 */
	private List<ProgressInfo> mProgressList = new ArrayList<ProgressInfo> ();
	
	/**
	 * Only the listeners are built here; nothing is registered until start().
	 */
	public ReceiverManager() {
		setupEvents();
	}
	
    /**
     * Called before each new file, so the folder is made again if it was removed; a failure only
     * shows a short toast.
     */
    private void createFolder(){
		File appFolder = new File(UTRConstant.APP_FOLDER);
		if(!appFolder.exists()){
			if(appFolder.mkdirs() == false){
				Context context = UTRApplication.getContext();
				Toast.makeText(context, context.getString(R.string.error_create_folder), Toast.LENGTH_SHORT).show();
			}
		}
	}
    
    public void setupEvents(){

		mStateMachineEnded = new IEventListener<Void>() {
			@Override
			public void onEvent(Void pParam) {
				restartStateMachine();
			}
		};
	      
		// The count rises for dropped packets as well, so the availability step can see data still
		// arriving after a cancel.
		mPacketReceivedListener = new IEventListener<UTRPacket>() {
			@Override
			public void onEvent(UTRPacket pParam) {
				mPacketsRead++;
				if (ReceiverManager.this.mIsReceivingData) {
					onPacketReceived(pParam);
				}
			}
		};

		mReceiveMessageListener = new IEventListener<IBaseMessage>() {
			@Override
			public void onEvent(IBaseMessage pParam) {
				
				// Needs start() to have set a receiver state; the message is handed to that state
				// and the machine is run to act on it.
				AbstractReceiverState currentReceiverState = (AbstractReceiverState)mStateMachine.getCurrentState();
				currentReceiverState.setMessage(pParam);
				mStateMachine.run();
				
			}
		};
	
		mReceiveErrorListener = new IEventListener<Integer>() {
			@Override
			public void onEvent(Integer pParam) {
				
				// While idle, errors go straight to Error listeners. During a transfer, any code
				// except disk full cancels it. In other states, errors are ignored here.
				switch (mDataTransferState) {
				case IDLE:
					mError.fireEvent(pParam);
					break;                               
				case TRANSPORTING:
					if(pParam.intValue() != UTRConstant.ERROR_DISK_FULL){
							setDataTransferState(DataTransferState.CANCELED);
							updateProgressStateToCanceled();
							mError.fireEvent(pParam);
							
							// Only a file partly received is deleted, not one received whole.
							if(mCurrentFileInfo != null && mCurrentFileBytesLoaded > 0){
								boolean deleted = mCurrentFile.delete();		
	
								if(deleted){
									SLog.Log("ReceiverManager.cancelAll", "FileDeleted");
								}else{
									SLog.Log("ReceiverManager.cancelAll", "FileNotDeleted");
								}
						   }
					}
				break;
				default:
					break;
				}
			}
			
		};
		
		// Handles the transport's Availability event; it is synchronized on the listener itself,
		// so onPacketReceived can keep taking and dropping packets meanwhile.
		mAvailabilityListener = new IEventListener<Void>() {
			@Override
			public synchronized void onEvent(Void pParam) {
				// Bytes of the canceled file sent before the cancel can still be on their way on
				// the data connection: they are dropped until none came for half a second.
				int packetsRead;
				do {
					packetsRead = mPacketsRead;
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} while (packetsRead != mPacketsRead);
				synchronized(mLock){
					// cancelFiles took the canceled file's whole size off the expected total, and
					// taking its partial bytes off here balances the counters. Example: files of
					// 100 and 100, with 150 received and the second canceled at 50: expected
					// becomes 100 and received becomes 100, so the transfer ends as COMPLETED.
					mBytesReceived -= mCurrentFileBytesLoaded;
					if(mBytesReceived == mExpectedTotalBytes){
						if(mSuccessfulTransferredFiles > 0){
							setDataTransferState(DataTransferState.COMPLETED);
						}
						else{
							setDataTransferState(DataTransferState.CANCELED);
						}
					} else {
						// Other files remain: zero makes the next packet open the next IDLE file,
						// which skips the canceled one.
						mCurrentFileBytesLoaded = 0;
						mIsReceivingData = true;
					}
					
					mTranspManager.sendCancelResponse("xxxxxxxxxxxxxxxxx",true);
				}
			}
			
		};
		
	}
	/**
	 * Undoes start(): sockets are closed and each listener start() added is removed, so a later
	 * start() does not register them twice.
	 */
	public void stop(){
		mTranspManager.closeSockets();
		mIsConnectionPermitted = null;
		mTranspManager.Error().removeEventListener(mReceiveErrorListener);
		mTranspManager.MessageReceived().removeEventListener(mReceiveMessageListener);
		mTranspManager.PacketReceived().removeEventListener(mPacketReceivedListener);
		mTranspManager.Availability().removeEventListener(mAvailabilityListener);
		mStateMachine.StateMachineEnded().removeEventListener(mStateMachineEnded);
	}
	
	/**
	 * Run when the state machine ends: a new TransportManager is created and, if listening starts,
	 * the machine begins again at RCV_Connect.
	 */
	public void restartStateMachine() {
		stop();
		start();
	}
	
	public boolean getIsReceivingData() {
		return mIsReceivingData;
	}
	
	public String getConnectedDeviceName() {
		return mConnectedDeviceName;
	}

	public void setConnectedDeviceName(String pName) {
		mConnectedDeviceName = pName;
	}
	
	public DataTransferState getDataTransferState() {
		return mDataTransferState;
	}
	
	/**
	 * Every call is announced through StateChanged, even when the state is set to the value it
	 * already has.
	 */
	public void setDataTransferState(DataTransferState pState) {
		mDataTransferState = pState;
		mStateChanged.fireEvent(mDataTransferState);
	}
	
	public long getBytesReceived() {
		synchronized(mLock){
			return mBytesReceived;
		}
	}
	
	public long getExpectedTotalBytes() {
		return mExpectedTotalBytes;
	}
	
	public void setExpectedTotalBytes(long pExpectedTotal){
		mExpectedTotalBytes = pExpectedTotal;
	}
	
	public TransportManager getTransportManager() {
		return mTranspManager;
	}
	
	public Event<Integer> Error() {
		return mError;
	}
	
	public Event<Void> TransferCompleted() {
		return mTransferCompleted;
	}
	
	public Event<ProgressInfo> ProgressChanged() {
		return mProgressChanged;
	}

	public Event<ProgressInfo> ProgressCompleted() {
		return mProgressCompleted;
	}
	
	public Event<DataTransferState> StateChanged() {
		return mStateChanged;
	}
	
	public Event<Void> FileListUpdated() {
		return mFileListUpdated;
	}
	
	public Event<String> PermissionRequest() {
		return mPermissionRequest;
	}

	public Event<Void> SenderDisconnected(){
		return mSenderDisconnected;
	}
	
	public Event<Void> CancelAllDone(){
		return mCancelAllDone;
	}
	
	public synchronized Event<Void> FileListChange(){	
		return mFileListChange;
	}
	
	public void cancel() {
		
	}
	
	public FileInfo getCurrentFileInfo() {
		return mCurrentFileInfo;
	}
	
	/**
	 * Each call makes a new transport instance; the first receiver state is set only if the
	 * control channel starts listening.
	 */
	public void start() {
		
		mTranspManager = TransportManager.createInstance(null, 32000);
		mTranspManager.Error().addEventListener(mReceiveErrorListener);
		mTranspManager.MessageReceived().addEventListener(mReceiveMessageListener);
		mTranspManager.PacketReceived().addEventListener(mPacketReceivedListener);
		mTranspManager.Availability().addEventListener(mAvailabilityListener);
		mStateMachine.StateMachineEnded().addEventListener(mStateMachineEnded);
		
		boolean isListeningEnabled = mTranspManager.initControlChannel(false);
		
		if (isListeningEnabled) {
			mStateMachine.setCurrentState(new RCV_Connect(this));			
		}
	}
		
	/**
	 * Files added while transporting extend the running totals; otherwise the totals restart from
	 * this batch. New progress entries take the indexes after the current list, for example 3 and
	 * 4 when 3 files exist, so they are numbered before addAll grows the list.
	 */
	public synchronized void addNewFiles(long pTotalSize, List<FileInfo> pFiles){
		if(getDataTransferState() == DataTransferState.TRANSPORTING){
			mExpectedTotalBytes += pTotalSize;
		}else{
			mExpectedTotalBytes = pTotalSize;
			mBytesReceived = 0;
		}
		
		for (int i = 0; i < pFiles.size(); i++){
			ProgressInfo progressInfo = new ProgressInfo();
			progressInfo.setFileIndex(mFileInfoList.size() + i);
			progressInfo.setValue(0);
			progressInfo.setState(DataTransferState.IDLE);
			mProgressList.add(progressInfo);
		}
	
		mFileInfoList.addAll(pFiles);
		mFileListChange.fireEvent(null);
	}
	
	/**
	 * Writes a packet into one or more files in list order, splitting it where a file ends.
	 * Example: a file of size 100 with 80 bytes written gets a 50-byte packet. Since 130 is not
	 * below 100, 20 bytes finish the file, and the other 30 open the next file on the next pass of
	 * the loop.
	 */
	private synchronized void onPacketReceived(UTRPacket pParam) {
		// A cancel can take the monitor after the listener's check: its packets are dropped here.
		if (!mIsReceivingData) {
			return;
		}
		try {
			byte[] buffer = pParam.getData();
			int bufferSize = pParam.getSize();
			
			int bufferBytesRead = 0;
			while (bufferBytesRead < bufferSize) {
				
				if(mCurrentFileBytesLoaded == 0){
					createNewFile();
				}
				
				if(mFileOutputStream != null){
					int bufferRemainingBytes = bufferSize - bufferBytesRead;
					// Strictly less: a packet that ends exactly at the file's size takes the
					// branch that closes the file.
					if ((mCurrentFileBytesLoaded + bufferRemainingBytes) < mCurrentFileInfo.getSize()) {
						SLog.Log("ReceiverManager.handlePacket", "Flag: " + mIsReceivingData);
				
						mFileOutputStream.write(buffer, bufferBytesRead, bufferRemainingBytes);
						mCurrentFileBytesLoaded += bufferRemainingBytes;
						mBytesReceived += bufferRemainingBytes;
						bufferBytesRead += bufferRemainingBytes;
						updateProgress(false);
						
					} else {
						// This fits in an int because, in this branch, it is at most
						// bufferRemainingBytes; for a file of size zero it is 0 and the file is
						// finished without using any bytes.
						long fileBytesRemain = mCurrentFileInfo.getSize() - mCurrentFileBytesLoaded;
						mFileOutputStream.write(buffer, bufferBytesRead, (int) fileBytesRemain);
						mFileOutputStream.close();
						mCurrentFileBytesLoaded += fileBytesRemain;
						mBytesReceived += fileBytesRemain; 
						bufferBytesRead += fileBytesRemain;
						updateProgress(true);
						mCurrentFileIndex++;
						mSuccessfulTransferredFiles++;
						mCurrentFileBytesLoaded = 0;
					}
				} else {
					// No IDLE file is left, or the file could not be created: the IOException
					// handler below ends the transfer.
					throw new IOException("No file to write to");
				}
			}
			
			// All expected bytes are in: the sender is told, the data channel is stopped, and
			// TransferCompleted fires after a 500 ms timer.
			if(mBytesReceived == mExpectedTotalBytes) {	
				mTranspManager.sendCompletedResponse("xxxxxxxxxxxxx");
				
				setDataTransferState(DataTransferState.COMPLETED);
				mTranspManager.stopDataChannel();
				
				TimerEvent timerEvent = new TimerEvent(500);
				timerEvent.run(new IEventListener<Void>() {
					@Override
					public void onEvent(Void pParam) {
						mTransferCompleted.fireEvent(null);
					}
				});
	
			}
			
		
		} catch (FileNotFoundException e) {
			// FileNotFoundException is an IOException, so it is caught here first and only logged,
			// with no cancel.
			e.printStackTrace();
			SLog.Log("ReceiverManager.handlePacket", "File not found exception.");
		} catch (IOException e) {
			e.printStackTrace();
			SLog.Log("ReceiverManager.handlePacket", "IOException - Cannot write on file.");
			// The files can't be stored: the transfer ends, and the sender is told, as for too
			// little free storage at the start.
			mIsReceivingData = false;
			mTranspManager.sendErrorMessage("xxxxxxxxxxxxx", UTRConstant.ERROR_DISK_FULL, "Cannot write on file");
			setDataTransferState(DataTransferState.CANCELED);
			updateProgressStateToCanceled();
			mError.fireEvent(UTRConstant.ERROR_DISK_FULL);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The percentage is floor(loaded / size * 100) in float, so 50 of 200 bytes gives 25.
	 * Mid-file, a message goes to the sender only when the value differs from the last one sent.
	 * At a file's end, 100 is always reported and ProgressCompleted fires. The progress entry is
	 * found by the file's id.
	 */
	private synchronized void updateProgress(boolean pEndOfFile){
		int progressValue = (int)Math.floor((float)mCurrentFileBytesLoaded / mCurrentFileInfo.getSize() * 100);
		
		ProgressInfo progressInfo = mProgressList.get(mCurrentFileInfo.getId());
		progressInfo.setState(DataTransferState.TRANSPORTING);
		progressInfo.setValue(progressValue);
			
		if(pEndOfFile){
			progressInfo.setValue(100);
			mTranspManager.sendReportProgressMessage("xxxxxxxxxxxxx",
					mCurrentFileInfo.getId(),
					"",
					progressInfo.getValue(),
					mCurrentFileBytesLoaded);
			progressInfo.setState(DataTransferState.COMPLETED);
			mProgressCompleted.fireEvent(progressInfo);
			
		} else if(mOldProgressValue != progressValue) {
			mProgressChanged.fireEvent(progressInfo);
	
			mTranspManager.sendReportProgressMessage("xxxxxxxxxxxxx",
					mCurrentFileInfo.getId(),
					"",
					progressValue,
					mCurrentFileBytesLoaded);
			
			mOldProgressValue = progressValue;
		}
	
	}
	
	/**
	 * Clears counters for a new transfer; the file and progress lists and mExpectedTotalBytes keep
	 * their values.
	 */
	public synchronized void reset() {
		mCurrentFileBytesLoaded = 0;
		mBytesReceived = 0;
		mCurrentFileIndex = 0;
		mIsReceivingData = true;
		mIsConnectionPermitted = null;
		mOldProgressValue = 0;
		mSuccessfulTransferredFiles = 0;
	}
	
	/**
	 * Keeps only the last path element of the sender's name, so any directory part is dropped; "."
	 * and ".." become "_" and "__".
	 */
	private static String localFileName(String pName) {
		String name = new File(pName).getName();
		if (name.equals(".") || name.equals("..")) {
			name = name.replace('.', '_');
		}
		return name;
	}
	
	private synchronized boolean checkIfNameExist(String fileName) {
		File f = new File(UTRConstant.APP_FOLDER + fileName);
		return f.exists();
	}
	
	/**
	 * Names over 254 characters keep their first 250 characters plus the extension from the last
	 * dot. Then, while a file of that name exists, a copy number is put before the extension. Each
	 * try is built from the same base name: "a.bin", "a(1).bin", "a(2).bin".
	 */
	private synchronized String generateFileName(String originalFileName) {
		int copyNumber = 0;
		int startExtensionIndex;
		
		if (originalFileName.length() > FILE_NAME_LIMIT_LENGTH) {
			// the cut of extension, for a best file naming and more for a good extension.
			startExtensionIndex = originalFileName.lastIndexOf('.');
			if (startExtensionIndex < 0) {
				// no extension: treat it as empty
				startExtensionIndex = originalFileName.length();
			}
			String extension = originalFileName.substring(startExtensionIndex);
			
			// FILE_NAME_LIMIT_LENGTH - EXTENSION_LENGTH = 250, for have margin space to insert "(number)"
			originalFileName = originalFileName.substring(0, FILE_NAME_LIMIT_LENGTH - EXTENSION_LENGTH);
			originalFileName+= extension;
		}
		
		String newFileName = originalFileName;
		
		while(checkIfNameExist(newFileName)){
			copyNumber++;
			String suffix = "(" + copyNumber + ")";
			startExtensionIndex = originalFileName.lastIndexOf('.');
			if (startExtensionIndex < 0) {
				startExtensionIndex = originalFileName.length();
			}
			String extension = originalFileName.substring(startExtensionIndex);
			
			// No room for the suffix: the base is cut so that base, suffix and a four-character
			// extension fit in 254. Example: a 254-character name ending ".txt" with "(1)" keeps
			// 247 characters.
			if(originalFileName.length() + suffix.length() > FILE_NAME_LIMIT_LENGTH){
				
				StringBuilder sbNewFileName2 = new StringBuilder(originalFileName.substring(0, FILE_NAME_LIMIT_LENGTH - EXTENSION_LENGTH - suffix.length()));
				sbNewFileName2.append(suffix);
				sbNewFileName2.append(extension);
				newFileName = sbNewFileName2.toString();
				
			}else{
				StringBuilder sbNewFileName = new StringBuilder (originalFileName.substring(0, startExtensionIndex));
				sbNewFileName.append(suffix);	
				sbNewFileName.append(extension);
				newFileName = sbNewFileName.toString();
			}
		}
		return newFileName;
	
	}
		
	/**
	 * Opens the next file to write. Starting at mCurrentFileIndex, it takes the first entry whose
	 * progress is still IDLE, so completed and canceled files are skipped. If none is left, or the
	 * file is not created, mFileOutputStream stays null.
	 */
	private synchronized void createNewFile() {
		createFolder();
		// The previous file's stream is closed: no bytes of the next file can reach it.
		try {
			if (mFileOutputStream != null) {
				mFileOutputStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		mFileOutputStream = null;
		
		boolean findValidFileInfo = false;
		
		while(findValidFileInfo == false
				&& mCurrentFileIndex < mFileInfoList.size()){
			ProgressInfo progress = mProgressList.get(mCurrentFileIndex);
			if(progress.getState() == DataTransferState.IDLE) {
				mCurrentFileInfo = mFileInfoList.get(mCurrentFileIndex);
				findValidFileInfo = true;
			}else{
				mCurrentFileIndex++;
			}
		}
		if(findValidFileInfo){
			try {
				String fileName = generateFileName(localFileName(mCurrentFileInfo.getName()));
				String filePath = UTRConstant.APP_FOLDER + fileName;

				File f = new File(filePath);
				mCurrentFile = f;
				
				// false leaves no stream, which the packet handler treats as a write failure.
				boolean isAllocated = f.createNewFile();
			
				if (isAllocated) {
					mFileOutputStream = new FileOutputStream(f);
				}	
			
			} catch (IOException e) {
				e.printStackTrace();
			}
		}	
	}
		
	/**
	 * Stops the whole transfer: progress not yet completed becomes CANCELED, packets are dropped
	 * from now on, and a partly written file is removed. With SEND, the peer gets a cancel-all
	 * response and CancelAllDone fires 500 ms later; with RECEIVE, a cancel-all message is sent.
	 */
	public synchronized void cancelAll(PeerType pSource) {
		updateProgressStateToCanceled();
		SLog.Log("ReceiverManager.cancelAll" , "Start");
		mIsReceivingData = false;
		
		// Only a file partly received is deleted: none before the first byte, nor one received whole.
		boolean deleted = mCurrentFileBytesLoaded > 0 && mCurrentFile.delete();		
	
		if(deleted){
			SLog.Log("ReceiverManager.cancelAll", "FileDeleted");
		}else{
			SLog.Log("ReceiverManager.cancelAll", "FileNotDeleted");
		}

		
		if (pSource == PeerType.SEND) {
			mTranspManager.sendCancelAllResponse("xxxxxxxxxxxxxxxxxxxxxxx",true);
			TimerEvent timerEvent = new TimerEvent(500);
			
			timerEvent.run(new IEventListener<Void>() {
				@Override
				public void onEvent(Void pParam) {
					mCancelAllDone.fireEvent(null);
				}
			});
			
		} else if (pSource == PeerType.RECEIVE) {
			mTranspManager.sendCancelAllMessage("xxxxxxxxxxxxxxxxxxxxxxx");
		}
		setDataTransferState(DataTransferState.CANCELED);
	}
	
	/**
	 * Completed files keep their state; FileListChange listeners are notified while mLock is held.
	 */
	private void updateProgressStateToCanceled() {
		
		for (int i = 0; i<mProgressList.size(); i++) {
			ProgressInfo progress =  mProgressList.get(i); 
			if (progress.getState()!= DataTransferState.COMPLETED ) {
				progress.setState(DataTransferState.CANCELED);
			}
		}
		synchronized(mLock){
			mFileListChange.fireEvent(null);
		}
	}
	/**
	 * Only sends the request for these file indexes to the peer; nothing local changes here.
	 */
	public void cancelIntent(List<Integer> pFiles){
		mTranspManager.sendCancelFileIntentMessage("xxxxxx", pFiles);
	}
	
	/**
	 * Each entry of pFiles is an index into mFileInfoList. The first entry with that file's id
	 * gets its progress set to CANCELED, and the file's whole size leaves the expected total. A
	 * canceled current file is deleted and receiving pauses; otherwise the cancel is answered at
	 * once.
	 */
	public synchronized void cancelFiles(List<Integer> pFiles) {
	
		boolean isCurrentFileCanceled = false;
		long totalBytesCanceled = 0;
		
		for(int i = 0; i < pFiles.size(); i++){
			int index = pFiles.get(i);
			FileInfo canceledFileInfo = mFileInfoList.get(index);
			for (int j = 0; j < mFileInfoList.size(); j++){
				FileInfo fileInfo = mFileInfoList.get(j);
				if(fileInfo.getId() == canceledFileInfo.getId()){
					ProgressInfo progress = mProgressList.get(j);
					progress.setState(DataTransferState.CANCELED);
					totalBytesCanceled += canceledFileInfo.getSize();
					if(mCurrentFileInfo != null && canceledFileInfo.getId() == mCurrentFileInfo.getId()){
						isCurrentFileCanceled = true;
					}
					break;
				}
			}
		}
		mExpectedTotalBytes -= totalBytesCanceled;
		mFileListChange.fireEvent(null);
	
		if(isCurrentFileCanceled){
			mIsReceivingData = false;
			File file = mCurrentFile;
			boolean deleted = file.delete();
			if(deleted == false){
				SLog.Log("ReceiverManager.handlePacket", "Error while deleting the requested file: " + file.getName());
			}
			// No cancel response is sent in this branch; the availability listener sends one.
			mTranspManager.scanDataChannelAvailability();	
		}else{
			mTranspManager.sendCancelResponse("xxxxxxxxxxxxxx",true);
		}		
	}
	
	public synchronized List<FileInfo> getFileInfoList() {
		return mFileInfoList;
	}
	
	public List<ProgressInfo> getProgressList () {
		return mProgressList;
	}

	/**
	 * Replaces the list and rebuilds one IDLE progress entry per file from index 0. The given list
	 * is stored as is, so later addNewFiles calls add to the caller's list.
	 */
	public synchronized void setFileInfoList(List<FileInfo> fileInfoList) {
		mFileInfoList = fileInfoList;
	
		mProgressList.clear();
		for (int i = 0; i < fileInfoList.size(); i++) {
			ProgressInfo progressInfo = new ProgressInfo();
			progressInfo.setFileIndex(i);
			progressInfo.setValue(0);
			progressInfo.setState(DataTransferState.IDLE);
			mProgressList.add(progressInfo);
		}
	
		mFileListUpdated.fireEvent(null);
	}
	
	/**
	 * Stores the user's answer and runs the state machine so the current state can act on it.
	 */
	public void sendConnectionResponse(Boolean pIsPermitted) {
		mIsConnectionPermitted = pIsPermitted;
		mStateMachine.run();
	}
	
	public Boolean isConnectionPermitted() {
		return mIsConnectionPermitted;
	}
	
	public void setIsConnectionPermitted(Boolean pIsConnectionPermitted) {
		mIsConnectionPermitted = pIsConnectionPermitted;
	}
	
	public void sendDisconnectMessage() {
		mTranspManager.sendDisconnectMessage("xxxxxxxxx");
	}
}
