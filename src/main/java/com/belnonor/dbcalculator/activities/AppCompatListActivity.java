/*
 * Lets a ListActivity show the support action bar by routing its content views and lifecycle calls
 * to an AppCompatDelegate. getDelegate creates that delegate on first use, which happens in
 * onCreate. onPostCreate then turns on the Up arrow.
 */
package com.belnonor.dbcalculator.activities;

import android.app.ListActivity;
import android.os.Bundle;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.view.ViewGroup;

/**
 * A ListActivity that shows the support action bar, with Up, through an AppCompatDelegate.
 */
public abstract class AppCompatListActivity extends ListActivity
{

	private AppCompatDelegate	mDelegate;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// The view factory is installed and the delegate created before super.onCreate, so that
		// views inflated from then on go through the delegate.
		getDelegate().installViewFactory();
		getDelegate().onCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPostCreate(final Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The delegate's onPostCreate runs before the Up arrow is set, so the support action bar
		// is asked for only after the delegate has finished setting up.
		getDelegate().onPostCreate(savedInstanceState);
		getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public void setContentView(final int layoutResID) {
		getDelegate().setContentView(layoutResID);
	}

	@Override
	public void setContentView(final View view, final ViewGroup.LayoutParams params) {
		getDelegate().setContentView(view, params);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		getDelegate().onPostResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		getDelegate().onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getDelegate().onDestroy();
	}

	/**
	 * Every override reaches the delegate through here, so one delegate serves the activity's
	 * whole life. The null callback means no AppCompatCallback is told of action modes.
	 */
	private AppCompatDelegate getDelegate() {
		if (mDelegate == null) {
			mDelegate = AppCompatDelegate.create(this, null);
		}
		return mDelegate;
	}
}
