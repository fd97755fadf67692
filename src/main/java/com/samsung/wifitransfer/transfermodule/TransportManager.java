/*
 * Keeps one shared pair of channels to a single remote IP: a control channel for protocol message
 * objects and a data channel for raw bytes and packets. createInstance must run first, since it
 * builds both channels and the instance that getInstance returns. After that, the init methods
 * open sockets, and each send method builds one protocol message for the control channel, except
 * sendData, which writes bytes to the data channel. Error codes from both channels are forwarded
 * into one Event, and closeSockets detaches those listeners, closes both channels and clears the
 * instance so the next createInstance builds fresh ones.
 */
package com.samsung.wifitransfer.transfermodule;

import com.samsung.wifitransfer.UTREngine;
import com.samsung.wifitransfer.transfermodule.protocol.AddFileMessage;
import com.samsung.wifitransfer.transfermodule.protocol.AddFileResponseNOK;
import com.samsung.wifitransfer.transfermodule.protocol.AddFileResponseOK;
import com.samsung.wifitransfer.transfermodule.protocol.BaseResponse;
import com.samsung.wifitransfer.transfermodule.protocol.CancelAllMessage;
import com.samsung.wifitransfer.transfermodule.protocol.CancelAllResponseNOK;
import com.samsung.wifitransfer.transfermodule.protocol.CancelAllResponseOK;
import com.samsung.wifitransfer.transfermodule.protocol.CancelFileIntentMessage;
import com.samsung.wifitransfer.transfermodule.protocol.CancelFileMessage;
import com.samsung.wifitransfer.transfermodule.protocol.CancelFileResponseNOK;
import com.samsung.wifitransfer.transfermodule.protocol.CancelFileResponseOK;
import com.samsung.wifitransfer.transfermodule.protocol.CompletedMessage;
import com.samsung.wifitransfer.transfermodule.protocol.CompletedResponseOK;
import com.samsung.wifitransfer.transfermodule.protocol.ConnectMessage;
import com.samsung.wifitransfer.transfermodule.protocol.ConnectResponseNOK;
import com.samsung.wifitransfer.transfermodule.protocol.ConnectResponseOK;
import com.samsung.wifitransfer.transfermodule.protocol.DisconnectMessage;
import com.samsung.wifitransfer.transfermodule.protocol.DisconnectResponseOK;
import com.samsung.wifitransfer.transfermodule.protocol.ErrorMessage;
import com.samsung.wifitransfer.transfermodule.protocol.ErrorResponseOK;
import com.samsung.wifitransfer.transfermodule.protocol.FileInfo;
import com.samsung.wifitransfer.transfermodule.protocol.IBaseMessage;
import com.samsung.wifitransfer.transfermodule.protocol.ReportProgressMessage;
import com.samsung.wifitransfer.transfermodule.protocol.StartMessage;
import com.samsung.wifitransfer.transfermodule.protocol.StartResponseNOK;
import com.samsung.wifitransfer.transfermodule.protocol.StartResponseOK;
import com.samsung.wifitransfer.utils.Event;
import com.samsung.wifitransfer.utils.IEventListener;
import com.samsung.wifitransfer.utils.UTRConstant;

import java.util.List;

/**
 * This class is basically a singleton container of the @ControlChannel and
 * the @DataChannel associated with the current transfer.
 *
 */
public class TransportManager {

    /**
     * Null until the first createInstance and again after closeSockets.
     */
    private static TransportManager smInstance = null;
    /**
     * Static, so each constructor run replaces this field and mControlChannel for the whole class.
     */
    private static DataChannel mDataChannel;
    private static ControlChannel mControlChannel;
    /**
     * Replaced by a new Event on each constructor run, so listeners added through Error() before
     * closeSockets are not on the Event used after the next createInstance.
     */
    private static Event<Integer> mError;
    /**
     * Stored and exposed only; the init methods set channel timeouts from their own values, 0 for
     * control and UTRConstant.TIMEOUT for data, never from this field.
     */
    private int mTimeout;
    private String mRemoteIPAddress;
    /**
     * Kept as fields so removeEvents can detach the same listener objects that setupEvents
     * attached.
     */
    private static IEventListener mErrorControlChannelListener;
    private static IEventListener mErrorDataChannelListener;

    /**
     * Builds both channels against the same IP on their own fixed ports; setupEvents attaches
     * listeners afterwards, once mError exists.
     */
    private TransportManager(String pIp, int pTimeout) {
        mRemoteIPAddress = pIp;
        mTimeout = pTimeout;
        mError = new Event<>();
        mDataChannel = new DataChannel(pIp, UTRConstant.DATACHANNEL_PORT, UTRConstant.DATACHANNEL_BUFFER_SIZE);
        mControlChannel = new ControlChannel(pIp, UTRConstant.CONTROLCHANNEL_PORT);
    }

