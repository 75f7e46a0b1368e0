package com.mileren.newton;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mileren.newton.push.PushObject;
import com.google.android.gms.gcm.GoogleCloudMessaging;

/* Google Cloud Messaging intent receiver implementation
 * 
 */ 
public class GcmIntentHandler {

	/**
	 * Must be set through setIntent before extractPush, which dereferences it.
	 */
	private Intent intent;

	protected GcmIntentHandler() {
		super();
	}
	
	/*
	 * Parse the intent for a new push tag
	 */
	public PushObject extractPush(Context context) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
		String messageType = gcm.getMessageType(intent);
		
		// Only GCM data messages with non-empty extras become a PushObject. Every other message
		// type, or an empty bundle, gives null.
		if (!extras.isEmpty() && isMessage(messageType)) {
			return new PushObject(intent);
		}
		return null;
	}
	
	/*
	 * Verify if a message received from GCM is a valid push notification message
	 */
	protected boolean isMessage(String messageType) {
		return GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType);
	}
	
	/*
	 * Generate a new instance of <code>GcmIntentHandler</code>
	 */
	public static GcmIntentHandler createGgmIntentHandler() {
		// Factory method; the constructor itself is protected.
		return new GcmIntentHandler();
	}
	
	/*
	 * Set the new intent to be handled
	 */
	public void setIntent(Intent intent) {
		this.intent = intent;
	}
}
