/*
 * Opens each of the five tools, taps the formulas item in its menu, and starts the page that the
 * resulting intent names. That page must load a bundled asset whose HTML title names the tool, and
 * its up button must finish it. tools and titles are read by the same index, so both arrays must
 * stay in the same order.
 */
package com.belnonor.dbcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belnonor.dbcalculator.activities.CalculatorDbmActivity;
import com.belnonor.dbcalculator.activities.CalculatorVoltageActivity;
import com.belnonor.dbcalculator.activities.ConverterRatioActivity;
import com.belnonor.dbcalculator.activities.ConverterUnitsActivity;
import com.belnonor.dbcalculator.activities.ConverterVSWRActivity;
import com.belnonor.dbcalculator.activities.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.Scanner;

/** Each tool's formulas page, from its menu. */
@RunWith(RobolectricTestRunner.class)
public class FormulasTest {

	@Test
	public void eachToolOpensItsOwnFormulasPage() throws Exception {
		final Class<?>[] tools = { CalculatorDbmActivity.class, CalculatorVoltageActivity.class,
				ConverterRatioActivity.class, ConverterUnitsActivity.class, ConverterVSWRActivity.class };
		final String[] titles = { "dBm calculator", "Voltage calculator", "dB converter", "Unit converter",
				"VSWR converter" };
		for (int i = 0; i < tools.length; i++) {
			// asSubclass turns the Class<?> entry into an Activity class for buildActivity; setup
			// runs the lifecycle through resume, so the options menu exists when the item is
			// clicked.
			final Activity tool = Robolectric.buildActivity(tools[i].asSubclass(Activity.class)).setup().get();
			shadowOf(tool).clickMenuItem(R.id.formulas);
			final Intent intent = shadowOf(tool).getNextStartedActivity();
			final WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

			// The WebView is taken as the first child of the content frame, so this lookup holds
			// only while the page sets the WebView itself as its content view.
			final WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
			final String url = shadowOf(web).getLastLoadedUrl();
			assertTrue(url, url.startsWith("file:///android_asset/"));
			try (InputStream in = page.getAssets().open(url.substring("file:///android_asset/".length()))) {
				final String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
				assertTrue(url, html.contains("<title>" + titles[i] + "</title>"));
			}
			shadowOf(page).clickMenuItem(android.R.id.home);
			assertTrue(page.isFinishing());
			assertEquals(true, page.getSupportActionBar().isShowing());
		}
	}
}
