/*
 * Shows the name saved under "Username" in the default shared preferences in the username view, or
 * empty text when no name is saved.
 */
package com.bravavan;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class Dashboard extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dashboard);

		TextView username = (TextView) findViewById(R.id.username);
		username.setText(PreferenceManager.getDefaultSharedPreferences(this)
				.getString("Username", ""));
	}
}
