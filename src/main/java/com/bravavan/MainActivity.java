/*
 * Drives a login screen that talks to one SOAP web service over HTTP through ksoap2. Login checks
 * the two text fields and starts the Login task, whose background step calls getLogin and whose
 * UI-thread step parses the returned JSON array, stores the user details in default
 * SharedPreferences and opens Dashboard. When no push registration id is stored, it then registers
 * through GCMClientManager and hands the new id to SubmitDetails, which sends it with post and
 * finishes this activity. ForgotPassword sends the typed user id through getPassword and shows the
 * server's reply in a dialog.
 */
package com.bravavan;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MainActivity extends AppCompatActivity {

	List<String> id;

	List<String> type;
	List<String> desc;
	ImageView imageView;

	EditText nametxt;
	Button btregister;

	AsyncTask<Void, Void, Void> mRegisterTask;

	private final String NAMESPACE = "http://clientservice.example/";
	private final String URL = "http://www.webhost.example/Service/ClientWebService.asmx";
	/**
	 * Passed to GCMClientManager as its project number when a successful login finds no stored
	 * registration id.
	 */
	String PROJECT_NUMBER = "YOUR_GCM_SENDER_ID";
	private final String SOAP_ACTION = "http://clientservice.example/Login";
	private final String METHOD_NAME = "Login";
	EditText ed1, ed2;
	TextView txt;
	RadioGroup rg;
	/**
	 * Read from preferences in onCreate; an empty value or the literal text "null" makes a
	 * successful login start push registration.
	 */
	String registration_id;

	String encodedString = "";
	ArrayList<Bitmap> bitmapArray = new ArrayList<Bitmap>();
	int count = 0;
	public static String name, email;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		SharedPreferences shared = PreferenceManager
				.getDefaultSharedPreferences(MainActivity.this);
		// An earlier successful login stores the typed id under UserId, so later launches can
		// prefill the user id field.
		String user = shared.getString("UserId", "");
		registration_id = shared.getString("registration_id", "");

		ed1 = (EditText) findViewById(R.id.userid);
		ed2 = (EditText) findViewById(R.id.password);

		// Only the user id is restored; the password field is emptied, so it must be typed again
		// each time.
		if (user.length() > 0) {
			ed1.setText(user);
			ed2.setText("");
		}

	}

	public void Login(View v) {

		ed1 = (EditText) findViewById(R.id.userid);
		ed2 = (EditText) findViewById(R.id.password);
		String userid = ed1.getText().toString().trim();
		String password = ed2.getText().toString().trim();
		// Empty input or any single quote is rejected before any network call; for example, the id
		// O'Neil shows the dialog and no task starts.
		if (userid.length() == 0 || userid.contains("'")) {
			new AlertDialog.Builder(MainActivity.this)
					.setMessage("Please enter a valid user ID ")
					.setCancelable(false).setNegativeButton("Ok", null).show();
		} else if (password.length() == 0 || password.contains("'")) {
			new AlertDialog.Builder(MainActivity.this)
					.setMessage("Please enter a valid password ")
					.setCancelable(false).setNegativeButton("Ok", null).show();

		} else {

			// The credentials travel through the constructor into task fields, so execute takes no
			// arguments and the SOAP call runs on the background thread.
			Login task = new Login(userid, password);
			task.execute();

		}

	}

	/**
	 * Sends whatever is in the user id field, with none of the empty or quote checks that Login
	 * applies.
	 */
	public void ForgotPassword(View v) {
		new ForgotPassword(ed1.getText().toString().trim()).execute();
	}


	// Login

	public String getLogin(String user, String password) {

		// Stays empty when the call throws, and the Login task treats an empty reply as invalid
		// login details.
		String result = "";
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		PropertyInfo strid = new PropertyInfo();
		strid.setName("username");
		strid.setValue(user);
		strid.setType(double.class);
		request.addProperty(strid);

		PropertyInfo pname = new PropertyInfo();
		pname.setName("password");
		pname.setValue(password);
		pname.setType(double.class);
		request.addProperty(pname);

		// 110 is ksoap2's SOAP 1.1 version value; dotNet makes ksoap2 write parameters in the form
		// an ASMX service expects.
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
		envelope.dotNet = true;

		envelope.setOutputSoapObject(request);

		HttpTransportSE se = new HttpTransportSE(URL);

		try {
			se.call(SOAP_ACTION, envelope);
			// The reply must be a single primitive; a SOAP fault, network error or other reply
			// type falls into the catch and leaves result empty.
			SoapPrimitive response = (SoapPrimitive) envelope.getResponse();

			result = response.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Same envelope and transport steps as getLogin, but sends five named fields to PostAndroidId;
	 * the local SOAP_ACTION and METHOD_NAME hide the Login constants inside this method.
	 */
	private String post(String regId, String userid, String softdelete, String username, String usertype) {
		String SOAP_ACTION = "http://clientservice.example/PostAndroidId";
		String METHOD_NAME = "PostAndroidId";
		String result = "";
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		PropertyInfo pregid = new PropertyInfo();
		pregid.setName("regid");
		pregid.setValue(regId);
		pregid.setType(double.class);
		request.addProperty(pregid);

		PropertyInfo puserid = new PropertyInfo();
		puserid.setName("user_id");
		puserid.setValue(userid);
		puserid.setType(double.class);
		request.addProperty(puserid);

		PropertyInfo psoft = new PropertyInfo();
		psoft.setName("softdelete");
		psoft.setValue(softdelete);
		psoft.setType(double.class);
		request.addProperty(psoft);

		PropertyInfo pusername = new PropertyInfo();
		pusername.setName("username");
		pusername.setValue(username);
		pusername.setType(double.class);
		request.addProperty(pusername);

		PropertyInfo pusertype = new PropertyInfo();
		pusertype.setName("usertype");
		pusertype.setValue(usertype);
		pusertype.setType(double.class);
		request.addProperty(pusertype);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
		envelope.dotNet = true;

		envelope.setOutputSoapObject(request);

		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

		try {
			androidHttpTransport.call(SOAP_ACTION, envelope);
			SoapPrimitive response = (SoapPrimitive) envelope.getResponse();

			result = response.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	// Fetch user details from server

	private class Login extends AsyncTask<String, Void, String> {
		/**
		 * Holds the typed credentials because execute is called without arguments; userid,
		 * username and usertype are filled from the server reply in onPostExecute and read later
		 * by the push registration callback.
		 */
		SharedPreferences shared = PreferenceManager
				.getDefaultSharedPreferences(MainActivity.this);
		ProgressDialog pDialog = null;
		String id = "", password = "", username = "", usertype = "", userid = "", type = "", uname = "";

		public Login(String userid, String password) {
			this.id = userid;
			this.password = password;
		}

		@Override
		protected String doInBackground(String... params) {
			return getLogin(id, password);
		}

		@Override
		protected void onPostExecute(String result) {
			// Three cases end in the invalid-login dialog with the password cleared: a blank
			// reply, a reply of two characters or fewer (for example "[]"), or a reply that lacks
			// the text ClientID.
			if (result.trim().length() > 0) {
				String s = result.trim();
				if (s.trim().length() > 2) {
					if (s.contains("ClientID")) {
						try {
							// The reply is parsed as a JSON array; with several objects the loop
							// keeps the last one's values, and a parse error is only logged, so
							// the success path still runs with whatever fields were set.
							JSONArray jsonObject = new JSONArray(s);
							int size = jsonObject.length();
							for (int i = 0; i < size; i++) {
								JSONObject json_obj = jsonObject
										.getJSONObject(i);
								userid = json_obj.getString("ClientID");
								username = json_obj.getString("ClientName");
								usertype = json_obj.getString("Type");

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Toast.makeText(getApplicationContext(),
								"Authentication Successful ",
								Toast.LENGTH_LONG).show();
						// UserId keeps the id the user typed, while ClientID keeps the id the
						// server returned; any stored Password entry is removed.
						SharedPreferences.Editor edit = shared.edit();
						edit.putString("UserId", id);
						edit.remove("Password");
						edit.putString("UserType", usertype);
						edit.putString("Username", username);
						edit.putString("ClientID", userid);
						edit.commit();

						// Dashboard starts before the registration check; this activity stays open
						// until SubmitDetails finishes it.
						Intent i = new Intent(MainActivity.this, Dashboard.class);
						startActivity(i);

						// registration_id is read once in onCreate and is not updated here, so
						// each login in this activity sees the same value.
						if (registration_id.length() == 0 || registration_id.equalsIgnoreCase("null")) {
							GCMClientManager pushClientManager = new GCMClientManager(MainActivity.this,
									PROJECT_NUMBER);
							pushClientManager
									.registerIfNeeded(new GCMClientManager.RegistrationCompletedHandler() {
										@Override
										public void onSuccess(String registrationId,
																 boolean isNewRegistration) {

											// softdelete is sent as "0", together with the new
											// registration id and the user details parsed above.
											SubmitDetails asyn = new SubmitDetails(registrationId, userid, "0", username, usertype);
											asyn.execute();
										}

										@Override
										public void onFailure(String ex) {
											super.onFailure(ex);
										}
									});
						}

					} else {

						ed2.setText("");
						new AlertDialog.Builder(MainActivity.this)
								.setMessage("Invalid Login Details ")
								.setCancelable(false)
								.setNegativeButton("Ok", null).show();
					}
				} else {
					ed2.setText("");
					new AlertDialog.Builder(MainActivity.this)
							.setMessage("Invalid Login Details ")
							.setCancelable(false).setNegativeButton("Ok", null)
							.show();
				}
			}

			else {

				ed2.setText("");
				new AlertDialog.Builder(MainActivity.this)
						.setMessage("Invalid Login Details ").setCancelable(false)
						.setNegativeButton("Ok", null).show();
				pDialog.dismiss();

			}
			// Closes the progress dialog shown in onPreExecute once the reply has been handled.
			pDialog.dismiss();

		}

		@Override
		protected void onPreExecute() {
			// Cancel only dismisses the dialog; the task keeps running and onPostExecute still
			// runs when the call returns.
			pDialog = new ProgressDialog(MainActivity.this);
			pDialog.setMessage("Please wait while loading");
			pDialog.setCancelable(false);
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			pDialog.show();
		}

		protected void onProgressUpdate(Integer... progress) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public boolean isConnected() {
		// Reports true only when an active network exists and says it is connected.
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected())
			return true;

		else
			return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed with no action, while the home button finishes this
		// activity.
		if (id == R.id.action_settings) {
			return true;
		}

		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}


	/*
	* Reset password
	* */
	private class ForgotPassword extends AsyncTask<String, Void, String> {
		/**
		 * Follows the same dialog lifecycle as Login, but shows the server's reply text itself to
		 * the user.
		 */
		SharedPreferences shared = PreferenceManager
				.getDefaultSharedPreferences(MainActivity.this);
		ProgressDialog pDialog = null;
		String id = "", password = "", old = "";

		public ForgotPassword(String userid) {
			this.id = userid;
		}

		@Override
		protected String doInBackground(String... params) {
			return getPassword(id);
		}

		@Override
		protected void onPostExecute(String result) {
			// Any non-blank reply, whether success or error text, is shown as is; a blank reply,
			// including a failed call, shows the mail error instead.
			pDialog.dismiss();
			if (result.trim().length() != 0) {
				new AlertDialog.Builder(MainActivity.this)
						.setMessage(result).setCancelable(false)
						.setNegativeButton("Ok", null).show();
			}

			else {
				new AlertDialog.Builder(MainActivity.this)
						.setMessage("Error in sending mail ")
						.setCancelable(false).setNegativeButton("Ok", null).show();
			}

		}

		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(MainActivity.this);
			pDialog.setMessage("Please wait while sending mail");
			pDialog.setCancelable(false);
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			pDialog.show();
		}

		protected void onProgressUpdate(Integer... progress) {
		}
	}

	public String getPassword(String user) {
		String SOAP_ACTION1 = "http://www.shop.example/ForgotPassword";
		String METHOD_NAME = "ForgotPassword";
		// Returns the server's message, or empty when the call fails, which ForgotPassword reports
		// as a mail error.
		String result = "";
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		PropertyInfo strid = new PropertyInfo();
		strid.setName("UserID");
		strid.setValue(user);
		strid.setType(double.class);
		request.addProperty(strid);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
		envelope.dotNet = true;

		envelope.setOutputSoapObject(request);

		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

		try {
			androidHttpTransport.call(SOAP_ACTION1, envelope);
			SoapPrimitive response = (SoapPrimitive) envelope.getResponse();

			result = response.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}


	/**
	 * Sends the push registration through post off the UI thread and then finishes MainActivity
	 * whatever the reply, so Back from Dashboard no longer returns to this login screen.
	 */
	private class SubmitDetails extends AsyncTask<String, Void, String> {
		SharedPreferences shared = PreferenceManager
				.getDefaultSharedPreferences(MainActivity.this);
		ProgressDialog pDialog = null;
		String	username = "",usertype = "",regId="",softdelete="",userid="";

		public SubmitDetails(String regId,String userid,String softdelete,String username,String usertype) {
			this.regId = regId;
			this.userid= userid;
			this.softdelete=softdelete;
			this.username=username;
			this.usertype=usertype;
		}

		@Override
		protected String doInBackground(String... params) {
			return post(regId,userid,softdelete,username,usertype);
		}

		@Override
		protected void onPostExecute(String result) {
			MainActivity.this.finish();
		}

		@Override
		protected void onPreExecute() {

		}

		protected void onProgressUpdate(Integer... progress) {
		}
	}
}
