/*
 * Streams raw bytes over an AbstractChannel link. sendData writes the caller's bytes as they are.
 * receive, which the listening thread runs repeatedly, turns each read into a UTRPacket fired
 * through PacketReceived. Send and receive failures share one ERROR_DATA_CHANNEL report guarded by
 * mErrorFired.
 */
package com.samsung.wifitransfer.transfermodule;

import com.samsung.wifitransfer.utils.Event;
import com.samsung.wifitransfer.utils.SLog;
import com.samsung.wifitransfer.utils.UTRConstant;

public class DataChannel extends AbstractChannel {

    private int mBufferSize;
    private Event<UTRPacket> mPacketReceived;
    /**
     * Sized to pBufferSize bytes and reused for every read, so each packet is built from the same
     * array; one read yields at most mBufferSize bytes.
     */
    private byte[] mBuffer;

    /**
     * Keeps ERROR_DATA_CHANNEL from firing more than once until setErrorFired(false) is called.
     */
    private boolean mErrorFired;


    public DataChannel(String pIp, int pPort, int pBufferSize) {
        super(pIp, pPort);
        mBufferSize = pBufferSize;
        mBuffer = new byte[mBufferSize];
        mPacketReceived = new Event<UTRPacket>();
        mErrorFired = false;
    }

    public Event<UTRPacket> PacketReceived() {
        return mPacketReceived;
    }

    public void sendData(byte[] pData, int pByteCount) {
        try {
            if(mOutputStream != null) {

                // Nothing is written while the output stream is null. No length or framing is
                // added, so the receiver sees only a plain byte stream.
                mOutputStream.write(pData, 0, pByteCount);
            }
        }catch (Exception ex) {
            ex.printStackTrace();
            if(mErrorFired == false) {
                mError.fireEvent(UTRConstant.ERROR_DATA_CHANNEL);
                mErrorFired = true;
            }
            SLog.Log("DataChannel.sendData", "Cannot write through stream");
        }
    }

    public void receive() {
        try {
            if(mInputStream != null) {

                // Returns -1 at end of stream: the peer closed the connection, so listening ends,
                // as on the control channel.
                int bytesRead = mInputStream.read(mBuffer);

                // A read may return fewer bytes than the buffer holds, so the packet carries
                // bytesRead as its length: with a 4096-byte buffer and 1500 bytes waiting, one
                // packet of 1500 is fired.
                if (bytesRead > 0) {
                    UTRPacket packet = new UTRPacket(mBuffer, bytesRead);
                    mPacketReceived.fireEvent(packet);
                } else if (bytesRead < 0) {
                    mIsConnected = false;
                    killListeningThread();
                }
            }
        } catch (Exception ex) {

            // Any read failure also ends the listening loop and marks the channel disconnected.
            if(mErrorFired == false) {
                mError.fireEvent(UTRConstant.ERROR_DATA_CHANNEL);
                mErrorFired = true;
            }

            ex.printStackTrace();
            SLog.Log("DataChannel.receive", "Cannot receive bytes through stream");
            mIsConnected= false;

            killListeningThread();
        }
    }

    public boolean getErrorFired(){
        return mErrorFired;
    }

    /**
     * Pass false to let the next failure report ERROR_DATA_CHANNEL again.
     */
    public void setErrorFired(boolean errFired){
        mErrorFired = errFired;
    }
}
