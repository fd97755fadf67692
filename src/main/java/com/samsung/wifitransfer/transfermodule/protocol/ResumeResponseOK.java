/*
 * Carries the positive reply to a resume request: a RESUME-typed response with status "OK" that
 * reports the last file index, the last file name and the number of bytes already received. The
 * serialized names on the fields fix the JSON keys that Gson reads and writes.
 */
package com.samsung.wifitransfer.transfermodule.protocol;

import com.google.gson.annotations.SerializedName;

public class ResumeResponseOK extends BaseResponse {

    @SerializedName("lastindex")
    private int mLastIndex;

    @SerializedName("lastfile")
    private String mLastFile;

    @SerializedName("bytesreceived")
    private long mBytesReceived;

    public ResumeResponseOK(String guid, int lastIndex, String lastFile, long bytesReceived) {
        // The RESUME type marks this as the resume reply; status "OK" distinguishes it from a refusal.
        super(guid, MessageTypes.RESUME, "OK");
        mLastIndex = lastIndex;
        mLastFile = lastFile;
        mBytesReceived = bytesReceived;
    }

    public int getLastIndex()
    {
        return mLastIndex;
    }

    public void setLastIndex(int lastIndex) { mLastIndex = lastIndex; }

    public String getLastFile() { return mLastFile; }

    public void setLastFile(String lastFile) { mLastFile = lastFile; }

    public long getBytesReceived() { return mBytesReceived; }

    public void setBytesReceived(long bytesReceived) { mBytesReceived = bytesReceived;}

}
