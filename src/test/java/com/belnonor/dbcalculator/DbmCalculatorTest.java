/*
 * Tests DbmCalculator.calculate and the formula parser directly, without a screen. calculate takes
 * the formula, a mode string and a flag for plain numeric evaluation. It returns milliwatts for
 * power results, the summed dB for formulas of dB terms only, and a plain number when the flag is
 * set. The parser cases check how terms are split, the toString round trip, deleting one token at
 * a time, and the key rules behind which keypad buttons are enabled.
 */
package com.belnonor.dbcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belnonor.dbcalculator.calculators.DbmCalculator;
import com.belnonor.dbcalculator.helper.AbstractFormulaParser;
import com.belnonor.dbcalculator.helper.DbmCalculatorMultiEntityFormulaParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the dBm calculator rests on: DbmCalculator's branches and the formula parser. */
@RunWith(RobolectricTestRunner.class)
public class DbmCalculatorTest {

	private static final double EPS = 1e-6;

	@Test
	public void combinesPowersInMilliwatts() {
		assertEquals(20, DbmCalculator.calculate("10dBm+10dBm", "numeric", false), EPS);
		assertEquals(30, DbmCalculator.calculate("10dBm+10dBm+10dBm", "numeric", false), EPS);
		// 1 W + 500 mW = 1000 + 500 mW; on their own, 0 dBW is 1000 mW and 20 dBm is 100 mW.
		assertEquals(1500, DbmCalculator.calculate("1W+500mW", "numeric", false), EPS);
		assertEquals(1000, DbmCalculator.calculate("0dBW", "numeric", false), EPS);
		assertEquals(100, DbmCalculator.calculate("20dBm", "numeric", false), EPS);
		// 10 dBm is 10 mW, and taking off 5 mW leaves 5.
		assertEquals(5, DbmCalculator.calculate("10dBm-5mW", "numeric", false), EPS);
		assertEquals("a total of 1E7 mW", 10001000, DbmCalculator.calculate("5000W+5000W+1W", "numeric", false), EPS);
		// Incoherent: the sum is divided by the number of power terms, dB terms not counted.
		assertEquals(10, DbmCalculator.calculate("10dBm+10dBm", "incoherent", false), EPS);
	}

	@Test
	public void dbTermsShiftInTheLogDomainOrAddUp() {
		// +3 dB multiplies 10 mW by 10^0.3, giving 10^1.3 mW; -3 dB divides by the same factor,
		// giving 10^0.7.
		assertEquals(Math.pow(10, 1.3), DbmCalculator.calculate("10dBm+3dB", "numeric", false), EPS);
		assertEquals(Math.pow(10, 0.7), DbmCalculator.calculate("10dBm-3dB", "numeric", false), EPS);
		assertEquals(Math.pow(10, 0.3), DbmCalculator.calculate("1mW+3dB", "numeric", false), EPS);
		// 10 dBW is 10^4 mW, so +3 dB gives 10^4.3 whichever of the two terms comes first.
		assertEquals(Math.pow(10, 4.3), DbmCalculator.calculate("10dBW+3dB", "numeric", false), EPS);
		assertEquals(Math.pow(10, 4.3), DbmCalculator.calculate("3dB+10dBW", "numeric", false), EPS);
		// Leading dB terms merge first: 3 dB + 2 dB + 10 dBm is 5 dB + 10 dBm.
		assertEquals(Math.pow(10, 1.5), DbmCalculator.calculate("3dB+2dB+10dBm", "numeric", false), EPS);
		assertEquals(5, DbmCalculator.calculate("3dB+2dB", "numeric", false), EPS);
		assertEquals(1, DbmCalculator.calculate("3dB-2dB", "numeric", false), EPS);
		// Numeric format: a plain signed sum, units ignored.
		assertEquals(4, DbmCalculator.calculate("2+3-1", "numeric", true), EPS);
	}

