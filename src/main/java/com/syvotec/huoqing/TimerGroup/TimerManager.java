/*
 * Repeating tick timer built on a Handler bound to the constructing thread's Looper, so ticks run
 * on that thread. Each run increments currentCount, reports it through doAction and reposts itself
 * after timeInterval. When maxCount is reached, finish resets the count and calls atFinish.
 */
package com.syvotec.huoqing.TimerGroup;

import android.os.Handler;

public class TimerManager {

    private Boolean isRun = false;//定时器状态
    private int timeInterval = 1000;//时间间隔默认1000毫秒
    private int currentCount = 0;
    private int maxCount = -1;
    private Handler handler = new Handler();
    private TimerEvent timerEvent = null;

    public TimerManager(int intervalMillis, int maxCount, TimerEvent event) {
        timeInterval = intervalMillis;
        this.maxCount = maxCount;
        this.timerEvent = event;
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {

            currentCount++;
            if (timerEvent != null) {
                timerEvent.doAction(currentCount);
            }
            // Equality, not >=, is tested, so a maxCount below 1 never ends the timer; for
            // example, -1 ticks until stop().
            if (currentCount == maxCount) {
                finish();
            } else {
                handler.postDelayed(this, timeInterval);
            }

        }
    };

    public void start() {
        if (!isRun) {
            handler.postDelayed(runnable, timeInterval);
            isRun = true;
        }
    }


    public void reStart(){
        if(!isRun){
            handler.postDelayed(runnable,timeInterval);
            // The reset happens only when stopped; a running timer ignores reStart and keeps its
            // count.
            currentCount = 0;
            isRun = true;
        }
    }

    public void stop() {
        // Unlike finish, stop keeps currentCount, so doContinue resumes counting from where it
        // paused.
        handler.removeCallbacks(runnable);
        isRun = false;
        if (timerEvent != null) {
            timerEvent.onStop();
        }
    }

    public void finish() {
        handler.removeCallbacks(runnable);
        isRun = false;
        currentCount = 0;
        if (timerEvent != null) {
            timerEvent.atFinish();
        }
    }

    public boolean isRunning() {
        return isRun;
    }

    public void doContinue() {
        if (!isRun) {
            handler.postDelayed(runnable, timeInterval);
            isRun = true;
        }
    }
}
