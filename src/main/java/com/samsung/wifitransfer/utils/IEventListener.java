/*
 * Callback that gets the value passed when a bound event fires.
 */
package com.samsung.wifitransfer.utils;

public interface IEventListener<T> {
    void onEvent(T pValue);
}
