/*
 * Message of type REPORT_PROGRESS describing how far one file has got. It carries the file's
 * index, its name, a progress value and a running byte total, under the keys fileindex, filename,
 * progress and totalbytesreceived.
 */
package com.samsung.wifitransfer.transfermodule.protocol;

import com.google.gson.annotations.SerializedName;

public class ReportProgressMessage extends BaseMessage {
    //region Message info
    @SerializedName("fileindex")
    private int mFileIndex;

    public int getFileIndex() {
        return mFileIndex;
    }

    public void setFileIndex(int mFileIndex) {
        this.mFileIndex = mFileIndex;
    }

    @SerializedName("filename")
    private String mFileName;

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String mFileName) {
        this.mFileName = mFileName;
    }

    /**
     * A double, so fractional progress survives the JSON round trip.
     */
    @SerializedName("progress")
    private double mProgress;

    public double getProgress() {
        return mProgress;
    }

    public void setProgress(double mProgress) {
        this.mProgress = mProgress;
    }

    /**
     * A long, so byte totals beyond the int range fit.
     */
    @SerializedName("totalbytesreceived")
    private long mTotalBytesReceived;

    public long getTotalBytesReceived() {
        return mTotalBytesReceived;
    }

    public void setTotalBytesReceived(long mTotalBytesReceived) {
        this.mTotalBytesReceived = mTotalBytesReceived;
    }
    //endregion

    public ReportProgressMessage(String guid, int pFileIndex, String pFileName, double pProgress, long pTotalBytesReceived){
        // The type is always REPORT_PROGRESS; the four fields are set only from the arguments.
        super(guid, MessageTypes.REPORT_PROGRESS);

        this.mFileIndex = pFileIndex;
        this.mFileName = pFileName;
        this.mProgress = pProgress;
        this.mTotalBytesReceived = pTotalBytesReceived;
    }
}
