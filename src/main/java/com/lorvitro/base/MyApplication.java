/*
 * Sets up the process: onCreate stores a static instance, initialises xUtils and installs
 * MyExceptionHandler for uncaught exceptions, while finishActivity closes the main screen and
 * kills the process.
 */
package com.lorvitro.base;

import android.app.Application;

import com.lorvitro.ylhc.MainActivity;

import org.xutils.x;

public class MyApplication extends Application {

    private static MyApplication mInstance = null;

    /**
     * Returns null until onCreate has run.
     */
    public static MyApplication getInstance(){
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        x.Ext.init(this);
        Thread.setDefaultUncaughtExceptionHandler(MyExceptionHandler.getInstance(this));
    }

    /**
     * 关闭界面并结束进程，由MyExceptionHandler设置的闹钟重新启动应用
     */
    public void finishActivity(){
        if(MainActivity.mMainActivity != null){
            MainActivity.mMainActivity.finish();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
