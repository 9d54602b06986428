/*
 * Converter screen with several input fields, each of which the keypad edits while it has focus. A
 * shared watcher reconfigures the keypad and keeps cursors at the end after each edit, and it
 * clears every field when any field becomes empty. The activity also implements TextWatcher
 * itself. Its onTextChanged runs convert while it is detached from all inputs, so values that
 * convert writes do not start further conversions. Resetting detaches the shared watcher and sets
 * a flag that makes onTextChanged skip conversion.
 */
package com.belnonor.dbcalculator.activities;

import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.belnonor.dbcalculator.R;
import com.belnonor.dbcalculator.helper.AbstractFormulaParser;

import java.text.DecimalFormat;

public abstract class BaseConverterActivity extends BaseActivity
implements TextWatcher
{

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.belnonor.shared.RsActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		findViewById(R.id.delete).setOnLongClickListener(new View.OnLongClickListener()
		{

			public boolean onLongClick(final View v) {
				resetEverything();
				return true;
			}
		});

		// Only EditText inputs get the shared watcher; other views in mInputs are tracked for
		// focus only.
		for (final View input : mInputs) {
			if (input instanceof EditText) {
				((EditText) input).addTextChangedListener(mInputChangedListener);
			}
		}
	}

	/**
	 * Field initializers run during construction, so this watcher already exists when onCreate
	 * attaches it, even though it is declared below onCreate.
	 */
	protected InputChangedListener	mInputChangedListener = new InputChangedListener();

	/** True while resetEverything clears the fields. */
	private boolean					mResetting;

	/**
	 * Watchers are detached while resetting, so that clearing the fields does not re-enter this
	 * method through the empty-text check, and no field is converted again from another.
	 */
	protected final void resetEverything() {
		for (final View input : mInputs) {
			if (input instanceof EditText) {
				((EditText) input).removeTextChangedListener(mInputChangedListener);
			}
		}
		// The flag covers reset itself, which may clear fields and so trigger this activity's own
		// onTextChanged.
		mResetting = true;
		this.reset();
		mResetting = false;

		for (final View input : mInputs) {
			if (input instanceof EditText) {
				((EditText) input).addTextChangedListener(mInputChangedListener);
			}
		}
	}

	protected abstract void resetResults();

	protected abstract void convert();


	protected abstract DecimalFormat getDecimalFormat();


	protected void configureAllButtons() {
		configureNumPadButtons();
		configureOtherButtons();
	}

	protected class InputChangedListener
	implements TextWatcher
	{
		public void afterTextChanged(final Editable s) {
			configureAllButtons();

			// Deleting the last character of any field resets every field.
			if (s.length() == 0) {
				resetEverything();
			}

			// Each entry from getInputs is cast to EditText here, so every input a subclass
			// returns must be one.
			for (final View v : getInputs()) {
				final EditText e = (EditText) v;
				e.setSelection(e.length());

			}
		}

		public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
		}

		public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
		}
	}

	/**
	 * On button click.
	 * 
	 * @param v
	 *            the view
	 */
	public void onButtonClick(final View v) {

		// Keys act only on a focused EditText; without it the press is ignored before any
		// vibration.
		if (!(getCurrentFocus() instanceof EditText)) {
			return;
		}
		final EditText focus = (EditText) getCurrentFocus();

		final Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// Each accepted key press vibrates for 20 ms before it is handled.
		vibrator.vibrate(20);
		switch (v.getId()) {

			case R.id.num_0:
				resetResults();
				focus.setText(focus.getText().toString() + "0");
				break;

			case R.id.num_1:
				resetResults();
				focus.setText(focus.getText().toString() + "1");
				break;

			case R.id.num_2:
				resetResults();
				focus.setText(focus.getText().toString() + "2");
				break;

			case R.id.num_3:
				resetResults();
				focus.setText(focus.getText().toString() + "3");
				break;

			case R.id.num_4:
				resetResults();
				focus.setText(focus.getText().toString() + "4");
				break;

			case R.id.num_5:
				resetResults();
				focus.setText(focus.getText().toString() + "5");
				break;

			case R.id.num_6:
				resetResults();
				focus.setText(focus.getText().toString() + "6");
				break;

			case R.id.num_7:
				resetResults();
				focus.setText(focus.getText().toString() + "7");
				break;

			case R.id.num_8:
				resetResults();
				focus.setText(focus.getText().toString() + "8");
				break;

			case R.id.num_9:
				resetResults();
				focus.setText(focus.getText().toString() + "9");
				break;
			case R.id.decimal_seperator:
				resetResults();
				focus.setText(focus.getText().toString() + ".");
				break;
			case R.id.exponent:
				resetResults();
				if(!focus.getText().toString().endsWith("E+") && !focus.getText().toString().endsWith("E-")){
					focus.setText(focus.getText().toString() + "E+");
				}
				break;
			case R.id.plus:
				resetResults();
				if (focus.getText().toString().endsWith("+") || focus.getText().toString().endsWith("-")) {
					focus.setText(focus.getText().toString().substring(0, focus.getText().toString().length() - 1));
				}
				focus.setText(focus.getText().toString() + "+");
				break;
			case R.id.minus:
				resetResults();
				if (focus.getText().toString().endsWith("+") || focus.getText().toString().endsWith("-")) {
					focus.setText(focus.getText().toString().substring(0, focus.getText().toString().length() - 1));
				}
				focus.setText(focus.getText().toString() + "-");
				break;
			case R.id.plus_minus:
				resetResults();
				plusMinus(focus);
				break;
			case R.id.equals:	{
				// Converts explicitly, then takes focus away from the edited field.
				convert();
				if(getCurrentFocus()!= null )getCurrentFocus().clearFocus();
			break;
		}
		case R.id.delete:
			resetResults();
			// Unlike the calculator, emptying the field here does not reset directly; the shared
			// watcher does that when it sees empty text.
			if (focus.length() > 0) {
				final AbstractFormulaParser p = getFormulaParser(focus.getText().toString());
				p.removeLastToken();
				focus.setText(p.toString());
			}
			break;
		}
	}

	/**
	 * Replaces the current selection with text, or inserts it at the cursor. Negative selection
	 * indices are clamped to 0, and min and max put a reversed selection in order.
	 */
	private void  insertText(EditText edit, CharSequence text) {

	    int start = Math.max(edit.getSelectionStart(), 0);
	    int end = Math.max(edit.getSelectionEnd(), 0);
	    edit.getText().replace(Math.min(start, end), Math.max(start, end),
	            text, 0, text.length());
	}

	
	
	/**
	 * If no entity is parsed, a new signed one is added. Otherwise the last entity's exponent sign
	 * is toggled if it has an exponent, or else its own sign, and the field is rewritten from the
	 * parser.
	 */
	private void plusMinus(final EditText focus) {
		final AbstractFormulaParser p = getFormulaParser(focus.getText().toString());
		final AbstractFormulaParser.Entity e;

		if (p.entities.size() == 0) {
			e = p.new Entity();
			e.toggleSign();
			p.entities.add(e);
			focus.setText(p.toString());
		} else {
			e = p.entities.get(p.entities.size()-1);
			if (e.exponent != null) {
				e.exponent.toggleSign();
			} else {
				e.toggleSign();
			}
			focus.setText(p.toString());
		}
	}
	
	
	

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
	 */
	public void afterTextChanged(final Editable s) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
	 */
	public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

	}
	
	
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Reset clears fields while the flag is set, so no conversion runs on the emptied values.
		if (mResetting) {
			return;
		}
		View[] views = getInputs();
		for(View v: views){
			((EditText)v).removeTextChangedListener(this);
		}
		// convert writes into the other fields, so this watcher is detached from each input first
		// to keep those writes from calling it again; afterwards it is attached to each input.
		convert();
		views = getInputs();
		for(View v: views){
			((EditText)v).addTextChangedListener(this);
		}
	}

}
