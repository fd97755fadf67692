/*
 * Contract for an event that keeps listeners and notifies them with a value.
 */
package com.samsung.wifitransfer.utils;

public interface IEvent<T> {
    void addEventListener(IEventListener<T> pListener);
    void removeEventListener(IEventListener<T> pListener);
    void removeAllListeners();
    void fireEvent(T pValue);
}