    /**
     * Later calls return the existing instance and ignore the new IP and timeout, yet still reset
     * the data channel error flag.
     */
    public static TransportManager createInstance(String pIp, int pTimeout) {
        if (smInstance == null) {
            smInstance = new TransportManager(pIp, pTimeout);
            // One pair of listeners per instance, the pair that closeSockets removes.
            setupEvents();
        }
        // Runs after the null check, so mDataChannel is always built by this point, on the first
        // call and on later ones alike.
        mDataChannel.setErrorFired(false);
        return smInstance;
    }

    /**
     * Creates nothing, so a caller that has not gone through createInstance gets null.
     */
    public static TransportManager getInstance(){
        return smInstance;
    }

    /**
     * Both listeners pass the channel's Integer code to mError unchanged, so a subscriber to
     * Error() cannot tell which channel raised it. Two objects that behave the same are still
     * kept, one per channel, matching the pair removed in removeEvents.
     */
    private static void setupEvents() {
        mErrorControlChannelListener = new IEventListener<Integer>() {
            @Override
            public void onEvent(Integer pParam) {
                mError.fireEvent(pParam);
            }
        };
        mErrorDataChannelListener = new IEventListener<Integer>() {
            @Override
            public void onEvent(Integer pParam) {
                mError.fireEvent(pParam);
            }
        };

        mControlChannel.Error().addEventListener(mErrorControlChannelListener);
        mDataChannel.Error().addEventListener(mErrorDataChannelListener);
    }

    private void removeEvents() {
        mControlChannel.Error().removeEventListener(mErrorControlChannelListener);
        mDataChannel.Error().removeEventListener(mErrorDataChannelListener);
    }

    public String getRemoteIPAddress() {
        return mRemoteIPAddress;
    }

    public void setRemoteIPAddress(String mRemoteIPAddress) {
        this.mRemoteIPAddress = mRemoteIPAddress;
    }

    public int getTimeout() {
        return mTimeout;
    }

    public void setTimeout(int mTimeout) {
        this.mTimeout = mTimeout;
    }

    /**
     * Returns the data channel's own Event, so listeners added here sit on the current channel
     * object; MessageReceived and Availability work the same way.
     */
    public Event<UTRPacket> PacketReceived() {
        return mDataChannel.PacketReceived();
    }

    public Event<Integer> Error() {
        return mError;
    }
    public Event<IBaseMessage> MessageReceived() {
        return mControlChannel.MessageReceived();
    }

    public Event<Void> Availability() {
        return mDataChannel.Availability();
    }

    /**
     * The listen flag is true whatever pIsClientSide is, unlike the data channel, and the timeout
     * is forced to 0 on every call.
     */
    public boolean initControlChannel(boolean pIsClientSide) {
        mControlChannel.setTimeout(0);
        return mControlChannel.initializeSockets(pIsClientSide, true);
    }

    /**
     * Only the non-client side listens: pIsClientSide true gives listenFlag false, and false gives
     * true.
     */
    public boolean initDataChannel(boolean pIsClientSide) {
        boolean listenFlag = !pIsClientSide;
        mDataChannel.setTimeout(UTRConstant.TIMEOUT);
        return mDataChannel.initializeSockets(pIsClientSide, listenFlag);
    }

    public void scanDataChannelAvailability() {
        mDataChannel.startAvailabilityThread();
    }

    /**
     * Listeners are removed first, so nothing the channels raise while closing reaches mError.
     * Clearing smInstance leaves the static channel fields pointing at the closed channels until
     * the next createInstance replaces them.
     */
    public void closeSockets() {
        removeEvents();
        mDataChannel.closeSockets();
        mDataChannel.killListeningThread();
        mControlChannel.closeSockets();
        mControlChannel.killListeningThread();
        smInstance = null;
    }
    /**
     * Tears down only the data channel, while the instance, control channel and error listeners
     * stay, so control messages can still be sent. The listening thread is killed before the
     * sockets close, the reverse of the order in closeSockets.
     */
    public void closeDataChannel(){
        mDataChannel.killListeningThread();
        mDataChannel.closeSockets();
    }
    /**
     * Stops only the listening thread, and the data sockets stay open.
     */
    public void stopDataChannel(){mDataChannel.killListeningThread();}

    public void startDataChannelReceive() {
        mDataChannel.startListeningThread(false);
    }

    public void sendConnectMessage(String pGuid, String pDeviceName) {
        ConnectMessage msg = new ConnectMessage(pGuid, pDeviceName);
        mControlChannel.sendMessage(msg);
    }

