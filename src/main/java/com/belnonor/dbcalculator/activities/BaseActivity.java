/*
 * Base screen for the keypad tools. It inflates the layout a subclass names, sets up a toolbar
 * whose Up button closes the screen, and looks up every keypad button by id. The inputs returned
 * by getInputs are collected once in onCreate, and each gets this activity as its focus listener.
 * On every focus change the keypad is re-evaluated. With no focused input every key is disabled;
 * otherwise a parser that the subclass builds from the focused text decides which keys are
 * allowed.
 */
package com.belnonor.dbcalculator.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belnonor.dbcalculator.R;
import com.belnonor.dbcalculator.helper.AbstractFormulaParser;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity  extends BaseActivityConfigured implements View.OnFocusChangeListener
{

	/** The Constant REQUEST_SETTINGS. */
	protected static final int REQUEST_SETTINGS = 1;

	/** The m plus. */
	protected Button			mPlus;

	/** The m plus minus. */
	protected Button			mPlusMinus;

	/** The m del. */
	protected ImageButton		mDel;

	/** The m minus. */
	protected Button			mMinus;

	/** The m exponent. */
	protected Button			mExponent;

	/** The m decimal. */
	protected Button			mDecimal;

	/** The m num five. */
	protected Button			mNumFive;

	/** The m num one. */
	protected Button			mNumOne;

	/** The m num three. */
	protected Button			mNumThree;

	/** The m num two. */
	protected Button			mNumTwo;

	/** The m num zero. */
	protected Button			mNumZero;

	/** The m num four. */
	protected Button			mNumFour;

	/** The m equals. */
	protected Button			mEquals;

	/** The m num nine. */
	protected Button			mNumNine;

	/** The m num eight. */
	protected Button			mNumEight;

	/** The m num seven. */
	protected Button			mNumSeven;

	/** The m num six. */
	protected Button			mNumSix;

	/** The m inputs. */
	protected List<View>		mInputs;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.belnonor.shared.RsActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// Runs the parent setup first, which applies the portrait-only lock, before any view work.
		super.onCreate(savedInstanceState);
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

		// The layout must be set before the findViewById calls below, or every lookup returns
		// null.
		setContentView(getLayoutResource());
		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// Needs a toolbar with id toolbar in the layout, and setSupportActionBar must run first or
		// getSupportActionBar has no bar to return.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mPlus = (Button) findViewById(R.id.plus);
		mPlusMinus = (Button) findViewById(R.id.plus_minus);
		mMinus = (Button) findViewById(R.id.minus);
		mEquals = (Button) findViewById(R.id.equals);
		mExponent = (Button) findViewById(R.id.exponent);
		mDecimal = (Button) findViewById(R.id.decimal_seperator);
		mDel = (ImageButton) findViewById(R.id.delete);

		mNumEight = (Button) findViewById(R.id.num_8);
		mNumFive = (Button) findViewById(R.id.num_5);
		mNumFour = (Button) findViewById(R.id.num_4);
		mNumNine = (Button) findViewById(R.id.num_9);
		mNumOne = (Button) findViewById(R.id.num_1);
		mNumSeven = (Button) findViewById(R.id.num_7);
		mNumSix = (Button) findViewById(R.id.num_6);
		mNumThree = (Button) findViewById(R.id.num_3);
		mNumTwo = (Button) findViewById(R.id.num_2);
		mNumZero = (Button) findViewById(R.id.num_0);

		mInputs = new ArrayList<View>();
		// getInputs runs after setContentView, so subclasses can look views up there. The list is
		// filled only once, so inputs added later are neither tracked nor given the focus
		// listener.
		for (View view : getInputs()) {
			mInputs.add(view);
			view.setOnFocusChangeListener(this);
		}

	}

	/**
	 * Called during this class's onCreate, so it cannot rely on fields that a subclass assigns
	 * after its own super.onCreate call.
	 */
	protected abstract View[] getInputs();
	
	protected abstract AbstractFormulaParser getFormulaParser(String formula);
	
	

	/**
	 * Creates the options menu.
	 * 
	 * @param menu
	 *            the menu
	 * @return true, if successful
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		try {
			getMenuInflater().inflate(R.menu.menu, menu);
			return true;
		} catch (Exception e) {

			// If inflation fails, the error is logged and false is returned, so the screen shows
			// no options menu.
			Log.e(getPackageName(), "Error inflating menu", e);
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v7.app.AppCompatActivity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		// Up closes the screen, but the item is still passed to the superclass so its default
		// handling also runs.
		return super.onOptionsItemSelected(item);
	}

	protected abstract void reset();

	protected abstract String getScreenTitle();

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnFocusChangeListener#onFocusChange(android.view.View, boolean)
	 */
	@Override
	public void onFocusChange(final View v, final boolean hasFocus) {
		// Fires both when a view gains focus and when it loses it, so the keypad always reflects
		// the input that is focused now.
		configureNumPadButtons();
		configureOtherButtons();

		if (hasFocus && v instanceof EditText) {
			final EditText edit = (EditText) v;
			// The cursor goes to the end because the keypad handlers append new characters at the
			// end of the text.
			edit.setSelection(edit.length());
		}

	}
	
	protected void configureNumPadButtons() {
		boolean focus = false;
		// hasFocus is also true when a descendant of the input holds focus.
		for (final View v : mInputs) {
			if (v.hasFocus()) {
				focus = true;
			}
		}
		
		// The keypad stays disabled unless a tracked input has focus and the activity reports a
		// focused view; the second check keeps the parser branch from using a null view.
		if (!focus || getCurrentFocus() == null) {		
			mDecimal.setEnabled(false);
			mDel.setEnabled(false);

			mEquals.setEnabled(false);
			mExponent.setEnabled(false);
			mMinus.setEnabled(false);

			mNumEight.setEnabled(false);
			mNumFive.setEnabled(false);
			mNumFour.setEnabled(false);
			mNumNine.setEnabled(false);
			mNumOne.setEnabled(false);
			mNumSeven.setEnabled(false);
			mNumSix.setEnabled(false);
			mNumThree.setEnabled(false);
			mNumTwo.setEnabled(false);
			mNumZero.setEnabled(false);

			mPlus.setEnabled(false);
			mPlusMinus.setEnabled(false);
		} else {

			// The focused view is cast to TextView, and a fresh parser is built from its current
			// text on each call.
			final AbstractFormulaParser p = getFormulaParser(((TextView) getCurrentFocus()).getText().toString());
			mDecimal.setEnabled(p.isDecimalSeperatorAllowed());
			// Delete depends only on length. For empty text, such as right after a reset, it is
			// disabled whatever the parser says.
			mDel.setEnabled(((TextView) getCurrentFocus()).getText().length()>0);

			mEquals.setEnabled(p.isEqualsAllowed());
			mExponent.setEnabled(p.isExponentAllowed());
			mMinus.setEnabled(p.isMinusAllowed());
			mPlus.setEnabled(p.isPlusAllowed());
			mPlusMinus.setEnabled(p.isPlusMinusAllowed());

			mNumEight.setEnabled(p.isDigitAllowed());
			mNumFive.setEnabled(p.isDigitAllowed());
			mNumFour.setEnabled(p.isDigitAllowed());
			mNumNine.setEnabled(p.isDigitAllowed());
			mNumOne.setEnabled(p.isDigitAllowed());
			mNumSeven.setEnabled(p.isDigitAllowed());
			mNumSix.setEnabled(p.isDigitAllowed());
			mNumThree.setEnabled(p.isDigitAllowed());
			mNumTwo.setEnabled(p.isDigitAllowed());
			mNumZero.setEnabled(p.isDigitAllowed());
		}
	}

	/**
	 * Called on every focus change of a tracked input, right after the keypad has been configured.
	 */
	protected abstract void configureOtherButtons();

	protected abstract int getLayoutResource();

}
