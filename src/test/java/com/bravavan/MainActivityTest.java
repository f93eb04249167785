/*
 * Robolectric tests of the login screen, the dashboard and the connectivity check, run against a
 * local SOAP server started once for the class. startServer sends System.out into server and
 * routes HTTP through that server's port, so the app's web calls reach it and what it prints can
 * be asserted on. Most tests launch MainActivity, fill the user id and password fields, click a
 * button, then poll with await until a toast, a dialog or finishing shows the outcome. Preferences
 * carry state: tests seed keys before launch and read back what login saved.
 */
package com.bravavan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import clientservice.ClientWebService;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	// What the ClientWebService stand-in prints: the devices it records, the mails it sends
	static final ByteArrayOutputStream server = new ByteArrayOutputStream();

	@BeforeClass
	public static void startServer() throws Exception {
		// Auto-flushing, so each println reaches server at once and the assertions see it without
		// a flush.
		System.setOut(new PrintStream(server, true));
		System.setProperty("http.proxyHost", "127.0.0.1");
		// Port 0 lets the server take any free port; with these proxy properties set, HTTP
		// requests for any host go to that port.
		System.setProperty("http.proxyPort", "" + ClientWebService.start(0).getAddress().getPort());
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	static MainActivity launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.bravavan");
		// setup() takes the activity through create, start, resume and visible, so its views exist
		// before a test touches them.
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void click(MainActivity activity, String userid, String password, int button) {
		((TextView) activity.findViewById(R.id.userid)).setText(userid);
		((TextView) activity.findViewById(R.id.password)).setText(password);
		// Clearing earlier dialogs first makes alert() wait for the dialog this click opens rather
		// than one left over from a previous click.
		ShadowDialog.reset();
		activity.findViewById(button).performClick();
	}

	/**
	 * Polls up to 500 times, 20 ms apart (about 10 seconds), fails with "timed out" after that,
	 * and runs the tasks posted to the main looper on each round so that background results are
	 * delivered.
	 */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; !done.getAsBoolean(); i++) {
			assertTrue("timed out", i < 500);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static String alert() throws InterruptedException {
		await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void launchShowsLoginWithSavedUserIdAndMenu() {
		prefs().edit().putString("UserId", "demo").commit();
		MainActivity activity = launch();
		assertEquals("demo", text(activity, R.id.userid));
		assertEquals("", text(activity, R.id.password));

		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.action_settings));
		// Selecting the home item is expected to finish the activity.
		activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void loginSavesClientAndOpensDashboard() throws Exception {
		prefs().edit().putString("registration_id", "saved-id").commit();
		MainActivity activity = launch();
		click(activity, "demo", "demo123", R.id.login);

		await(() -> "Authentication Successful ".equals(ShadowToast.getTextOfLatestToast()));
		SharedPreferences prefs = prefs();
		assertEquals("demo", prefs.getString("UserId", ""));
		// Only the user id is kept; the password must not be stored.
		assertFalse(prefs.contains("Password"));
		assertEquals("Customer", prefs.getString("UserType", ""));
		assertEquals("Demo Client", prefs.getString("Username", ""));
		assertEquals("101", prefs.getString("ClientID", ""));
		assertEquals(Dashboard.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// an id already saved: nothing is registered again
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		// Finishing marks a first registration (see firstLoginRegistersDeviceAndFinishes), so here
		// the activity must still be open.
		assertFalse(activity.isFinishing());
		assertFalse(server.toString().contains("regid=saved-id"));
	}

	@Test
	public void loginRejectsBadInput() throws Exception {
		MainActivity activity = launch();
		click(activity, "", "demo123", R.id.login);
		assertEquals("Please enter a valid user ID ", alert());
		// A quote in the password is rejected as invalid input.
		click(activity, "demo", "x'y", R.id.login);
		assertEquals("Please enter a valid password ", alert());
		// The server answers "[]" when no client matches, which the app shows as an invalid login.
		click(activity, "demo", "wrong", R.id.login);
		assertEquals("Invalid Login Details ", alert());
		// A failed login also clears the password field.
		assertEquals("", text(activity, R.id.password));
	}

	@Test
	public void firstLoginRegistersDeviceAndFinishes() throws Exception {
		MainActivity activity = launch();
		// With no registration id saved, login registers the device, posts the id with the
		// client's details and then finishes the activity.
		click(activity, "agent7", "secret7", R.id.login);

		await(activity::isFinishing);
		String regid = prefs().getString("registration_id", "");
		assertNotEquals("", regid);
		// The server prints the parameters in the order they arrived (a LinkedHashMap), so this
		// exact order is part of the check.
		assertTrue(server.toString().contains("PostAndroidId {regid=" + regid
				+ ", user_id=102, softdelete=0, username=Field Agent, usertype=Agent}"));
	}

	@Test
	public void forgotPasswordMailsKnownUserOnly() throws Exception {
		MainActivity activity = launch();
		click(activity, "demo", "", R.id.forgot_password);
		assertEquals("Your password has been sent to your e-mail", alert());
		// The server prints the mail instead of sending it, so its output shows the recipient.
		assertTrue(server.toString().contains("Mail to demo@mail.example"));
		click(activity, "nobody", "", R.id.forgot_password);
		// For an unknown user the server answers with empty text, which the app shows as this
		// error.
		assertEquals("Error in sending mail ", alert());
	}

	@Test
	public void dashboardShowsSavedUsername() {
		prefs().edit().putString("Username", "Demo Client").commit();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Dashboard.class);
		Dashboard dashboard = Robolectric.buildActivity(Dashboard.class, intent).setup().get();
		assertEquals("Demo Client", ((TextView) dashboard.findViewById(R.id.username)).getText().toString());
	}

	@Test
	public void isConnectedOnlyWithConnectedActiveNetwork() {
		MainActivity activity = launch();
		ConnectivityManager manager = activity.getSystemService(ConnectivityManager.class);
		// A connected active network counts as connected; a disconnected one or no active network
		// does not.
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, State.CONNECTED));
		assertTrue(activity.isConnected());
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, State.DISCONNECTED));
		assertFalse(activity.isConnected());
		shadowOf(manager).setActiveNetworkInfo(null);
		assertFalse(activity.isConnected());
	}
}
