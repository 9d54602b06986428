/*
 * Builds the start screen: a row of 20 gray boxes slides in, then each box moves right in a chain
 * of small steps, while the logo and title slide in and the navigation items fade in. onCreate
 * fills positions once before starting any box animation; playAnimation reads it and calls itself
 * again from each animation end until the last step. Clicks on navigation items open the matching
 * calculator or converter screen, and the about button shows a dialog. onCreate also maps the
 * theme preference to a night mode.
 */
package com.belnonor.dbcalculator.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDelegate;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belnonor.dbcalculator.R;

/**
 * Start screen with a few animations to visualize the single components
 * 
 */
public class MainActivity extends BaseActivityConfigured implements View.OnClickListener {
	/**
	 * Number of boxes, also both dimensions of positions: one row per step and one column per box.
	 */
	private static final int BOXES_COUNT = 20;
	/**
	 * Width of the first box in dp; every other box is far narrower.
	 */
	private static final int WIDTH_BIGBOX = 300;
	private final ImageView[] mBoxes = new ImageView[BOXES_COUNT];
	/**
	 * positions[step][box] is the horizontal offset in pixels that a box moves during that step.
	 */
	private final float[][] positions = new float[BOXES_COUNT][BOXES_COUNT];

	/**
	 * Initializes movements of each box within the box animations
	 */
	private void initializePositions() {
		// Row 0 stays all zero, so step 0 moves no box; row i starts as a copy of row 0 and boxes
		// i and later get dpToPx(1.2^i). Example: step 2 moves boxes 2 to 19 by dpToPx(1.44), 1 px
		// at density 1 after the int cast, while boxes 0 and 1 stay put.
		for (int i = 1; i < positions.length; i++) {
			positions[i] = positions[0].clone();
			for (int j = i; j < positions[0].length; j++)
				positions[i][j] = dpToPx((float) Math.pow(1.2, i));
		}
	}

	private int dpToPx(final float dp) {
		// Converts dp to pixels for the current display; the cast truncates toward zero.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	/**
	 * Iterates through all remaining animations (logo, text
	 * containers and buttons). Buttons also get the click listener.
	 */

	private void startOtherAnimations() {


		// Logo and title start 400 dp to the left and slide in over one second; the navigation
		// items fade in over one second after a one-second delay, so they appear once the slide is
		// done. Each group shares one animation object.
		TranslateAnimation trans = new TranslateAnimation(-dpToPx(400), 0, 0, 0);
		trans.setDuration(1000);
		AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
		alpha.setDuration(1000);
		alpha.setStartOffset(1000);
		int[] slideAnims = new int[]{R.id.logo, R.id.title_container};
		int[] alphaAnims = new int[]{R.id.calculator_dbm, R.id.calculator_voltage, R.id.calculators_label, R.id.converter_db,
				R.id.converter_unit, R.id.converter_vswr, R.id.converters_label};
		for (int id : slideAnims)
			findViewById(id).startAnimation(trans);
		for (int id : alphaAnims) {
			findViewById(id).startAnimation(alpha);
			// Only these items and the about button get this activity as click listener, matching
			// the ids handled in onClick.
			findViewById(id).setOnClickListener(this);
		}
		findViewById(R.id.about_button).setOnClickListener(this);
		
	}

	/**
	 * starts a animation for each box.
	 * It runs recursively
	 * @param boxIndex
	 * @param step starting with 0
	 */
	private void playAnimation(final int boxIndex, final int step) {

		final ImageView box = mBoxes[boxIndex];
		// Moves along x only, from the current spot by this step's offset.
		TranslateAnimation anim = new TranslateAnimation(0, positions[step][boxIndex], 0, 0);
		/**
		 * Later boxes move on faster, giving an optical illusion stating the splitting
		 */
		anim.setDuration((long) Math.pow(50, -boxIndex));
		anim.setFillEnabled(true);
		anim.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.linear_interpolator));
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// A TranslateAnimation only shifts where the box is drawn, so on end the box is
				// laid out at the moved position and the next step starts from there; the chain
				// stops after step 19, the last row of positions.
				box.layout((int) (box.getLeft() + positions[step][boxIndex]), box.getTop(),
						(int) (box.getMeasuredWidth() + box.getLeft() + positions[step][boxIndex]),
						box.getMeasuredHeight() + box.getTop());
				// recursion for each single box
				if (step < positions.length - 1)
					playAnimation(boxIndex, step + 1);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		box.startAnimation(anim);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		/**
		 * This part is part of the theme implementation
		 */
		int themeId = -1;

