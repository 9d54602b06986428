/*
 * Checks the static helpers in Conversions one at a time, pairing each with its inverse where
 * there is one. The tolerance is 1e-6 unless a looser one is passed. The cases cover dB and ratios
 * for powers and voltages, power and voltage units, waveform forms of a voltage, and reflection
 * quantities, including the infinite and NaN edges.
 */
package com.belnonor.dbcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belnonor.dbcalculator.helper.Conversions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The conversions the three converters rest on, each checked against its inverse. */
@RunWith(RobolectricTestRunner.class)
public class ConversionsTest {

	private static final double EPS = 1e-6;

	@Test
	public void ratiosAndDbForPowersAndVoltages() {
		assertEquals(20, Conversions.dBFromRatio(100, R.id.powers), EPS);
		// Powers use 10·log10 and voltages 20·log10, so a ratio of 100 gives 20 dB and 40 dB;
		// another id, such as R.id.mode, gives 0.
		assertEquals(40, Conversions.dBFromRatio(100, R.id.voltages), EPS);
		assertEquals(0, Conversions.dBFromRatio(100, R.id.mode), EPS);
		assertEquals(100, Conversions.ratioFromdB(20, R.id.powers), EPS);
		assertEquals(10, Conversions.ratioFromdB(20, R.id.voltages), EPS);
		// ratioFromValue divides 8 by 2, value2FromRatio gives 8 / 4, and value1FromRatio gives 4
		// · 2.
		assertEquals(4, Conversions.ratioFromValue(8, 2), EPS);
		assertEquals(2, Conversions.value2FromRatio(4, 8), EPS);
		assertEquals(8, Conversions.value1FromRatio(4, 2), EPS);
	}

	@Test
	public void powerUnits() {
		assertEquals(1000, Conversions.mWFromdBm(30), EPS);
		assertEquals(-30, Conversions.dBmFrommW(0.001), EPS);
		// dBW is dBm minus 30, so 30 dBm is 0 dBW.
		assertEquals(0, Conversions.dBWFromdBM(30), EPS);
		assertEquals(30, Conversions.dBMFromdBW(0), EPS);
		assertEquals(2000, Conversions.mWFromW(2), EPS);
		assertEquals(0.002, Conversions.wfrommW(2), EPS);
	}

	@Test
	public void voltageUnitsAndWaveforms() {
		// At 50 ohm, 1 mW gives sqrt(0.001 · 50) = 0.2236 V, that is 223.6068 mV.
		assertEquals(223.6068, Conversions.mVFrommW(1, 50), 1e-4);
		assertEquals(1, Conversions.mWFrommV(223.6068, 50), 1e-6);
		assertEquals(1000, Conversions.mVFromdBV(0), EPS);
		assertEquals(20, Conversions.dBVFrommV(10000), EPS);
		// 0 dBuV is 1 µV, or 0.001 mV. 1000 mV is 1 V, or 120 dBuV. The dBu reference is 775 mV.
		assertEquals(0.001, Conversions.mVFromdBuV(0), EPS);
		assertEquals(120, Conversions.dBuVFrommV(1000), EPS);
		assertEquals(775, Conversions.mVFromdBu(0), EPS);
		assertEquals(0, Conversions.dBuFrommV(775), EPS);
		assertEquals(2000, Conversions.mVFromV(2), EPS);
		assertEquals(2, Conversions.vFrommV(2000), EPS);
		// Peak-to-peak is rms · 2√2 and average is rms · 2√2/π, so 1000 mV rms gives 2828.427 mV
		// and 900.316 mV.
		assertEquals(2828.42714, Conversions.mVppFrommVrms(1000), EPS);
		assertEquals(1000, Conversions.mVrmsFrommVpp(2828.42714), EPS);
		assertEquals(900.3163, Conversions.mVavgFrommVrms(1000), 1e-4);
		assertEquals(1000, Conversions.mVrmsFrommVavg(Conversions.mVavgFrommVrms(1000)), EPS);
	}

	@Test
	public void reflectionQuantities() {
		// VSWR 2 gives (2 - 1)/(2 + 1) = 33.3 % reflection; 10 % reflection is 1 % power and 20 dB
		// return loss.
		assertEquals(100.0 / 3, Conversions.reflectionFromVSWR(2), EPS);
		assertEquals(2, Conversions.vswrFromReflection(100.0 / 3), EPS);
		assertEquals(1, Conversions.powerFromReflection(10), EPS);
		assertEquals(10, Conversions.reflectionFromPower(1), EPS);
		assertEquals(20, Conversions.returnLossFromReflection(10), EPS);
		assertEquals(10, Conversions.reflectionFromReturnLoss(20), EPS);
		// Mismatch loss is -10·log10(1 - Γ²): Γ = 1/3 gives -10·log10(8/9) = 0.5115 dB.
		assertEquals(0.511525, Conversions.mismatchFromReflection(100.0 / 3), 1e-6);
		assertEquals(100.0 / 3, Conversions.reflectionFromMismatch(Conversions.mismatchFromReflection(100.0 / 3)), EPS);
		// Full reflection drives VSWR to infinity, and a negative mismatch loss yields NaN.
		assertTrue(Double.isInfinite(Conversions.vswrFromReflection(100)));
		assertTrue(Double.isNaN(Conversions.reflectionFromMismatch(-1)));
	}
}
