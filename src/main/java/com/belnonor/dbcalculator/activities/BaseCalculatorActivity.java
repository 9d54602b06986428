/*
 * Calculator screen with one input formula and a result field that updates as the user types.
 * Keypad presses append characters to the input. Every text change reconfigures the buttons and
 * runs calculate, which writes the formatted value from getCalculator into the result field.
 * Equals copies that result into the input with a short slide animation. Delete removes the last
 * parsed token and resets everything once the input is empty, and a long press on delete resets
 * everything at once.
 */
package com.belnonor.dbcalculator.activities;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import com.belnonor.dbcalculator.R;
import com.belnonor.dbcalculator.calculators.Calculator;
import com.belnonor.dbcalculator.helper.AbstractFormulaParser;

public abstract class BaseCalculatorActivity extends BaseActivity
{

	/** The simple calc. */
	protected boolean		mSimpleCalc	= false;

	/** The input field. */
	protected EditText		mInput;

	/**
	 * Holds the formatted result. It is cleared before most key presses, and equals reads it to
	 * decide whether there is anything to take over.
	 */
	protected EditText		mResult;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.belnonor.shared.RsActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mInput = (EditText) findViewById(R.id.input);
		mResult = (EditText) findViewById(R.id.result);

		mInput.addTextChangedListener(new InputChangedListener());