		// Dark Theme maps to night mode on, Light Theme or a missing preference to off; any other
		// stored string leaves themeId at -1 and selects automatic night mode.
		String theme = PreferenceManager.getDefaultSharedPreferences(this).getString("theme", "Light Theme");
		switch (theme) {
			case "Dark Theme":
				themeId = 1;
				break;
			case "Light Theme":
				themeId = 0;
				break;
		}

		switch (themeId) {
			case 0:
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

				break;
			case 1:
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
				break;
			default:
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO);
		}
		// Must run before the box animations below, because their end callbacks read positions.
		initializePositions();

		final LinearLayout boxesLayout = (LinearLayout) findViewById(R.id.boxes_layout);
		/**
		 * creates the box animations. When a box has slid in, its further
		 * movement starts. Later boxes get smaller, so that the splitting can be visualized
		*/
		for (int i = 0; i < BOXES_COUNT; i++) {

			mBoxes[i] = new ImageView(this);
			mBoxes[i].setImageResource(R.drawable.gray_rectangle);
			// Box 0 is 300 dp wide; box i gets 10 - (i+1)*0.5 dp, e.g. 9 dp for box 1, 0.5 dp for
			// box 18 and 0 dp for box 19.
			if (i == 0)
				mBoxes[i].setLayoutParams(new ViewGroup.LayoutParams(dpToPx(WIDTH_BIGBOX), ViewGroup.LayoutParams.MATCH_PARENT));
			else
				mBoxes[i].setLayoutParams(new ViewGroup.LayoutParams(dpToPx(10 - (i + 1) * 0.5f), ViewGroup.LayoutParams.MATCH_PARENT));
			
			// Copied into a final local so the listener can capture this box's index.
			final int finalIndex = i;
			
			TranslateAnimation anim = new TranslateAnimation(-dpToPx(400), 0, 0, 0);
			anim.setDuration(800);
			anim.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.linear_interpolator));
			anim.setFillEnabled(true);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Each box starts its stepping chain only after its own slide-in ends.
					playAnimation(finalIndex, 0);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			boxesLayout.addView(mBoxes[i]);
			mBoxes[i].startAnimation(anim);

		}

		startOtherAnimations();
	}

	/**
	 * Starts activities on button click
	 * @param v is the clicked button
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.about_button:
				// $version in the about text is replaced by this package's versionName;
				// getPackageInfo declares a checked exception, and any exception while building
				// the dialog is caught so no dialog appears.
				try {
					new AlertDialog.Builder(this).setTitle(R.string.about_title)
							.setMessage(Html.fromHtml(getResources().getString(R.string.about_message).replace("$version",
									this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName)))
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							})
							.setNeutralButton("Homepage", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.setData(Uri.parse("http://www.vendor.example/appnote/1GP77"));
									startActivity(intent);
								}
							}).setIcon(R.drawable.rs_diamond).create().show();
				} catch (Exception ex) {
				}
				break;
			case R.id.calculator_dbm:
				startActivity(new Intent(this, CalculatorDbmActivity.class));
				break;
			case R.id.calculator_voltage:
				startActivity(new Intent(this, CalculatorVoltageActivity.class));
				break;
			case R.id.converter_db:
				startActivity(new Intent(this, ConverterRatioActivity.class));
				break;
			case R.id.converter_unit:
				startActivity(new Intent(this, ConverterUnitsActivity.class));
				break;
			case R.id.converter_vswr:
				startActivity(new Intent(this, ConverterVSWRActivity.class));
				break;
			default:
				break;
		}
	}
}
