/*
 * Runs the sending side of a file transfer. It turns file paths into FileInfo and ProgressInfo
 * entries, drives a sender state machine with messages from the TransportManager, and streams file
 * bytes to the peer on a background thread. mFileInfoList and mProgressList stay parallel: entry j
 * of each describes the same file. start must run before anything that uses the transport, and
 * stop removes the listeners that start adds. The thread, cancelFiles and cancelAll share
 * mInternalBytesSent and mTotalBytes, and the transfer counts as done when the two are equal.
 */
package com.samsung.wifitransfer.transfermodule;

import com.samsung.wifitransfer.transfermodule.model.ProgressInfo;
import com.samsung.wifitransfer.transfermodule.protocol.FileInfo;
import com.samsung.wifitransfer.transfermodule.protocol.IBaseMessage;
import com.samsung.wifitransfer.transfermodule.statemachine.AbstractSenderState;
import com.samsung.wifitransfer.transfermodule.statemachine.TransferStateMachine;
import com.samsung.wifitransfer.transfermodule.statemachine.sender.SND_Connect;
import com.samsung.wifitransfer.utils.Event;
import com.samsung.wifitransfer.utils.IEventListener;
import com.samsung.wifitransfer.utils.PeerType;
import com.samsung.wifitransfer.utils.UTRConstant;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SenderManager {
	/**
	 * Next id to give a new file; start resets it to 0, so ids line up with list positions.
	 */
	private int mMaxId;
	private long mTotalBytes;
	private TransportManager mTranspManager;
	private Event<Integer> mError = new Event<Integer>();
	private Event<ProgressInfo> mProgressChanged = new Event<ProgressInfo>();
	private Event<ProgressInfo> mProgressCompleted = new Event<ProgressInfo>();
	private Event<DataTransferState> mStateChanged = new Event<DataTransferState>();
	private Event<Void> mDisconnectCompleted = new Event<Void>();
	private Event<Boolean> mConnectionPermissionEvent = new Event<Boolean>();
	private Event<Void> mTransferCompleted = new Event<Void>();
	private Event<Void> mFileListChange = new Event<Void>();
	private Event<Void> mCancelAllDone = new Event<Void>();
	private Event<List<Integer>> mCancelFiles = new Event<List<Integer>>();
	private IEventListener<IBaseMessage> mMessageReceivedListener;
	private IEventListener<Integer> mSenderErrorListener;
	private TransferStateMachine mStateMachine = new TransferStateMachine();
	private IEventListener<Void> mStateMachineEventListener;
	private DataTransferState mDataTransferState = DataTransferState.IDLE;
	private Thread mThread;
	/**
	 * Cancelled ids held back while their file is being streamed; the thread sends them once it
	 * stops.
	 */
	private volatile List<Integer> mCanceledFileList = new ArrayList<Integer>();
	private volatile boolean mIsThereTransferedFiles = false;
	private String mDeviceName;
	/**
	 * Bytes counted as sent; it is lowered when a sent or partly sent file is cancelled, so it can
	 * still reach mTotalBytes.
	 */
	private volatile long mInternalBytesSent;
	/**
	 * Position of the last list entry the thread has moved past; start sets -1 so the first scan
	 * begins at 0.
	 */
	private int mLastSentId;
	private volatile List<FileInfo> mFileInfoList = new ArrayList<FileInfo>();
	private List<FileInfo> mNewFilesList = new ArrayList<FileInfo>();
	private List<ProgressInfo> mProgressList = new ArrayList<ProgressInfo>();
	/**
	 * Guards mCurrentFileInfo between the sending thread and cancelFiles.
	 */
	private final Object lock = new Object();
	/**
	 * File now being streamed, or null when none; null lets the thread's scan pick a new one.
	 */
	private volatile FileInfo mCurrentFileInfo;
	/**
	 * Set by cancelAll and checked before each chunk, so an abort stops within one buffer.
	 */
	private volatile boolean mAbort;
	private volatile PeerType mAbortSource;
	private String mConnectedDeviceName;

	public SenderManager() {
		setupEvents();
	}

	private void setupEvents() {
		mSenderErrorListener = new IEventListener<Integer>() {
			@Override
			public void onEvent(final Integer pParam) {
				// Errors in states other than IDLE and TRANSPORTING match no case and are dropped
				// without firing mError.
				switch (mDataTransferState) {
					case IDLE: {
						setTransferState(DataTransferState.CANCELED);
						updateProgressStateToCanceled();
						mError.fireEvent(pParam);
					}
					break;

					case TRANSPORTING: {
						// ERROR_ALERT_DISK_FULL is reported without cancelling the transfer
						if (pParam.intValue() != UTRConstant.ERROR_ALERT_DISK_FULL) {
							setTransferState(DataTransferState.CANCELED);
							updateProgressStateToCanceled();
						}

						mError.fireEvent(pParam);
					}
					break;
				}
			}
		};

		mMessageReceivedListener = new IEventListener<IBaseMessage>() {
			@Override
			public void onEvent(IBaseMessage pParam) {
				// Each incoming message is handed to the current state, which then runs; the cast
				// holds because start installs SND_Connect as the first state.
				AbstractSenderState st = (AbstractSenderState)mStateMachine.getCurrentState();
				st.setMessage(pParam);
				mStateMachine.run();
			}
		};

		mStateMachineEventListener = new IEventListener<Void>() {
			@Override
			public void onEvent(Void pParam) {
				// When the state machine ends, the sockets close and the listeners are detached.
				stop();
			}
		};
	}

	private int getLastSentId() {
		return mLastSentId;
	}

	private void setLastSentId(int pId) {
		mLastSentId = pId;
	}

	public boolean getIsThereTransferedFiles() {
		return mIsThereTransferedFiles;
	}

	public void setIsThereTransferedFiles(boolean pValue) {
		mIsThereTransferedFiles = pValue;
	}

	public void setConnectedDeviceName(String pName) {
		mConnectedDeviceName = pName;
	}

	public String getConnectedDeviceName() {
		return mConnectedDeviceName;
	}


	public long getInternalBytesSent() {
		return mInternalBytesSent;
	}

	public long getTotalBytes() {
		return mTotalBytes;
	}

	public void setTotalBytes(long mTotalBytes) {
		this.mTotalBytes = mTotalBytes;
	}

	public DataTransferState getTransferState() {
		return mDataTransferState;
	}

	public void setTransferState(DataTransferState pState) {
		// Listeners hear only real changes; setting the same state twice fires once.
		if (pState != mDataTransferState) {
			mDataTransferState = pState;
			mStateChanged.fireEvent(mDataTransferState);
		}
	}

	/**
	 * Replaces both lists, but ids keep counting from mMaxId.
	 */
	public void setFilePathList(List<String> pList) {
		mFileInfoList.clear();
		mProgressList.clear();

		for (String path : pList) {
			String[] split = path.split("/");

			// parentPath prefixes every segment but the last with a slash, so "x/y/z.png" gives
			// directory "/x/y" and name "z.png".
			String filePath = parentPath(split);
			String fileName = split[split.length - 1];

			File f = new File(filePath, fileName);

			// File.length returns 0 for a file that does not exist, so such an entry is recorded
			// with size 0.
			long len = f.length();
			FileInfo fileInfo = new FileInfo(mMaxId, fileName, len, filePath);
			ProgressInfo prInfo = new ProgressInfo();

			prInfo.setFileIndex(mMaxId);
			prInfo.setValue(0);
			prInfo.setState(DataTransferState.IDLE);

			mMaxId++;
			mFileInfoList.add(fileInfo);
			mProgressList.add(prInfo);
		}
	}

	private String parentPath(String[] split) {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < split.length - 1; i++) {
			sb.append("/" + split[i]);
		}

		return sb.toString();
	}

	/**
	 * Builds FileInfo entries without changing any member; ids start at mMaxId, so with mMaxId 3
	 * two paths get ids 3 and 4.
	 */
	private List<FileInfo> createFileListPath(List<String> pList) {
		List<FileInfo> fileList = new ArrayList<FileInfo>();
		int id = mMaxId;

		for (String path : pList) {
			String[] split = path.split("/");

			String filePath = parentPath(split);
			String fileName = split[split.length - 1];
			
			File f = new File(filePath, fileName);
			
			long len = f.length();
			FileInfo fileInfo = new FileInfo(id, fileName, len, filePath);
			
			id++;
			fileList.add(fileInfo);
		}
		
		return fileList;
	}

	/**
	 * Progress indices mMaxId + i match the ids that createFileListPath gave, as long as mMaxId
	 * has not changed since sendAddFileMessage.
	 */
	public void commitNewFiles() {
		long size = 0;

		for (int i = 0; i < mNewFilesList.size(); i++) {
			ProgressInfo prInfo = new ProgressInfo();

			prInfo.setFileIndex(mMaxId + i);
			prInfo.setValue(0);
			prInfo.setState(DataTransferState.IDLE);

			mProgressList.add(prInfo);
			
			size += mNewFilesList.get(i).getSize();
		}
		
		// While sending, the new bytes add to what remains. Otherwise both counters restart for
		// the new batch: total 100 and sent 100, then 40 bytes added, gives total 40 and sent 0.
		if (getTransferState() == DataTransferState.TRANSPORTING) {
			mTotalBytes += size;
		}
		else {
			mTotalBytes = size;
			mInternalBytesSent = 0;
		}
		
		// With 3 files listed and 2 new, the next id becomes 5.
		mMaxId = mFileInfoList.size() + mNewFilesList.size();
		mFileInfoList.addAll(mNewFilesList);

		FileListChange().fireEvent(null);
	}

	/**
	 * Each call streams at most one file; a call made while the previous thread is still alive is
	 * ignored.
	 */
	public void transferFile() {
		if ((mThread != null) && (mThread.isAlive())) {
			return;
		}

		mThread = new Thread() {
			public void run() {
				// Locks the Thread object itself, not the manager.
				synchronized (this) {
					int buffLen = UTRConstant.DATACHANNEL_BUFFER_SIZE;
					byte[] buf = new byte[buffLen];
					BufferedInputStream bis = null;
					ProgressInfo prg = null;
					boolean isCanceled = false;
					int j = getLastSentId() + 1;

					// Pick the next file that is still waiting to be sent
					while ((mCurrentFileInfo == null) && (j < mFileInfoList.size())) {
						ProgressInfo progress = mProgressList.get(j);
						FileInfo info = mFileInfoList.get(j);

						if (progress.getState() == DataTransferState.IDLE) {
							mCurrentFileInfo = info;
							prg = progress;
							break;
						}

						setLastSentId(j);
						j++;
					}

					synchronized (lock) {
						// Nothing left to send, so a completed message goes out and the thread
						// ends.
						if (mCurrentFileInfo == null) {
							mTranspManager.sendCompletedMessage("xxx", mFileInfoList.size(), mInternalBytesSent);
							return;
						}
					}

					try {
						File file = new File(mCurrentFileInfo.getPath(), mCurrentFileInfo.getName());
						long len = 0;
						int count;
						long sent = 0;

						// A file that is gone goes through cancelFiles. Since this thread is alive
						// and the file is current, the id is queued in mCanceledFileList and sent
						// below.
						if (!file.exists()) {
							List<Integer> removeList = new ArrayList<Integer>();
							removeList.add(mCurrentFileInfo.getId());
							cancelFiles(removeList);
							isCanceled = true;
						}
						else {
							len = file.length();
							if (len != mCurrentFileInfo.getSize()) {
							}

							bis = new BufferedInputStream(new FileInputStream(file));

							// Before each read, a cancel of this file or an abort of all files
							// stops the loop.
							while (sent < len) {
								synchronized (this) {
									if (prg.getState() == DataTransferState.CANCELED) {
										isCanceled = true;
									}

									if (mAbort || isCanceled) {
										break;
									}

									count = bis.read(buf, 0, buf.length);
									mTranspManager.sendData(buf, count);
									sent += count;
									mInternalBytesSent += count;
								}
							}

							// A cancel that came while the last chunk was being written.
							if (prg.getState() == DataTransferState.CANCELED) {
								isCanceled = true;
							}
						}

						// From here cancelFiles treats entry j as fully sent.
						setLastSentId(j);

						if (mAbort) {
							cancelAllFinished(mAbortSource, true);
						}
						else {
							if (isCanceled) {
								// Only this file's streamed bytes leave the sent count.
								// cancelFiles already took the full size off the total, because j
								// was past mLastSentId then. For a 1000-byte file cancelled after
								// 400 bytes, the total drops 1000 and the sent count drops 400.
								mInternalBytesSent -= sent;
							}
						}

						if (isCanceled) {
							// When the cancel ends the transfer, it finishes as COMPLETED if any
							// file went through, else as CANCELED.
							if (isTransferDone()) {
								if (getIsThereTransferedFiles()) {
									setTransferState(DataTransferState.COMPLETED);
								}
								else {
									setTransferState(DataTransferState.CANCELED);
								}
							}

							// This sends every cancel that cancelFiles held back while this file
							// was in flight, then empties the pending list, which cancelFiles
							// fills under the same monitor.
							synchronized (SenderManager.this) {
								mTranspManager.sendCancelMessage("xxxxxxxxxxxxxx", mCanceledFileList);
								mCanceledFileList.clear();
							}
						}
						else if (isTransferDone()) {
							// The last byte was sent, so the peer gets the file count and byte
							// total.
							mTranspManager.sendCompletedMessage("xxx", mFileInfoList.size(), mInternalBytesSent);
						}

						synchronized (lock) {
							// Clearing the current file lets the next transferFile call scan for
							// another.
							mCurrentFileInfo = null;
						}
					}
					catch (FileNotFoundException e) {
						// Open and read failures both put the transfer in ERROR and report
						// distinct codes.
						setTransferState(DataTransferState.ERROR);
						mError.fireEvent(UTRConstant.ERROR_FAILURE_OPEN_FILE_BEFORE_SEND);
						e.printStackTrace();
					}
					catch (IOException e) {
						setTransferState(DataTransferState.ERROR);
						mError.fireEvent(UTRConstant.ERROR_FAILURE_READ_FILE_BEFORE_SEND);
						e.printStackTrace();
					}
					finally {
						closeStream(bis);
					}
				}
			}
		};

		setTransferState(DataTransferState.TRANSPORTING);
		mThread.start();
	}

	private void closeStream(Closeable buf) {
		if (buf != null) {
			try {
				buf.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Called directly by cancelAll when no thread runs, or by the thread after its chunk loop
	 * stops.
	 */
	private void cancelAllFinished(PeerType pSource, boolean pOK) {
		setTransferState(DataTransferState.CANCELED);

		// SEND: notify the peer and close the data channel.
		// RECEIVE: answer the peer's cancel all request.
		if (pSource == PeerType.SEND) {
			mTranspManager.sendCancelAllMessage("xxxxxxxxxxxxxxxxxxxxxxxxxx");
			mTranspManager.closeDataChannel();
		}
		else if (pSource == PeerType.RECEIVE) {
			mTranspManager.sendCancelAllResponse("xxxxxxxxxxxxxxxxxxxxxxxxxx", pOK);
			mCancelAllDone.fireEvent(null);
		}
	}

	public boolean isTransferDone() {
		// True only on exact equality: total 500 and sent 500 is done, but sent 499 is not.
		return mInternalBytesSent == mTotalBytes;
	}

	public List<FileInfo> getFileInfoList() {
		return mFileInfoList;
	}
	
	public List<FileInfo> getNewFilesList() {
		return mNewFilesList;
	}

	public List<ProgressInfo> getProgressList() {
		return mProgressList;
	}

	public ProgressInfo getProgress(int pIndex) {
		// An index past the end yields null.
		return pIndex < mProgressList.size() ? mProgressList.get(pIndex) : null;
	}

	public TransportManager getTransportManager() {
		return mTranspManager;
	}

	public Event<Integer> Error() {
		return mError;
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

	public Event<Void> TransferCompleted() {
		return mTransferCompleted;
	}

	public Event<Void> DisconnectCompleted() {
		return mDisconnectCompleted;
	}

	public Event<Void> CancelAllDone() {
		return mCancelAllDone;
	}

	public Event<Void> FileListChange() {
		return mFileListChange;
	}

	public Event<List<Integer>> CancelFiles() {
		return mCancelFiles;
	}

	/**
	 * Every entry not COMPLETED becomes CANCELED at once. A running thread sees mAbort at its next
	 * chunk and calls cancelAllFinished itself.
	 */
	public void cancelAll(PeerType pSource) {
		mAbort = true;
		mAbortSource = pSource;
		updateProgressStateToCanceled();

		if ((mThread == null) || !mThread.isAlive()) {
			cancelAllFinished(mAbortSource, true);
		}
	}

	private void updateProgressStateToCanceled() {
		for (int j = 0; j < mProgressList.size(); j++) {
			ProgressInfo prg = mProgressList.get(j);

			if (prg.getState() != DataTransferState.COMPLETED) {
				prg.setState(DataTransferState.CANCELED);
			}
		}
		FileListChange().fireEvent(null);
	}

	public void start(String pIp, String pDeviceName) {
		mTranspManager = TransportManager.createInstance(pIp, 32000);
		mTranspManager.Error().addEventListener(mSenderErrorListener);
		mTranspManager.MessageReceived().addEventListener(mMessageReceivedListener);
		mStateMachine.StateMachineEnded().addEventListener(mStateMachineEventListener);
		mDeviceName = pDeviceName;
		mMaxId = 0;
		// Counters are reset before the state machine starts sending.
		mLastSentId = -1;
		mInternalBytesSent = 0;
		mAbort = false;
		mAbortSource = PeerType.IDLE;
		mIsThereTransferedFiles = false;

		// The state machine runs only if the control channel opens.
		if (mTranspManager.initControlChannel(true)) {
			mStateMachine.setCurrentState(new SND_Connect(this));
			mStateMachine.run();
		}
	}

	public void stop() {
		mTranspManager.closeSockets();
		mTranspManager.Error().removeEventListener(mSenderErrorListener);
		mTranspManager.MessageReceived().removeEventListener(mMessageReceivedListener);
		mStateMachine.StateMachineEnded().removeEventListener(mStateMachineEventListener);
	}

	public void sendFiles() {
		mStateMachine.run();
	}

	/**
	 * Shares this monitor with the thread's send-and-clear of mCanceledFileList. Each value in
	 * pList is used as a position in mFileInfoList, and the matching entry is then found by id.
	 */
	public synchronized void cancelFiles(List<Integer> pList) {
		boolean cancelCurrentFile = false;

		for (int i = 0; i < pList.size(); i++) {
			int index = pList.get(i);
			FileInfo canceledInfo = mFileInfoList.get(index);

			for (int j = 0; j < mFileInfoList.size(); j++) {
				FileInfo info = mFileInfoList.get(j);

				if (info.getId() == canceledInfo.getId()) {
					ProgressInfo prg = mProgressList.get(j);
					// A file whose thread has ended was sent whole: its bytes leave the sent count.
					if (j <= getLastSentId()) {
						mInternalBytesSent -= info.getSize();
					}
					prg.setState(DataTransferState.CANCELED);
					// The full size leaves the total whether or not any of the file was sent.
					mTotalBytes -= info.getSize();

					synchronized (lock) {
						if ((mCurrentFileInfo != null) && (mCurrentFileInfo.getId() == info.getId())) {
							cancelCurrentFile = true;
						}
					}
					break;
				}
			}
		}

		FileListChange().fireEvent(null);
		// While the running thread is sending one of these files, the cancel message is left to
		// the thread, which sends mCanceledFileList after it stops. Otherwise it is sent here at
		// once, and not again.
		if (!cancelCurrentFile || !isTransferThreadRunning()) {
			mTranspManager.sendCancelMessage("xxxxxxxxxxxxxx", pList);
		}
		else {
			mCanceledFileList.addAll(pList);
		}
	}

	public Event<Boolean> PermissionResponse() {
		return mConnectionPermissionEvent;
	}

	public String getDeviceName() {
		return mDeviceName;
	}

	public void sendDisconnectMessage() {
		getTransportManager().sendDisconnectMessage("xxxxxxxxxx");
	}

	/**
	 * The new files stay pending until commitNewFiles adds them to the main lists.
	 */
	public void sendAddFileMessage(List<String> pList) {
		long size = 0;
		
		mNewFilesList.clear();
		mNewFilesList = createFileListPath(pList);
		for (FileInfo fileInfo : mNewFilesList) {
			size += fileInfo.getSize();
		}
		
		mTranspManager.sendAddFileMessage("xxxxxxxxxxxxxxxxxxxxxxxxx", mNewFilesList.size(), size, mNewFilesList);
	}

	/**
	 * Only IDLE or TRANSPORTING entries count; an out-of-range id returns false.
	 */
	public boolean isReportableFile(int pId) {
		boolean isReportable = false;

		if (pId < mProgressList.size()) {
			ProgressInfo prgInfo = mProgressList.get(pId);
			DataTransferState state = prgInfo.getState();
			if ((state == DataTransferState.TRANSPORTING) || (state == DataTransferState.IDLE)) {
				isReportable = true;
			}
		}

		return isReportable;
	}

	/**
	 * Needs an earlier transferFile call, since mThread is null until then.
	 */
	public boolean isTransferThreadRunning() {
		return mThread.isAlive();
	}
}
