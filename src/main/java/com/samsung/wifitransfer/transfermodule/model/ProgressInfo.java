/*
 * Mutable holder for one progress report: a file index, an integer value and a transfer state,
 * with plain getters and setters.
 */
package com.samsung.wifitransfer.transfermodule.model;

import com.samsung.wifitransfer.transfermodule.DataTransferState;

public class ProgressInfo {

    //region Info

    public ProgressInfo() {
        // Defaults until a setter runs: index -1, value 0, state IDLE.
        this.mFileIndex = -1;
        this.mValue = 0;
        this.mState = DataTransferState.IDLE;
    }

    private int mFileIndex;

    public int getFileIndex() {
        return mFileIndex;
    }

    public void setFileIndex(int mFileIndex) {
        this.mFileIndex = mFileIndex;
    }

    private int mValue;

    public int getValue() {
        return mValue;
    }

    public void setValue(int mValue) {
        this.mValue = mValue;
    }

    private DataTransferState mState;

    public DataTransferState getState() {
        return mState;
    }

    public void setState(DataTransferState pState) {
        mState = pState;
    }
    //endregion
}
