/*
 * Holds two strings, state and chargeState, and no logic.
 */
package com.cyvidor.cjreader.bean;

public class EventChargeBean {
    public String state;
    public String chargeState;
}
