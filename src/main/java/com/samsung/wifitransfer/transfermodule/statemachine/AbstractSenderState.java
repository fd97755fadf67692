/*
 * Sender-side counterpart of the receiver base state, keeping the sender manager and the current
 * message for subclasses to read in update. Either field can be replaced later through its setter.
 */
package com.samsung.wifitransfer.transfermodule.statemachine;

import com.samsung.wifitransfer.transfermodule.SenderManager;
import com.samsung.wifitransfer.transfermodule.protocol.IBaseMessage;

public abstract class AbstractSenderState implements IState {

    protected IBaseMessage mMessage;
    protected SenderManager mManager;

    public AbstractSenderState (SenderManager pManager)
    {
        mManager = pManager;
    }

    public void setMessage(IBaseMessage message) { mMessage = message; }

    public void setManager(SenderManager manager) { mManager = manager; }

    @Override
    public abstract void enterState();

    @Override
    public abstract void leaveState();

    @Override
    public abstract IState update();

}
