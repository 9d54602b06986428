/*
 * Base for the settings screen. It applies the same portrait-only rule as the other screens, shows
 * an Up button that closes the screen, and controls the theme preference. On each resume the theme
 * preference is enabled only on Ice Cream Sandwich or newer, gets this activity as its change
 * listener, and shows the stored theme as its summary. Changing the theme sets the app-wide night
 * mode.
 */
package com.belnonor.dbcalculator.activities;

import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;
import android.view.MenuItem;

import com.belnonor.shared.AppCompatPreferenceActivity;

@SuppressWarnings("deprecation")
public abstract class BasePreferenceActivityConfigured
extends AppCompatPreferenceActivity
implements Preference.OnPreferenceChangeListener
{

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseActivityConfigured.setOrientation(this);
		setupActionBar();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();

	    final Preference themePref = findPreference("theme");
	    themePref.setEnabled(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH);
	    themePref.setOnPreferenceChangeListener(this);
	    // When no theme is stored, the summary shows Light Theme.
	    themePref.setSummary(getPreferenceScreen().getSharedPreferences().getString("theme", "Light Theme"));
	}

	/****
	 * set the action bar to show the Up button.
	 */
	private void setupActionBar() {
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);

		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			// Respond to the action bar's Up/Home button
			case android.R.id.home:
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.preference.Preference.OnPreferenceChangeListener#onPreferenceChange(android.preference.Preference,
	 * java.lang.Object)
	 */
	public boolean onPreferenceChange(final Preference preference, final Object newValue) {
	
		if(preference.getKey().equals("theme")){
			
			// Light Theme forces day mode, Dark Theme forces night mode, and any other value
			// selects automatic switching.
			if(newValue.equals("Light Theme")) {
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
			} else if (newValue.equals("Dark Theme")) {
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
			} else {
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO);
			}
		}
		// Every preference that reports here gets its new value as summary, and returning true
		// lets the change be saved.
		preference.setSummary(newValue + "");
		return true;
	}

}
