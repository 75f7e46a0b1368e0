/*
 * Fetches a GCM token for the given sender id on a background thread and hands it to the handler
 * on the main thread. An IOException is logged and leaves the token null. onPostExecute treats a
 * null or empty token as failure and calls onFail, and otherwise calls onSuccess. If no handler
 * was given, the result is dropped.
 */
package com.mileren.newton.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.mileren.newton.handler.IRegisterAsyncTaskHandler;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

public class RegisterAsyncTask extends AsyncTask<Void, Void, String> {

	private final static String TAG = "RegisterAsyncTask";
	private final IRegisterAsyncTaskHandler registerAsyncTaskHandler;
	private String senderId;
	private Context context;

	public RegisterAsyncTask(String senderId, Context context, IRegisterAsyncTaskHandler registerAsyncTaskHandler) {
		this.registerAsyncTaskHandler = registerAsyncTaskHandler;
		this.senderId = senderId;
		this.context = context;
	}

	@Override
	protected String doInBackground(Void... params) {
		String token = null;
		try {
			token = InstanceID.getInstance(context).getToken(senderId, "GCM");
		} catch (IOException e) {
			Log.e(TAG, e.getLocalizedMessage());
		}
		return token;
	}

	@Override
	protected void onPostExecute(String token) {
		if (registerAsyncTaskHandler == null) {
			return;
		}

		if (TextUtils.isEmpty(token)) {
			registerAsyncTaskHandler.onFail();
		} else {
			registerAsyncTaskHandler.onSuccess(token);
		}

	}
}