		findViewById(R.id.delete).setOnLongClickListener(new View.OnLongClickListener()
		{

			public boolean onLongClick(final View v) {
				resetEverything();
				return true;
			}
		});

	}

	/**
	 * On button click.
	 * 
	 * @param v
	 *            the view
	 */
	public void onButtonClick(final View v) {
		switch (v.getId()) {
			
			case R.id.num_0:
				// Each key clears the result first; the watcher fired by the following setText
				// then recomputes it from the new formula.
				mResult.setText("");
				mInput.setText(mInput.getText().toString() + "0");
				break;
	
			case R.id.num_1:
				mResult.setText("");
				mInput.setText(mInput.getText().toString() + "1");
				break;
	
			case R.id.num_2:
				mResult.setText("");
				mInput.setText(mInput.getText().toString() + "2");
				break;
	
			case R.id.num_3:
				mResult.setText("");
				mInput.setText(mInput.getText().toString() + "3");
				break;
	
			case R.id.num_4:
				mResult.setText("");
				mInput.setText(mInput.getText().toString() + "4");
				break;
	
			case R.id.num_5:
				mResult.setText("");
				mInput.setText(mInput.getText().toString() + "5");
				break;
	
			case R.id.num_6:
				mResult.setText("");
				mInput.setText(mInput.getText().toString() + "6");
				break;
	
			case R.id.num_7:
				mResult.setText("");
				mInput.setText(mInput.getText().toString() + "7");
				break;
	
			case R.id.num_8:
				mResult.setText("");
				mInput.setText(mInput.getText().toString() + "8");
				break;
	
			case R.id.num_9:
				mResult.setText("");
				mInput.setText(mInput.getText().toString() + "9");
				break;
				
			
			case R.id.decimal_seperator:
				mResult.setText("");
				mInput.setText(mInput.getText().toString() + ".");
				break;
			case R.id.exponent:
				mResult.setText("");
				// E+ is added only when the text does not already end in an exponent sign, so
				// pressing the key twice gives 2E+ rather than 2E+E+.
				if(!mInput.getText().toString().endsWith("E+") && !mInput.getText().toString().endsWith("E-")){
					mInput.setText(mInput.getText().toString() + "E+");
				}
				break;
			case R.id.plus:
				mResult.setText("");
				// A trailing sign is replaced rather than stacked, so 12- followed by plus becomes
				// 12+. The intermediate setText also fires the watcher.
				if (mInput.getText().toString().endsWith("+") || mInput.getText().toString().endsWith("-")) {
					mInput.setText(mInput.getText().toString().substring(0, mInput.getText().toString().length() - 1));
				}
				mInput.setText(mInput.getText().toString() + "+");
				break;
			case R.id.minus:
				mResult.setText("");
				if (mInput.getText().toString().endsWith("+") || mInput.getText().toString().endsWith("-")) {
					mInput.setText(mInput.getText().toString().substring(0, mInput.getText().toString().length() - 1));
				}
				mInput.setText(mInput.getText().toString() + "-");
				break;
			case R.id.plus_minus:
				mResult.setText("");
				plusMinus();
				break;
			case R.id.equals:	{
				// When no result has been computed, equals does nothing.
				if (mResult.getText().length() == 0) {
					break;
				}
			calculate();
				
			// Focus is cleared before the input is replaced, so the button configuration run by
			// the text change sees the cleared focus.
			if(getCurrentFocus()!= null )getCurrentFocus().clearFocus();
			
			// Copying the result into the input fires the watcher, which calculates again and
			// refills the result; the end of the animation clears it.
			mInput.setText(mResult.getText());
			final float inputTop = mInput.getTop();
			final float resultTop = mResult.getTop();
			final float top = mInput.getHeight();
			final TranslateAnimation inputAnim = new TranslateAnimation(0, 0, inputTop+top, inputTop);
			// Both views shift up by the input height. With input top 100, result top 200 and
			// height 50, the input moves from 150 to 100 and the result from 200 to 150, over 300
			// ms.
			final TranslateAnimation resultAnim = new TranslateAnimation(0, 0, resultTop, resultTop-top);
			inputAnim.setFillEnabled(false);			
			resultAnim.setFillEnabled(false);
			inputAnim.setDuration(300);
			resultAnim.setDuration(300);

			resultAnim.setAnimationListener(new Animation.AnimationListener()
			{

				@TargetApi(Build.VERSION_CODES.HONEYCOMB)
				public void onAnimationEnd(final Animation animation) {
					mResult.setText("");
				}

				public void onAnimationRepeat(final Animation animation) {
				}

				public void onAnimationStart(final Animation animation) {
				}
			});
			mInput.startAnimation(inputAnim);
			mResult.startAnimation(resultAnim);

			break;
		}
		case R.id.delete:
			mResult.setText("");
			final String formula = mInput.getText().toString();
			if (mInput.length() > 0) {
				final AbstractFormulaParser p = getFormulaParser(formula);
				// Deletion goes through the parser, and the text is rebuilt from the parser's
				// toString.
				p.removeLastToken();
				mInput.setText(p.toString());
				if (mInput.length() == 0) {
					// Once the input is empty, everything is reset, including subclass state
					// through reset.
					resetEverything();
				}
			}
			break;		
		}
	}

	/**
	 * If no entity is parsed, a new one is created with its sign toggled. Otherwise the last
	 * entity's exponent sign is toggled if it has an exponent, or else the entity's own sign.
	 * Either way the input is rewritten from the parser.
	 */
	private void plusMinus() {
		final AbstractFormulaParser p = getFormulaParser(mInput.getText().toString());
		final AbstractFormulaParser.Entity e;

		if (p.entities.size() == 0) {
			e = p.new Entity();
			e.toggleSign();
			p.entities.add(e);
			mInput.setText(p.toString());
		} else {
			e = p.entities.get(p.entities.size()-1);
			if (e.exponent != null) {
				e.exponent.toggleSign();
			} else {
				e.toggleSign();
			}
			mInput.setText(p.toString());
		}
	}

	/**
	 * Clearing the input fires the watcher before reset runs, so the button configuration sees the
	 * empty text.
	 */
	protected final void resetEverything() {
		mInput.setText("");
		mResult.setText("");
		reset();
	}

	
	private void configureAllButtons() {
		configureNumPadButtons();
		configureButtons();
	}

	protected void calculate() {
		if (mInput.length() > 0) {
			final AbstractFormulaParser p = getFormulaParser(mInput.getText().toString());
			// Only a formula that the parser splits into at least one entity is calculated;
			// otherwise the result field keeps its current value.
			if (p.entities.size() >= 1) {
				final Calculator calc = getCalculator();
				final double result = calc.calculate(BaseCalculatorActivity.this, mInput.getText().toString(), mSimpleCalc);
				mResult.setText(formatResult(result));
			}
		}
	}

	/**
	 * After every edit, the cursor of each input moves to the end and the result is recalculated,
	 * so the result field keeps up with the input.
	 */
	private class InputChangedListener
	implements TextWatcher
	{
		public void afterTextChanged(final Editable s) {
			configureAllButtons();
			for (final View v : getInputs()) {
				final EditText e = (EditText) v;
				e.setSelection(e.length());

			}
			calculate();
		}

		public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
		}

		public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
		}

	}

	protected abstract void configureButtons();

	protected abstract Calculator getCalculator();

	@Override
	protected View[] getInputs() {
		return new View[] { findViewById(R.id.input) };
	}
	
	protected abstract String formatResult( double result);

}
