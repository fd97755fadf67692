/*
 * Publishes connection-related happenings through one process-wide object: soft AP lists, airplane
 * mode, connect, disconnect, soft AP ready or disabled, and connection errors. Callers get the
 * single instance with getInstance and bind listeners to the Event returned by a getter. Other
 * code then calls the matching fire method, which shares that same Event field with the getter and
 * runs each bound listener synchronously on the firing thread. Void events always pass null as
 * their value.
 */
package com.samsung.wifitransfer.userinterface.listeners;

import com.samsung.wifitransfer.connectionmodule.SoftAPInfo;
import com.samsung.wifitransfer.utils.Event;

import java.util.List;

public final class UTRBroadcastListener {
    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static UTRBroadcastListener mInstance = null;
    /**
     * The four Void events are assigned in the constructor and the rest at declaration, so every
     * field is non-null once construction ends and no fire method needs a null check.
     */
    private Event<Void> mAirPlaneMode = null;
    private Event<Void> mSoftAPReady = null;
    private Event<Void> mConnectionError = null;
    private Event<Void> mSoftAPDisabled = null;
    private Event<String> mEventConnected = new Event<String>();
    private Event<Void> mEventDisconnected = new Event<Void>();
    private Event<List<SoftAPInfo>> mEventListSoftAPInfo = new Event<List<SoftAPInfo>>();

    private UTRBroadcastListener() {
        mAirPlaneMode = new Event<Void>();
        mSoftAPReady = new Event<Void>();
        mConnectionError = new Event<Void>();
        mSoftAPDisabled = new Event<Void>();
    }

    public static UTRBroadcastListener getInstance() {
        if(mInstance == null) {
            mInstance = new UTRBroadcastListener();
        }
        return mInstance;
    }
    public Event<List<SoftAPInfo>> getEventListSoftAPInfo() {
        return mEventListSoftAPInfo;
    }
    public void fireEventListSoftAPInfo(List<SoftAPInfo> pList) {
        mEventListSoftAPInfo.fireEvent(pList);
    }
    public void fireEventAirPlane() {
        mAirPlaneMode.fireEvent(null);
    }
    public Event<Void> getEventAirPlane() {
        return mAirPlaneMode;
    }

    public void fireEventDisconnected() {
        this.mEventDisconnected.fireEvent(null);
    }
    public Event<Void> getEventDisconnected() {
        return mEventDisconnected;
    }

    /** @Function *********************************************************************************
     *
     * @param
     *   ip is Connection server IP
     ***************************************************************************************************/
    public void fireEventConnected(String ip) {
        // Listeners receive the address string exactly as passed, null included.
        this.mEventConnected.fireEvent(ip);
    }
    public Event<String> getEventConnected() {
        return mEventConnected;
    }

    public Event<Void> getEventSoftAPReady() {
        return mSoftAPReady;
    }
    public void fireSoftAPReady() {
        mSoftAPReady.fireEvent(null);
    }

    public Event<Void> getConnectionError() {
        return mConnectionError;
    }
    public void fireConnectionError() {
        mConnectionError.fireEvent(null);
    }

    public void fireSoftAPDisable() {
        mSoftAPDisabled.fireEvent(null);
    }
    public Event<Void> getSoftAPDisable() {
        return mSoftAPDisabled;
    }
} //class