	@Test
	public void parserReadsSignsExponentsAndUnits() {
		// -1.5E+2W is -150 W, which getValue returns as -150000 mW. The second term keeps its
		// minus in operand and holds a positive value of 0.3.
		final AbstractFormulaParser p = new DbmCalculatorMultiEntityFormulaParser("-1.5E+2W-3E-1dB");
		assertEquals(2, p.entities.size());
		assertEquals(-150000, p.entities.get(0).getValue(), EPS);
		assertEquals("-", p.entities.get(1).operand);
		assertEquals(0.3, p.entities.get(1).getValue(), EPS);
		// toString rebuilds the input text exactly.
		assertEquals("-1.5E+2W-3E-1dB", p.toString());
		// An exponent without sign and digits is dropped.
		assertNull(new DbmCalculatorMultiEntityFormulaParser("1E").getLastEntity().exponent);
	}

	@Test
	public void deleteRemovesOneTokenAtATime() {
		final AbstractFormulaParser p = new DbmCalculatorMultiEntityFormulaParser("2+1.5E+2W");
		// Each delete takes off one token: the unit, the exponent digit, then E together with its
		// sign, the fraction digit, the point, the digit 1 and finally the plus.
		final String[] steps = { "2+1.5E+2", "2+1.5E+", "2+1.5", "2+1.", "2+1", "2+", "2" };
		for (final String step : steps) {
			p.removeLastToken();
			assertEquals(step, p.toString());
		}
	}

	@Test
	public void keypadRulesWithUnitsRequired() {
		// With the second argument true, an empty formula takes a digit but neither + nor =.
		DbmCalculatorMultiEntityFormulaParser p = new DbmCalculatorMultiEntityFormulaParser("", true);
		assertTrue(p.isDigitAllowed());
		assertFalse(p.isPlusAllowed());
		assertFalse(p.isEqualsAllowed());

		p = new DbmCalculatorMultiEntityFormulaParser("10", true);
		assertFalse("a term needs its unit before +", p.isPlusAllowed());
		// A number still without a unit can take an exponent or a decimal point.
		assertTrue(p.isExponentAllowed());
		assertTrue(p.isDecimalSeperatorAllowed());

		p = new DbmCalculatorMultiEntityFormulaParser("10dBm", true);
		assertTrue(p.isPlusAllowed());
		assertTrue(p.isMinusAllowed());
		assertTrue("one term with a unit can be evaluated", p.isEqualsAllowed());
		// Once a unit closes the term, no digit may follow it.
		assertFalse(p.isDigitAllowed());
		assertTrue("dBm may change sign", p.isPlusMinusAllowed());

		// dB and mW terms refuse plus_minus.
		assertFalse(new DbmCalculatorMultiEntityFormulaParser("3dB", true).isPlusMinusAllowed());
		assertFalse(new DbmCalculatorMultiEntityFormulaParser("3mW", true).isPlusMinusAllowed());

		p = new DbmCalculatorMultiEntityFormulaParser("10dBm+2E+", true);
		// After E and its sign only exponent digits may follow, and no second E.
		assertTrue("exponent digits", p.isDigitAllowed());
		assertFalse(p.isExponentAllowed());

		p = new DbmCalculatorMultiEntityFormulaParser("10dBm+3dB", true);
		assertFalse("the formula is complete", p.isDigitAllowed());
		assertTrue(p.isValid());
	}

	@Test
	public void keypadRulesForPlainNumbers() {
		final DbmCalculatorMultiEntityFormulaParser p = new DbmCalculatorMultiEntityFormulaParser("2+3", false);
		// simpleCalc is set after construction; with it, plain numbers can be joined by + and
		// evaluated without units.
		p.simpleCalc = true;
		assertTrue(p.isPlusAllowed());
		assertTrue(p.isDigitAllowed());
		assertTrue(p.isEqualsAllowed());
		final DbmCalculatorMultiEntityFormulaParser afterSign = new DbmCalculatorMultiEntityFormulaParser("2+", false);
		afterSign.simpleCalc = true;
		assertFalse("a sign follows a digit only", afterSign.isMinusAllowed());
	}
}
