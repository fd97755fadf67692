/*
 * Integer codes for the type key of every protocol message and reply, switched on by
 * ProtocolSerializer. A request type outside 0–10 deserializes as ErrorMessage, and an unmapped
 * reply type gives null.
 */
package com.samsung.wifitransfer.transfermodule.protocol;

public class MessageTypes {

    public static final int START = 0;

    public static final int RESUME = 1;

    public static final int CANCEL_ALL = 2;

    public static final int COMPLETED = 3;

    public static final int ERROR = 4;

    public static final int CONNECT = 5;

    public static final int DISCONNECT = 6;

    public static final int ADD_FILE = 7;

    public static final int CANCEL_FILE = 8;

    public static final int REPORT_PROGRESS = 9;

    public static final int CANCEL_INTENT = 10;
}
