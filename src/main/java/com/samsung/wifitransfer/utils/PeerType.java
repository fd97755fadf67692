package com.samsung.wifitransfer.utils;

/************************************************************************************************
 *
 * Enumeration Device Types
 *	This is used enumeration device types
 *
 ***********************************************************************************************/

public enum  PeerType    {
    SEND,
    RECEIVE,
    IDLE
}
