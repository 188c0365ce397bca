/*
 * Empty TimerEvent defaults, so subclasses override only the callbacks they need.
 */
package com.syvotec.huoqing.TimerGroup;

public abstract class TimeCallBack implements TimerEvent {

    @Override
    public void doAction(int currentCount) {
    }

    @Override
    public void atFinish() {
    }

    @Override
    public void onStop() {
    }
}
