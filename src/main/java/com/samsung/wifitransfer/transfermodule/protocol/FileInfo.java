package com.samsung.wifitransfer.transfermodule.protocol;

import com.google.gson.annotations.SerializedName;

/**
 * One file of a transfer, as sent inside the "files" list of START and ADD_FILE. The id is also
 * the file's position in the receiver's lists, and the path is the sender's directory, without
 * the name.
 */
public class FileInfo {

    //region File info
    @SerializedName("id")
    private int mId;

    public int getId() {
        return mId;
    }

    @SerializedName("name")
    private String mName;

    public String getName() {
        return mName;
    }

    @SerializedName("size")
    private long mSize;

    public long getSize() {
        return mSize;
    }

    @SerializedName("path")
    private String mPath;

    public String getPath() {
        return mPath;
    }
    //endregion

    public FileInfo(int pId, String pName, long pSize, String pPath) {
        // The receiver uses pId as a list position, so ids must be unique within a transfer. pPath
        // is only the directory, and the name travels separately. The size is a long, so files
        // over 2 GB fit.
        mId = pId;
        mName = pName;
        mSize = pSize;
        mPath = pPath;
    }
}
