/*
 * Steps a state machine one update per run call, calling leave and enter around each transition,
 * and fires an event once a state returns null.
 */
package com.samsung.wifitransfer.transfermodule.statemachine;

import com.samsung.wifitransfer.utils.Event;

public class TransferStateMachine {

    private IState mCurrentState;
    private Event<Void> mStateMachineEnded = new Event<>();

    private boolean mDirty = false;

    public Event<Void> StateMachineEnded()
    {
        return mStateMachineEnded;
    }

    public void setCurrentState(IState state)
    {
        // Entry is deferred: the next run calls enterState before the first update.
        mCurrentState = state;
        mDirty = true;
    }

    public IState getCurrentState()
    {
        return mCurrentState;
    }

    public void run()
    {
        if (mDirty)
        {
            mCurrentState.enterState();
            mDirty = false;
        }

        IState newState = mCurrentState.update();

        // A state that returns itself stays where it is, with no leave or enter call.
        if (newState != mCurrentState)
        {
            mCurrentState.leaveState();
            mCurrentState = newState;
            if (mCurrentState != null)
                mCurrentState.enterState();
            else
                mStateMachineEnded.fireEvent(null);
        }
    }
}
