package com.samsung.wifitransfer.transfermodule;

/**
 * One read from the data channel: the buffer and how many of its bytes are valid. The buffer is
 * the channel's own and is reused by the next read.
 */
public class UTRPacket {

    /**
     * Only the first mSize bytes of mData are valid. Copy them before the next read if they must
     * outlast it.
     */
    private byte[] mData;
    private int mSize;

    public UTRPacket(byte[] pData, int pSize) {
        mData = pData;
        mSize = pSize;
    }

    public byte[] getData() {
        return mData;
    }

    public int getSize() {
        return mSize;
    }
}
