/*
 * Contract for machine states: update returns the next state, or null to end.
 */
package com.samsung.wifitransfer.transfermodule.statemachine;

public interface IState {
    void enterState();
    void leaveState();
    IState update();
}
