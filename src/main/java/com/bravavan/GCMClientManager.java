/*
 * Gets a push registration id for the given project number off the main thread and reports it on
 * the main thread to a handler the caller supplies. registerIfNeeded runs the registration in an
 * AsyncTask, saves the id under "registration_id" in the default preferences, then calls onSuccess
 * with the id and true, or onFailure with the error text. Every success from this method passes
 * true for isNewRegistration, and by default a failure is only logged.
 */
package com.bravavan;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class GCMClientManager {

	public static abstract class RegistrationCompletedHandler {
		public abstract void onSuccess(String registrationId, boolean isNewRegistration);

		public void onFailure(String ex) {
			Log.e("GCMClientManager", ex);
		}
	}

	private final Activity activity;
	private final String projectNumber;

	public GCMClientManager(Activity activity, String projectNumber) {
		this.activity = activity;
		this.projectNumber = projectNumber;
	}

	// Registers in the background and saves the new id; the caller decides that one is needed
	public void registerIfNeeded(final RegistrationCompletedHandler handler) {
		final SharedPreferences shared = PreferenceManager
				.getDefaultSharedPreferences(activity);
		new AsyncTask<Void, Void, String>() {
			String error;

			@Override
			protected String doInBackground(Void... params) {
				try {
					String regid = GoogleCloudMessaging.getInstance(activity)
							.register(projectNumber);
					// commit() blocks until the value is written, which is fine here because this
					// runs on the background thread, and it means the id is stored before
					// onPostExecute reports it.
					shared.edit().putString("registration_id", regid).commit();
					return regid;
				} catch (IOException e) {
					error = "Registration failed: " + e.getMessage();
					return null;
				}
			}

			@Override
			protected void onPostExecute(String regid) {
				// A null result is the only failure signal, and error is set only in that case.
				if (regid != null) {
					handler.onSuccess(regid, true);
				} else {
					handler.onFailure(error);
				}
			}
		}.execute();
	}
}
