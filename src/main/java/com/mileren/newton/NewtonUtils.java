/*
 * Wraps the Android queries the SDK needs: the user agent, UTC time stamps, classpath and manifest
 * checks, manifest meta-data and connectivity. The static helpers need no context. The instance
 * methods use the context given at construction; for Newton this is the application context.
 */
package com.mileren.newton;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;

import com.mileren.newton.oauth.flows.LoginActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Device, time and manifest helpers of the SDK.
 */
public class NewtonUtils {

    private static final String TAG = NewtonUtils.class.getCanonicalName();
    private static final String SDK_VERSION = "1.0";

    private final Context context;

    public NewtonUtils(Context context) {
        this.context = context;
    }

    public static String getUserAgent() {
        // Yields text such as "Newton-Android-SDK/1.0 (Android <release>; <model>)".
        return "Newton-Android-SDK/" + SDK_VERSION + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    /**
     * The current UTC time with milliseconds, such as 2026-12-16 17:08:14.123.
     */
    public static String GetUTCdatetimeAsString() {
        // A new formatter is made on every call, since SimpleDateFormat is not thread-safe.
        // Locale.US keeps the digits ASCII.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /**
     * Seconds since the epoch (UTC).
     */
    public static String getCurrentTimestampUTC() {
        // Integer division drops the milliseconds: 1700000000999 ms gives "1700000000".
        return String.valueOf(System.currentTimeMillis() / 1000L);
    }

    public boolean isFacebookSDKAvailable() {
        try {
            // Only tests whether the class can be loaded; the SDK is not initialised here.
            Class.forName("com.facebook.FacebookSdk");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public boolean checkFacebookActivityInManifest(Activity activity) {
        try {
            // The activity is looked up by component name. NameNotFoundException means
            // LoginActivity is not declared in the manifest.
            activity.getPackageManager().getActivityInfo(new ComponentName(activity, LoginActivity.class), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The application meta-data value under key, as text, or null when there is none.
     */
    public String getMetadataFromManifest(String key) {
        try {
            // metaData is null when the application declares no meta-data at all.
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Bundle.get also returns numbers and booleans. toString turns an integer meta-data 20
            // into "20".
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * Returns false when there is no connectivity service, no active network, or an active network
     * that is not connected.
     */
    public boolean hasInternetConnection() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
