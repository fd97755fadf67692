/*
 * Runs listeners once after a fixed delay. run registers the listener and schedules one task on a
 * private Timer. That task's thread fires the event with null, drops all listeners, then cancels
 * the Timer.
 */
package com.samsung.wifitransfer.utils;

import java.util.Timer;
import java.util.TimerTask;

public class TimerEvent {
    private IEvent<Void> mEvent = new Event<Void>();
    private Timer mTimer = new Timer();
    private long mMilliseconds;

    public TimerEvent(long pMilliseconds){
        mMilliseconds = pMilliseconds;
    }

    public void run(IEventListener<Void> pListener) {
        mEvent.addEventListener(pListener);
        mTimer.schedule(new TimerEventTask(), mMilliseconds);
    }

    private class TimerEventTask extends TimerTask {
        public void run() {

            if(mEvent != null) {
                mEvent.fireEvent(null);
                mEvent.removeAllListeners();
            }

            // After this cancel, a further call to run throws IllegalStateException from
            // Timer.schedule, so each instance serves one delay.
            mTimer.cancel();
        }
    }

}
