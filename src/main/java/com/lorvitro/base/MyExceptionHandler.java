/*
 * Catches uncaught exceptions for the whole app: it writes a crash report to a fixed text file,
 * schedules MainActivity to relaunch about a second later through AlarmManager, then asks
 * MyApplication to finish its activity. The report holds the timestamp line, the stack trace, and
 * one name=value line per public Build field, in that order. getInstance creates the single
 * instance and stores its Context together, so the restart Intent always uses the Context from the
 * first call.
 */
package com.lorvitro.base;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.lorvitro.ylhc.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;

/**
 * APP全局异常捕获类
 */
public class MyExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "MyExceptionHandler";

    private static Context mContext = null;
    private static MyExceptionHandler mHandler = null;

    private MyExceptionHandler(){}
    /**
     * Later calls return the existing instance and ignore their context argument.
     */
    public static synchronized MyExceptionHandler getInstance(Context context){
        if(mHandler==null){
            mHandler = new MyExceptionHandler();
            mContext = context;
        }
        return mHandler;
    }

    public void uncaughtException(Thread t, final Throwable e) {
        try {
            final StringWriter writer = new StringWriter();
            final PrintWriter printWriter = new PrintWriter(writer);
            e.printStackTrace(printWriter);
            // The stream is opened without append, so each crash replaces the previous report. Any
            // exception from here up to the alarm call jumps to the catch below and skips the
            // remaining steps, including the restart, while finishActivity after the try still
            // runs.
            FileOutputStream outputStream  = new FileOutputStream(new File("/sdcard/err.txt"));
            long timeMillis = System.currentTimeMillis();//获取当前的时间
            String time = "time:" + timeMillis + "\n";//将毫秒值转换为字符串
            outputStream.write(time.getBytes());//将时间写入.txt文件
            outputStream.flush();
            outputStream.write(writer.toString().getBytes());//将错误信息写入.txt文件
            outputStream.flush();
            // getFields returns the public fields, and field.get(null) reads each one as a static,
            // giving lines such as MODEL=<value>.
            for(Field field:Build.class.getFields()){
                field.setAccessible(true);
                Object value = field.get(null);
                String info = field.getName() + "=" + value.toString() + "\n";
                outputStream.write(info.getBytes());
                outputStream.flush();
            }
            outputStream.close();
            // Starts a background thread that prepares a Looper and then blocks in its message
            // loop.
            new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
                    Looper.loop();
                }
            }.start();

            //延迟500毫秒执行
            try {
                Thread.sleep(500);
            } catch (InterruptedException e1) {
            }
            Intent intent = new Intent(mContext,MainActivity.class);
            PendingIntent restartIntent = PendingIntent.getActivity(mContext, 0, intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_IMMUTABLE);
            AlarmManager mgr = (AlarmManager) MyApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
            // An RTC alarm uses wall-clock time and does not wake the device, so the relaunch
            // fires once the device is awake.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000,restartIntent); // 1秒钟后重启应用
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        MyApplication.getInstance().finishActivity();
    }
}
