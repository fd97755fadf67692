/*
 * Minimum contract for protocol messages: get and set the integer type that selects the class on
 * deserialization.
 */
package com.samsung.wifitransfer.transfermodule.protocol;

public interface IBaseMessage {

    int getType();

    void setType(int type);
}
