/*
 * Routes a PreferenceActivity's content views and lifecycle callbacks through one
 * AppCompatDelegate, created on first use, so the screen gets a support action bar.
 */
package com.belnonor.shared;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the maker's shared library, which is not part of this repository: a
 * PreferenceActivity that shows the support action bar through an AppCompatDelegate.
 */
public abstract class AppCompatPreferenceActivity extends PreferenceActivity
{

	private AppCompatDelegate mDelegate;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		getDelegate().installViewFactory();
		getDelegate().onCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPostCreate(final Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		getDelegate().onPostCreate(savedInstanceState);
	}

	public ActionBar getSupportActionBar() {
		return getDelegate().getSupportActionBar();
	}

	@Override
	public void setContentView(final int layoutResID) {
		getDelegate().setContentView(layoutResID);
	}

	@Override
	public void setContentView(final View view) {
		getDelegate().setContentView(view);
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

	private AppCompatDelegate getDelegate() {
		if (mDelegate == null) {
			mDelegate = AppCompatDelegate.create(this, null);
		}
		return mDelegate;
	}
}
