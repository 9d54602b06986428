/*
 * Checks three things. The first is VoltageCalculator's static calculateVoltage, which takes an
 * input string, a mode name and a phase in degrees and returns millivolts. The second is the
 * calculate path for plain numbers. The third is which keypad keys the formula parser allows after
 * a given input.
 */
package com.belnonor.dbcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belnonor.dbcalculator.calculators.VoltageCalculator;
import com.belnonor.dbcalculator.helper.VoltageCalculatorMultiEntityFormulaParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the voltage calculator rests on: VoltageCalculator's modes and the parser. */
@RunWith(RobolectricTestRunner.class)
public class VoltageCalculatorTest {

	private static final double EPS = 1e-6;

	@Test
	public void modesCombineVoltagesInMillivolts() {
		// Uncorrelated mode adds squares: the root of 3² + 4² is 5. Volts count as 1000 mV, so
		// 3V+4V gives 5000, and 3mV−4mV asks for the root of 9 − 16, which is NaN.
		assertEquals(5, VoltageCalculator.calculateVoltage("3mV+4mV", "uncorrelated", 90), EPS);
		assertEquals(5000, VoltageCalculator.calculateVoltage("3V+4V", "uncorrelated", 90), EPS);
		assertTrue("a subtracted larger voltage has no root", Double.isNaN(
				VoltageCalculator.calculateVoltage("3mV-4mV", "uncorrelated", 90)));
		// The correlated values match the root of a² + b² + 2ab·cos φ: 7 at 0°, 5 at 90° and 1 at
		// 180°. At 0° the voltages simply add, so 2+3+4 gives 9.
		assertEquals(7, VoltageCalculator.calculateVoltage("3mV+4mV", "correlated", 0), EPS);
		assertEquals(5, VoltageCalculator.calculateVoltage("3mV+4mV", "correlated", 90), EPS);
		assertEquals(1, VoltageCalculator.calculateVoltage("3mV+4mV", "correlated", 180), EPS);
		assertEquals(1, VoltageCalculator.calculateVoltage("4mV-3mV", "correlated", 0), EPS);
		assertEquals(9, VoltageCalculator.calculateVoltage("2mV+3mV+4mV", "correlated", 0), EPS);
		assertEquals(3, VoltageCalculator.calculateVoltage("3mV", "correlated", 60), EPS);
		// One voltage comes back unchanged, an empty input gives 0, and peak mode subtracts
		// directly: 3 − 2 = 1.
		assertEquals(0, VoltageCalculator.calculateVoltage("", "correlated", 60), EPS);
		assertEquals(1, VoltageCalculator.calculateVoltage("3mV-2mV", "peak", 90), EPS);
	}

	@Test
	public void plainNumbersAddAsTyped() {
		assertEquals(-3, new VoltageCalculator().calculate(RuntimeEnvironment.getApplication(), "5-8", true), EPS);
	}

	@Test
	public void keypadRules() {
		VoltageCalculatorMultiEntityFormulaParser p = new VoltageCalculatorMultiEntityFormulaParser("3mV", true);
		assertTrue(p.isPlusAllowed());
		assertFalse("voltages are only added", p.isMinusAllowed());
		assertFalse(p.isPlusMinusAllowed());
		assertTrue(p.isEqualsAllowed());

		// A sign change is refused while the exponent has no digits yet (3E+), and allowed once it
		// has one (3E+2).
		assertFalse("an exponent without digits is not yet read",
				new VoltageCalculatorMultiEntityFormulaParser("3E+", true).isPlusMinusAllowed());
		p = new VoltageCalculatorMultiEntityFormulaParser("3E+2", true);
		assertTrue("the exponent may change sign", p.isPlusMinusAllowed());
		assertTrue(p.isDigitAllowed());

		// simpleCalc is set on the field after construction; with it set, minus and a sign change
		// are allowed after 3, but equals is not.
		p = new VoltageCalculatorMultiEntityFormulaParser("3", false);
		p.simpleCalc = true;
		assertTrue(p.isMinusAllowed());
		assertTrue(p.isPlusMinusAllowed());
		assertFalse(p.isEqualsAllowed());
	}
}
