/*
 * Base for the receiver's states: it holds the manager they act through and the incoming message
 * their update reads. The message must be set before update runs, because the receiving states
 * call getType on it without a null check.
 */
package com.samsung.wifitransfer.transfermodule.statemachine;

import com.samsung.wifitransfer.transfermodule.ReceiverManager;
import com.samsung.wifitransfer.transfermodule.protocol.IBaseMessage;

public abstract class AbstractReceiverState implements IState {

    protected IBaseMessage mMessage;
    protected ReceiverManager mManager;

    public AbstractReceiverState (ReceiverManager pManager)
    {
        setManager(pManager);
    }

    public void setMessage(IBaseMessage pMessage)
    {
        mMessage = pMessage;
    }

    public void setManager(ReceiverManager pManager)
    {
        mManager = pManager;
    }


    @Override
    public abstract void enterState();

    @Override
    public abstract void leaveState();

    @Override
    public abstract IState update();

}
