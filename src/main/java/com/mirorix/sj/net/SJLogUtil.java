/*
 * Prefixes log lines with the current thread name and a class name and writes them to
 * android.util.Log under one fixed tag. getLogger caches one instance per class name, so every
 * caller asking for the same name shares that instance and its enable flag.
 */
package com.mirorix.sj.net;

import android.util.Log;

import java.util.Hashtable;

/**
 * 日志管理对象
 */

public class SJLogUtil {

    /**
     * Turning this off silences every method of this instance. Because instances are cached per
     * class name, it affects every holder of that name.
     */
    public boolean mIsLoggerEnable = true;

    private SJLogUtil(String classPath) {
        mClassName = classPath;
    }

    private static Hashtable<String, SJLogUtil> sLoggerTable = new Hashtable<String, SJLogUtil>();

    /**
     * Returns the stored logger for className, creating and storing one on first request.
     */
    public static SJLogUtil getLogger(String className) {
        SJLogUtil classLogger = sLoggerTable.get(className);
        if (classLogger == null) {
            classLogger = new SJLogUtil(className);
            sLoggerTable.put(className, classLogger);
        }
        return classLogger;
    }

    private static final String LOG_TAG = "KTCSPlatform";
    private String mClassName;

    /**
     * Example: in thread "main" with class name "com.a.B", d("hi") logs "{Thread:main}[com.a.B:]
     * hi" at debug level under tag KTCSPlatform.
     */
    public void d(String msg) {
        if (mIsLoggerEnable) {
            String tmpMsg = "{Thread:"
                    + Thread.currentThread().getName()
                    + "}[" + mClassName + ":] " + msg;
            Log.d(LOG_TAG, tmpMsg);
        }

    }

    public void e(String msg) {
        if (mIsLoggerEnable) {
            String tmpMsg = "{Thread:"
                    + Thread.currentThread().getName() + "}["
                    + mClassName + ":] " + msg;
            Log.e(LOG_TAG, tmpMsg);
        }
    }

    /**
     * Adds a newline and the stack trace text of tr after the message.
     */
    public void e(String msg, Throwable tr) {
        if (mIsLoggerEnable) {
            String tmpMsg = "{Thread:"
                    + Thread.currentThread().getName() + "}["
                    + mClassName + ":] " + msg + "\n"
                    + Log.getStackTraceString(tr);
            Log.e(LOG_TAG, tmpMsg);
        }
    }

    public void i(String msg) {
        if (mIsLoggerEnable) {
            String tmpMsg = "{Thread:"
                    + Thread.currentThread().getName() + "}["
                    + mClassName + ":] " + msg;
            Log.i(LOG_TAG, tmpMsg);
        }
    }

    public void i(String msg, Throwable tr) {
        if (mIsLoggerEnable) {
            String tmpMsg = "{Thread:"
                    + Thread.currentThread().getName() + "}["
                    + mClassName + ":] " + msg + "\n"
                    + Log.getStackTraceString(tr);
            Log.i(LOG_TAG, tmpMsg);
        }
    }

    /**
     * Verbose level, which the network classes above use for URLs, request bodies and response
     * codes.
     */
    public void v(String msg) {
        if (mIsLoggerEnable) {
            String tmpMsg = "{Thread:"
                    + Thread.currentThread().getName() + "}["
                    + mClassName + ":] " + msg;
            Log.v(LOG_TAG, tmpMsg);
        }
    }

    public void w(String msg) {
        if (mIsLoggerEnable) {
            String tmpMsg = "{Thread:"
                    + Thread.currentThread().getName() + "}["
                    + mClassName + ":] " + msg;
            Log.w(LOG_TAG, tmpMsg);
        }
    }

    public void w(String msg, Throwable tr) {
        if (mIsLoggerEnable) {
            String tmpMsg = "{Thread:"
                    + Thread.currentThread().getName() + "}["
                    + mClassName + ":] " + msg + "\n"
                    + Log.getStackTraceString(tr);
            Log.w(LOG_TAG, tmpMsg);
        }
    }

    /**
     * Same output as d: debug level and the same prefix.
     */
    public void writeLog(String msg) {
        if (mIsLoggerEnable) {
            String tmpMsg = "{Thread:"
                    + Thread.currentThread().getName() + "}["
                    + mClassName + ":] " + msg;
            Log.d(LOG_TAG, tmpMsg);
        }
    }

    public void writeStatsticTestLog(String msg) {
        if (mIsLoggerEnable) {
        }
    }
}
