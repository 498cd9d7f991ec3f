package com.android.volley.json;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Appends each raw JSON reply to a log file on the external storage.
 */
public class LogFileWriter {

    /**
     * A failure to write is only logged, so logging never breaks a request.
     */
    public static void write(String fileName, String content) {
        File file = new File(Environment.getExternalStorageDirectory(), fileName);
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(content);
            writer.write("\n");
        } catch (IOException e) {
            Log.e("LogFileWriter", "could not write " + file, e);
        }
    }
}
