/*
 * Lists the stages of a data transfer and maps each one to a fixed integer and back. It also gives
 * a localized label for each stage through the app's string resources.
 */
package com.samsung.wifitransfer.transfermodule;

import android.content.Context;

import com.samsung.wifitransfer.R;

/**
 * Each state has its own raw value, and fromRaw gives back the state of a toRaw value.
 */
public enum DataTransferState {
    /**
     * Raw values do not follow declaration order, so ordinal() differs from toRaw(): COMPLETED has
     * raw value 0 but ordinal 3.
     */
    IDLE(2),
    CANCELED(3),
    TRANSPORTING(1),
    COMPLETED(0),
    ERROR(4);

    private final int rawValue;

    DataTransferState(final int value) {
        rawValue = value;
    }

    public static DataTransferState fromRaw(final int rawValue)
    {
        // Any value outside 0 to 4 throws IllegalStateException; fromRaw(1) gives TRANSPORTING.
        switch (rawValue) {
            case 0: return COMPLETED;
            case 1: return TRANSPORTING;
            case 2: return IDLE;
            case 3: return CANCELED;
            case 4: return ERROR;
            default: throw new IllegalStateException("Invalid raw value for the DataTransferState enum");
        }
    }

    public String toString(Context context)
    {
        // Chooses the string resource by raw value: TRANSPORTING, raw 1, gives
        // FileTransferInProgress. All five raw values have a case.
        switch (rawValue) {
            case 0: return context.getString(R.string.FileTransferCompleted);
            case 1: return context.getString(R.string.FileTransferInProgress);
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
