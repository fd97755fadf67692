/*
 * Receiver state that waits for the start message and decides whether the announced transfer fits
 * in free external storage. On acceptance it stores the file list and the expected byte total in
 * the manager, sets up the data channel and replies OK before moving to the transfer state. On a
 * shortfall it reports a disk-full error and falls back to the connect state. A disconnect also
 * returns to the connect state, an error ends the machine, and any other message gets an error
 * reply while the state stays.
 */
package com.samsung.wifitransfer.transfermodule.statemachine.receive;

import android.os.Environment;
import android.os.StatFs;

import com.samsung.wifitransfer.transfermodule.ReceiverManager;
import com.samsung.wifitransfer.transfermodule.TransportManager;
import com.samsung.wifitransfer.transfermodule.protocol.ErrorMessage;
import com.samsung.wifitransfer.transfermodule.protocol.MessageTypes;
import com.samsung.wifitransfer.transfermodule.protocol.StartMessage;
import com.samsung.wifitransfer.transfermodule.statemachine.AbstractReceiverState;
import com.samsung.wifitransfer.transfermodule.statemachine.IState;
import com.samsung.wifitransfer.utils.UTRConstant;

import java.io.File;

public class RCV_Start extends AbstractReceiverState {

    public RCV_Start(ReceiverManager pManager) {
        super(pManager);
    }

    @Override
    public void enterState() {
    }

    @Override
    public void leaveState() {
    }

    @Override
    public IState update() {
        IState nextState = null;
        TransportManager transportManager = mManager.getTransportManager();

        String guid = "xxxxxxxxxxxxxxxx";

        switch (mMessage.getType()) {
            case MessageTypes.START:
                File storage = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(storage.getPath());
                // Free space is block size times available blocks: 4096-byte blocks with 1000 free
                // give 4,096,000 bytes, so a start announcing 5,000,000 bytes is refused.
                long bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();

                StartMessage startMsg = (StartMessage) mMessage;

                long totalSizeToTransfer = startMsg.getTotalSize();

                if (totalSizeToTransfer <= bytesAvailable) {
                    mManager.setFileInfoList(startMsg.getFiles());
                    mManager.setExpectedTotalBytes(startMsg.getTotalSize());
                    mManager.reset();
                    nextState = new RCV_Transfer(mManager);

                    // The data channel is set up before the OK reply goes out, so it exists by the
                    // time the sender learns the start was accepted.
                    mManager.getTransportManager().initDataChannel(false);

                    transportManager.sendStartResponse(guid, true);
                } else {
                    // Not enough space sends the receiver back to waiting for a connect, with
                    // ERROR_DISK_FULL both locally and to the sender.
                    nextState = new RCV_Connect(mManager);
                    transportManager.Error().fireEvent(UTRConstant.ERROR_DISK_FULL);
                    transportManager.sendErrorMessage(guid, UTRConstant.ERROR_DISK_FULL, "Not enough storage space");
                }

                break;
            case MessageTypes.DISCONNECT:
                transportManager.sendDisconnectResponse("xxxxxxxxx");
                mManager.SenderDisconnected().fireEvent(null);
                // The new connect state keeps whatever permission value the manager still holds.
                nextState = new RCV_Connect(mManager);

                break;
            // nextState stays null here, so an error ends the machine; a non-ErrorMessage of type
            // ERROR also ends it, just without a reply.
            case MessageTypes.ERROR:
                if (mMessage instanceof ErrorMessage) {
                    transportManager.sendErrorResponse(guid);

                    ErrorMessage errMsg = (ErrorMessage) mMessage;
                    mManager.Error().fireEvent(errMsg.getCode());
                }
                break;
            default:
                nextState = this;
                // Unexpected types do not end the machine; the sender gets an error and the state
                // keeps waiting for a start.
                transportManager.sendErrorMessage(guid, 0, "Message not expected");
                break;
        }

        return nextState;
    }

}
