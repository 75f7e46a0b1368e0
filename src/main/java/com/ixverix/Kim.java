package com.ixverix;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.mileren.newton.Newton;
import com.mileren.newton.SimpleObject;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps the mother app package name, sets up Newton analytics and sends launches that did not come
 * from the mother app to the mother app or a popup.
 */
public class Kim {
	
	/** period of the broadcast timer, in milliseconds */
	private static final int INTERVAL = 1000;

	/** package name of the associated app */
	private String packagename;

	/** instance of the Kim class */
	private static Kim kim;

	/** Newton instance */
    Newton newtonInstance;

	/** callbacks registered by the last setup, replaced by the next one */
	private AndroidLifecycle lifecycle;
	private ComponentCallbacks componentCallbacks;

	/** global variable for timer used during broadcasters */
	private static Timer _timer;

	/** the path of the Kim folder in the assets */
	public final static String KIM_ASSETS_PREFIX = "kim/";


   /**
    * This Method has to be called from the Application or first Activity
    *
    * @param context this context has to be an instance of activity
    * @param packagename package name of the associated main application
    */
	public static Kim with(Context context, String packagename) throws IllegalArgumentException {
		// There is one instance per process. Each call reruns setup, so the last package name
		// passed wins.
		if (kim == null) kim = new Kim();
		kim.setup(context, packagename);

		return kim;
	}


