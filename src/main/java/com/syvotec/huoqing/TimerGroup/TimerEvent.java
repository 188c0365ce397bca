/*
 * Callbacks TimerManager invokes on each tick, on finish and on stop.
 */
package com.syvotec.huoqing.TimerGroup;

public interface TimerEvent {
    void doAction(int currentCount);
    void atFinish();//定时器结束
    void onStop();//定时器暂停
}