    /**
     * Picks the OK or NOK response class from the flag; the NOK variant carries fixed reason text,
     * whereas sendAddFileResponse takes its reason from the caller.
     */
    public void sendConnectResponse(String guid, boolean isStatusOK ) {
        IBaseMessage response;

        if(isStatusOK) {
            response = new ConnectResponseOK(guid);
        } else {
            response = new ConnectResponseNOK(guid, "App couldn't perform the conncet command.");
        }
        mControlChannel.sendMessage(response);
    }

    /**
     * This method and sendCancelMessage both send file indices as Integers under the transfer guid
     * and differ only in the message class they build.
     */
    public void sendCancelFileIntentMessage(String guid, List<Integer> pFiles) {
        CancelFileIntentMessage msg = new CancelFileIntentMessage(guid, pFiles);
        mControlChannel.sendMessage(msg);
    }

    public void sendCancelMessage(String guid, List<Integer> pFiles) {
        CancelFileMessage msg = new CancelFileMessage(guid, pFiles);
        mControlChannel.sendMessage(msg);
    }

    public void sendCancelResponse(String guid, boolean isStatusOK) {
        BaseResponse response;

        if(isStatusOK) {
            response = new CancelFileResponseOK(guid);
        } else {
            response = new CancelFileResponseNOK(guid, "App couldn't perform the cancel command.");
        }
        mControlChannel.sendMessage(response);
    }

    public void sendCancelAllMessage(String pGuid) {
        CancelAllMessage msg = new CancelAllMessage(pGuid);
        mControlChannel.sendMessage(msg);
    }

    public void sendCancelAllResponse(String pGuid, boolean pOK) {
        BaseResponse msg;
        if(pOK) {
            msg = new CancelAllResponseOK(pGuid);
        } else {
            msg = new CancelAllResponseNOK(pGuid, "Fail");
        }
        mControlChannel.sendMessage(msg);
    }

    public void sendCompletedMessage(String pGuid, int pNrFilesReceived, long pBytesReceived) {
        CompletedMessage msg = new CompletedMessage(pGuid, pNrFilesReceived, pBytesReceived);
        mControlChannel.sendMessage(msg);
    }

    public void sendCompletedResponse(String pGuid) {
        CompletedResponseOK msg = new CompletedResponseOK(pGuid);
        mControlChannel.sendMessage(msg);
    }

    public void sendErrorMessage(String guid, int code, String pMessage) {
        ErrorMessage msg = new ErrorMessage(guid, code, pMessage);
        mControlChannel.sendMessage(msg);
    }

    public void sendErrorResponse(String guid) {
        ErrorResponseOK msg = new ErrorResponseOK(guid);
        mControlChannel.sendMessage(msg);
    }

    public void sendStartResponse(String guid, boolean isStatusOK) {
        IBaseMessage response;

        if(isStatusOK) {
            response = new StartResponseOK(guid);
        } else {
            response = new StartResponseNOK(guid, "App couldn't perform the start command.");
        }
        mControlChannel.sendMessage(response);
    }

    /**
     * The device name is read from UTREngine when the message is built rather than passed in, so
     * the message carries the name current at send time.
     */
    public void sendStartMessage(String pGuid, Integer pFileCount, long pTotalSize, List<FileInfo> pFiles) {
        StartMessage msg = new StartMessage(pGuid, UTREngine.getDeviceName(), pFileCount, pTotalSize, pFiles);
        mControlChannel.sendMessage(msg);
    }

    /**
     * The only send method that uses the data channel; the array and byte count are passed through
     * unchanged.
     */
    public void sendData(byte[] pData, int pByteCount) {
        mDataChannel.sendData(pData, pByteCount);
    }

    public void sendDisconnectResponse(String guid) {
        DisconnectResponseOK msg = new DisconnectResponseOK(guid);
        mControlChannel.sendMessage(msg);
    }

    public void sendReportProgressMessage(String guid, int pFileIndex, String pFileName, double pProgress, long pTotalBytesReceived) {
        ReportProgressMessage msg = new ReportProgressMessage(guid, pFileIndex, pFileName, pProgress, pTotalBytesReceived);
        mControlChannel.sendMessage(msg);
    }

    public void sendDisconnectMessage(String guid) {
        DisconnectMessage msg = new DisconnectMessage(guid);
        mControlChannel.sendMessage(msg);
    }

    public void sendAddFileMessage(String pGuid, Integer pNrFiles, long pTotalSize, List<FileInfo> pFiles) {
        AddFileMessage msg = new AddFileMessage(pGuid, pNrFiles, pTotalSize, pFiles);
        mControlChannel.sendMessage(msg);
    }

    public void sendAddFileResponse(String pGuid, boolean pIsOK, String pReason) {
        IBaseMessage msg;
        if(pIsOK) {
            msg = new AddFileResponseOK(pGuid);
        } else {
            msg = new AddFileResponseNOK(pGuid, pReason);
        }
        mControlChannel.sendMessage(msg);
    }
}
