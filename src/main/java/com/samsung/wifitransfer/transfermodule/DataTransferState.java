package com.samsung.wifitransfer.transfermodule;

import android.content.Context;

import com.samsung.wifitransfer.R;

/**
 * Raw values are not unique: TRANSPORTING and COMPLETED both use 0.
 */
public enum DataTransferState {
    IDLE(2),
    CANCELED(3),
    TRANSPORTING(0),
    COMPLETED(0),
    ERROR(4);

    private final int rawValue;

    DataTransferState(final int value) {
        rawValue = value;
    }

    public static DataTransferState fromRaw(final int rawValue)
    {
        switch (rawValue) {
            // fromRaw does not reverse toRaw: 0 always gives TRANSPORTING, and raw 2 gives
            // COMPLETED while IDLE.toRaw() is 2.
            case 0: return TRANSPORTING;
            case 1: return IDLE;
            case 2: return COMPLETED;
            case 3: return CANCELED;
            case 4: return ERROR;
            default: throw new IllegalStateException("Invalid raw value for the DataTransferState enum");
        }
    }

    public String toString(Context context)
    {
        switch (rawValue) {
            // Raw 0 maps to the completed text, so TRANSPORTING shows as completed as well.
            case 0: return context.getString(R.string.FileTransferCompleted);
            case 2: return context.getString(R.string.FileTransferWaiting);
            case 3: return context.getString(R.string.FileTransferCanceled);
            case 4: return context.getString(R.string.FileTransferFailed);
            default: throw new IllegalStateException("Invalid raw value for the DataTransferState enum");
        }
    }

    public int toRaw () {
        return rawValue;
    }
}