   /**
    * Returns true if the activity was launched with the RUN action; otherwise launches the
    * mother app (or the Kim popup) and finishes the activity.
    *
    * @param context this context has to be an instance of activity
    */
	public static boolean isAccessGranted(Context context) throws IllegalArgumentException, IllegalStateException {
		// with() must run first, because every later package lookup reads kim.packagename.
		if (kim == null) {
			throw new IllegalStateException("Kim SDK is not initialized\nPlease call Kim.with(this, \"mother_app_package\");\n" +
					"from Application\nMaybe your Application class is not linked well from the AndroidManifest.xml?\n Alternately you can call the Kim.with(this, ...) from from the Activity\nbefore calling Kim.isAccessGranted(this);");
		}

		if (!( context instanceof Activity)) {
			throw new IllegalArgumentException("Kim: context is not an instance of Activity or Application.\nPlease call Kim.isAccessGranted(this) from the startup Activity");
		}

		//checking if we are already running into Kim
		try {
			String action = ((Activity) context).getIntent().getAction();
			// The launch intent built below sets this action, so seeing it means the mother app
			// started this activity.
			if (action != null && action.equals(Intent.ACTION_RUN)) {
				Log.d("Kim.isAccessGranted", getMotherappPackagename());
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Intent intent = null;
		try {
			intent = context.getApplicationContext().getPackageManager().getLaunchIntentForPackage(getMotherappPackagename());
		} catch (Exception e){
            e.printStackTrace();
        }

        //try alternate package name (debug is added always at the end)
        if (intent == null){
            try {
                intent = context.getPackageManager().getLaunchIntentForPackage(getMotherappPackagename()+".debug");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

		if(intent != null){
			Log.d("Kim", "intent for launching seems to be ok");
			 try{
            	 intent.setAction(Intent.ACTION_RUN);
            	 // Targets a fixed activity inside the mother app (or its debug variant, whichever
            	 // was found). The "appname" extra tells it which app made the request.
            	 intent.setClassName(intent.getComponent().getPackageName(), "com.mileren.kim.app.Activity.Drawer");
            	 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            	 intent.putExtra("appname", context.getApplicationContext().getPackageName());
                 context.startActivity(intent);
             } catch (Exception e) {
                 e.printStackTrace();
                 // If starting the mother app fails, the popup is shown instead.
                 context.startActivity(new Intent(context, KimPopupActivity.class));
             }
		}else{
			Log.d("Kim", "intent is null");
			try {
				Log.d("Kim", "start kim popup");
				context.startActivity(new Intent(context, KimPopupActivity.class));
			} catch (Exception e){
                e.printStackTrace();
            }
		}
		((Activity)context).finish();
		// The calling activity has already been finished on this path.
		return false;
	}

   /**
    * Returns the package name of the mother app
    */
	public static String getMotherappPackagename() {
		// Throws NullPointerException if with() was never called.
		return kim.packagename;
	}

    /**
     * initialize the newton instance to be used for analytics
     *
     * @param context this context has to be an instance of activity
     * @param packagename package name of the associated main application
     */
    void setup(Context context, String packagename) throws IllegalArgumentException{
        // Both arguments are required. Each successful call replaces the lifecycle and component
        // callbacks of the one before.
        if(context == null || packagename == null){
            throw new IllegalArgumentException("context and packagename neededs to be not null");
        }
		// Stored before the key lookup, so the package name is set even when setup stops early.
		this.packagename = packagename;
        Log.i(getClass().getName(), "newton setup start");

		String newtonKey = null;
		try {
			// The key is read from kim/<packagename>/newton.key in assets. If it is missing, setup
			// returns with no analytics and no callbacks registered.
			newtonKey = Utils.convertStreamToString(context.getAssets().open(KIM_ASSETS_PREFIX+ packagename + "/newton.key"));
		} catch (IOException e) {
			e.printStackTrace();
			Log.i(getClass().getName(), "newton setup error\nno key found associated to package: " + packagename);
			return;
		}

        Application app = null;
        try {
            // A failing cast is turned into IllegalArgumentException for the caller.
            app = (Application) context.getApplicationContext();
        }catch(Exception e){
            throw new IllegalArgumentException("context param is not instance of Activity or Application\n" +
                                                "Please call Kim.with(this, \"packagename\") from Activity or Application");
        }
        try {
            // On failure newtonInstance stays null. The callbacks then skip analytics events but
            // still run the broadcast timer.
            newtonInstance = Newton.getSharedInstanceWithConfig(context.getApplicationContext(), newtonKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try{

            // registerActivityLifecycleCallbacks exists only from API level 14.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
                app.unregisterActivityLifecycleCallbacks(lifecycle);
                lifecycle = new AndroidLifecycle();
                app.registerActivityLifecycleCallbacks(lifecycle);
            }

            app.unregisterComponentCallbacks(componentCallbacks);
            componentCallbacks = new ComponentCallbacks(context);
            app.registerComponentCallbacks(componentCallbacks);
            Log.i(getClass().getName(), "newton setup done");
        }catch (Exception e){
            e.printStackTrace();
        }
    }



	/*
     listen callbacks on Activities and sending statistics
     */
    class AndroidLifecycle implements Application.ActivityLifecycleCallbacks {

        private static final String TAG = "LIFECALLS CLIENT:";

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }


        @Override
        public void onActivityStarted(Activity activity) {
            try {
                if (newtonInstance != null) {

                    SimpleObject data = new SimpleObject();
                    try{
                        // Any exception here, such as an intent without extras, skips the login
                        // and the UserId field. The event is still sent.
                        String userId = activity.getIntent().getExtras().getString("UserId");
                        newtonInstance.getLoginBuilder().setCustomID(userId).getCustomLoginFlow().startLoginFlow();
                        data.setString("UserId", userId);
                    } catch (Exception e) {
                        // no user id in the launching intent
                    }
                    data.setString("HIT_TYPE", "appview");
                    data.setString("SCREEN", activity.getClass().getName());
                    newtonInstance.sendEvent("ActivityStarted", data);
                }
                Log.i(TAG, "onActivityStarted: " + activity.getClass().getName());
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            try {
                Log.i(TAG + activity.getClass().getName(), "onActivityStopped");
                if (newtonInstance != null) {
                    SimpleObject data = new SimpleObject();
                    data.setString("SCREEN", activity.getClass().getName());
                    newtonInstance.sendEvent("StopActivity", data);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }


        @Override
        public void onActivityResumed(Activity activity) {
            // Broadcasting runs only while an activity is resumed, and it stops on pause.
            startTimerBroadcast(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            stopTimerBroadcast();
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    class ComponentCallbacks implements ComponentCallbacks2 {
        public final static String TAG = "COMPONENT_CALLBACKS";
        private final Context context;

        ComponentCallbacks(Context context){
            this.context = context;
        }

        public void onConfigurationChanged(Configuration newConfig) {
            Log.d(getClass().getName(), "onConfigurationChanged: " + newConfig.toString());
        }

        public void onLowMemory() {
            Log.d(getClass().getName(), "onLowMemory: (this should be triggered when the app has low memory)" );
        }

        public void onTrimMemory(int level) {
        }
    }

	//##############################################################################################
	//### BROADCASTER
	//##############################################################################################


	public void startTimerBroadcast(final Activity act){
		try {
			// Cancels any running timer first, so only one broadcast timer exists at a time.
			stopTimerBroadcast();
			// A cancelled Timer cannot be rescheduled, so each start creates a new one.
			_timer = new Timer();

			// First broadcast after 100 ms, then every INTERVAL (1000 ms), on the timer's own
			// thread. The action is the mother app package and the "data" extra is this app's
			// package.
			_timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Intent i = new Intent();
					i.setAction(getMotherappPackagename());
					i.putExtra("data", act.getPackageName());
					act.sendBroadcast(i);
					Log.d(getClass().getName(), "run: broadcasted " + act.getPackageName());
				}
			},100, INTERVAL);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public void stopTimerBroadcast() {
		try {
			if (_timer != null) {
				// Cancelling an already cancelled Timer has no effect, so repeated pauses are
				// harmless.
				_timer.cancel();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

}
