/*
 * Checks that the default uncaught-exception handler writes a time line and the stack trace to
 * /sdcard/err.txt, and that it ends the running activity.
 */
package com.lorvitro.base;

import static org.junit.Assert.assertTrue;

import com.lorvitro.ylhc.MainActivity;

import org.apache.cordova.AppHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MyExceptionHandlerTest {

    @Test
    public void uncaughtExceptionWritesTimeAndStackTraceToErrTxt() throws Exception {
        File err = new File("/sdcard/err.txt");
        // Creates /sdcard so the handler can write there, and deletes any earlier file so only
        // this run's output is read.
        err.getParentFile().mkdirs();
        err.delete();
        MainActivity activity = AppHost.start();
        // Installed by MyApplication as the app starts.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException("行情加载失败"));
        String text = new String(Files.readAllBytes(err.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.startsWith("time:"));
        // The exception is built in this test method, so its first stack frame names this class.
        assertTrue(text, text.contains("java.lang.IllegalStateException: 行情加载失败\n\tat com.lorvitro.base.MyExceptionHandlerTest"));
        // The handler fails on Robolectric's extra Build field and still ends the app.
        assertTrue(activity.isFinishing());
    }
}
