package com.mileren.newton.utils;

import android.content.Context;

import java.io.IOException;
import java.util.Scanner;

/**
 * Reads this process's device log.
 */
public class LogCatReader {

    /**
     * The device log as text, or "" where none can be read.
     */
    public static String getLogcat(Context context) {
        try {
            Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "--pid=" + android.os.Process.myPid()});
            Scanner scanner = new Scanner(process.getInputStream(), "UTF-8").useDelimiter("\\A");
            return scanner.hasNext() ? scanner.next() : "";
        } catch (IOException e) {
            return "";
        }
    }
}
