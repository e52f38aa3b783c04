/*
 * Routes tagged log messages to Logcat or, once a target is set, appends them as timestamped lines
 * to a file. The chainable instance methods change shared static state (debug flag, context,
 * folder, file name, storage kind), which the static level methods read on every call. Until
 * redirectLogToFile runs, output goes to Logcat; afterwards writeLogInfoToFile formats each
 * message and writes it to external storage or the app's private files.
 */
package com.torvenor.hrsdk.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HRLog {

    // 日志文件存放的位置，在SD卡或者/Data内
    public enum LOG_FILE_WHERE {
        DATA,
        SDCARD
    }

    private static HRLog ourInstance = new HRLog();

    private static boolean Debug = true;
    /**
     * filePath and mContext are both null until redirectLogToFile runs, which keeps the level
     * methods on Logcat.
     */
    private static String filePath = null;
    private static String fileName = null;
    private static Context mContext = null;
    private static LOG_FILE_WHERE where = LOG_FILE_WHERE.DATA;
    private static SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss ");

    public static HRLog getInstance() {
        return ourInstance;
    }

    private HRLog() {
    }

    public HRLog enableDebug() {
        Debug = true;
        return ourInstance;
    }

    public HRLog disableDebug() {
        Debug = false;
        return ourInstance;
    }

    public HRLog redirectLogToFile(Context context) {
        // The default file name is the runtime class name of the passed context plus ".log"; a
        // context of class x.Main writes to "x.Main.log".
        redirectLogToFile(context, null, context.getClass().getName() + ".log", LOG_FILE_WHERE.DATA);
        return ourInstance;
    }

    public HRLog redirectLogToFile(Context context, String fileName) {
        redirectLogToFile(context, null, fileName, LOG_FILE_WHERE.DATA);
        return ourInstance;
    }

    public HRLog redirectLogToFile(Context context, String path, String fileName, LOG_FILE_WHERE where) {
        // The fields are static, so each call replaces the log target for all callers in the
        // process.
        this.mContext = context.getApplicationContext();
        this.where = where;
        this.filePath = path;
        this.fileName = fileName;
        // In DATA mode the path argument is discarded and filePath is the app's private folder.
        if (this.where == LOG_FILE_WHERE.DATA) {
            this.filePath = context.getFilesDir().getAbsolutePath();
        }
        //SDCard Mounted
        if (this.where == LOG_FILE_WHERE.SDCARD && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            this.filePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + (TextUtils.isEmpty(path) ? "" : path);
        }

        return ourInstance;
    }

    /**
     * The level only selects the Logcat call; in file mode all levels are written alike and the
     * level is not recorded.
     */
    public static void d(String TAG, String msg) {
        if (Debug) {
            if (filePath != null && mContext != null) {
                writeLogInfoToFile(TAG, msg);
            } else {
                Log.d(TAG, msg);
            }
        }
    }

    public static void v(String TAG, String msg) {
        if (Debug) {
            if (filePath != null && mContext != null) {
                writeLogInfoToFile(TAG, msg);
            } else {
                Log.v(TAG, msg);
            }
        }
    }

    public static void w(String TAG, String msg) {
        if (Debug) {
            if (filePath != null && mContext != null) {
                writeLogInfoToFile(TAG, msg);
            } else {
                Log.w(TAG, msg);
            }
        }
    }

    public static void e(String TAG, String msg) {
        if (Debug) {
            if (filePath != null && mContext != null) {
                writeLogInfoToFile(TAG, msg);
            } else {
                Log.e(TAG, msg);
            }
        }
    }

    public static void i(String TAG, String msg) {
        if (Debug) {
            if (filePath != null && mContext != null) {
                writeLogInfoToFile(TAG, msg);
            } else {
                Log.i(TAG, msg);
            }
        }
    }

    private static void writeLogInfoToFile(String TAG, String msg) {

        // Creates the folder before every write; in DATA mode this is the app files directory.
        if (!TextUtils.isEmpty(filePath)) {
            makeFilePath();
        }

        StringBuilder log = new StringBuilder();
        // Each line is the timestamp, ":", the tag, "--", the message and a newline.
        // The shared formatter is not thread-safe.
        synchronized (formatter) {
            log.append(formatter.format(new Date(System.currentTimeMillis()))).append(":").append(TAG).append("--").append(msg).append("\n");
        }
        if (where == LOG_FILE_WHERE.SDCARD) {
            writeFileToSdCard(log.toString());
        } else {
            writeFileToData(log.toString());
        }
    }

    private static void writeFileToSdCard(String message) {
        try {
            // Append mode; the stream is closed after each message, and any failure is only
            // printed.
            FileOutputStream fout = new FileOutputStream(filePath + File.separator + fileName, true);
            try {
                byte[] bytes = message.getBytes();
                fout.write(bytes);
            } finally {
                fout.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * openFileOutput rejects names containing a path separator; that exception is caught below and
     * the message is lost.
     */
    private static void writeFileToData(String message) {
        try {
            // Appends to the app-private file fileName.
            FileOutputStream fout = mContext.openFileOutput(fileName, Context.MODE_APPEND);
            try {
                byte[] bytes = message.getBytes();
                fout.write(bytes);
            } finally {
                fout.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 在SD卡上创建文件夹
     */
    public static void makeFilePath() {
        // mkdirs also creates parents; a null filePath makes the File constructor throw, which is
        // caught and logged.
        File file = null;
        try {
            file = new File(filePath);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("error:", e + "");
        }
    }
}
