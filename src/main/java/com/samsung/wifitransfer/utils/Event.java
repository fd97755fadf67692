package com.samsung.wifitransfer.utils;

import java.util.ArrayList;

/**
 * Listeners run synchronously on the thread that calls fireEvent, in the order they were added.
 */
public class Event<T> implements IEvent<T> {

    private ArrayList mListenerList = new ArrayList();

    /**
     * Use this static method to add a listener to an Event
     * @param pEvent: The Event object to add the listener to
     * @param pListener: The object of a class implementing IEventListener interface
     * @return void
     */
    static public <T> void bindListener(Event<T> pEvent, IEventListener<T> pListener) {
        // A null event is ignored, so binding before an event exists silently does nothing.
        if (pEvent != null)
            pEvent.addEventListener(pListener);
    }

    /**
     * Use this static method to remove a listener from an Event
     * @param pEvent: The Event object to remove the listener from
     * @param pListener: The object of a class implementing IEventListener interface
     * @return void
     */
    static public <T> void unbindListener(Event<T> pEvent, IEventListener<T> pListener) {
        if (pEvent != null)
            pEvent.removeEventListener(pListener);
    }

    /**
     * Adds an event listener
     * Listeners are stored in a list and can be later removed
     * @param	pListener: the listener object to be added to Event
     * @return void
     */	
    public void addEventListener(IEventListener<T> pListener) { 
        // A listener already present is not added again, so binding twice still gives one onEvent
        // call per fire.
        if (mListenerList.contains(pListener) == false)
            this.mListenerList.add(pListener);
    }	

    /**
     * Removes a Listener added previously
     * @param	pListener: The listener object
     * @return void
     */	
    public void removeEventListener(IEventListener<T> pListener) {
        int idx = this.mListenerList.indexOf(pListener);

        // Removing a listener that was never added is a no-op rather than an error.
        if (idx >= 0)
            this.mListenerList.remove(idx);
    }	

    /**
     * Removes all listener objects stored in the Event
     * @return void
     */	
    public void removeAllListeners(){
        this.mListenerList.clear();
    }

    /**
     * This method fires the Event. Each listener in the Events listeners' list will be notified by calling IEventListener.onEvent(T pValue)
     * @param pParam
     * @return void
     */
    public void fireEvent(T pParam) { 
        // Simple loop to notify all event listeners
        for (int i=0; i<this.mListenerList.size(); ++i) {
            final IEventListener<T> listener = (IEventListener<T>)mListenerList.get(i);
            // An exception thrown here stops the loop, and the remaining listeners are not
            // notified.
            listener.onEvent(pParam);
        }
    }

} // class
