/*
 * Applies a portrait-only lock when the screen is created if the boolean resource portrait_only is
 * true; otherwise the requested orientation is left unchanged.
 */
package com.belnonor.dbcalculator.activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.belnonor.dbcalculator.R;
import com.belnonor.shared.RsActivity;

public abstract class BaseActivityConfigured extends RsActivity
{

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.belnonor.shared.RsActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setOrientation(this);

	}

	/**
	 * Static so that the preference screen, which has a different base class, can apply the same
	 * rule.
	 */
	protected static void setOrientation(final Activity activity) {
		if (activity.getResources().getBoolean(R.bool.portrait_only)) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

}
