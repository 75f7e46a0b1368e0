/*
 * Runs a one-shot timer on the main thread that calls back once after a delay unless it is stopped
 * first. The active flag is static, so all instances share one running state. Starting is refused
 * while the flag is set, and stopping only clears it so the posted task does nothing when it runs.
 */
package com.mileren.newton.queue;

import android.os.Handler;
import android.os.Looper;

import com.mileren.newton.Log;

import java.util.concurrent.atomic.AtomicBoolean;

class QueueAgeObserver {
    private static String TAG = QueueAgeObserver.class.getCanonicalName();
    private static AtomicBoolean is_active= new AtomicBoolean(false);
    private IQueAgeObserver callback = null;

    QueueAgeObserver(IQueAgeObserver callback){
        Log.v(TAG,"INIT");
        this.callback = callback;
    }

    void tearDown() {
        Log.v(TAG, "tearDown()");
        this.callback = null;
        is_active.set(false);
    }

    void setObserver(long eta){
        Log.v(TAG,"setObserver() --- timeout: "+eta);
        if(! isRunning()){
            is_active.set(true);
            // Posted on the main looper, so the callback runs on the main thread whichever thread
            // armed it.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.v(TAG,"run() --- is_active="+isRunning());
                    if(isRunning()) { // in case has been cancelled
                        // Clears the flag before the callback so the callback can arm a new timer.
                        stopObserver();
                        if (callback != null) callback.onTimeoutEvent();
                    }
                }
            }, eta);
        }
        else Log.w(TAG,"WARN! Observer looks already running!");
    }

    void stopObserver(){
        Log.v(TAG, "stopObserver()");
        is_active.set(false);
    }

    boolean isRunning(){
        return is_active.get();
    }


    interface IQueAgeObserver{
        void onTimeoutEvent();
    }
}
