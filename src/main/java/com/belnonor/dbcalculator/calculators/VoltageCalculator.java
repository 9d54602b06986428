/*
 * Combines voltage terms parsed by MultiEntityFormulaParser using the mode from the
 * "voltage_calc_mode" preference. "uncorrelated", the default, takes the root of summed squares.
 * "correlated" folds terms pairwise by the law of cosines using the "voltage_calc_phase" angle.
 * Any other mode gives a plain signed sum, as addOnly always does.
 */
package com.belnonor.dbcalculator.calculators;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belnonor.dbcalculator.helper.AbstractFormulaParser;
import com.belnonor.dbcalculator.helper.MultiEntityFormulaParser;

public class VoltageCalculator implements Calculator {

    public double calculate(Context context, String formula, boolean addOnly) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String mode = preferences.getString("voltage_calc_mode", "uncorrelated");
        // The phase is stored as a string; a non-integer value makes parseInt throw
        // NumberFormatException.
        int phase = Integer.parseInt(preferences.getString("voltage_calc_phase", "90"));
        if(addOnly) {
            double result = 0;
            MultiEntityFormulaParser pfp = new MultiEntityFormulaParser(formula);
            for(AbstractFormulaParser.Entity e : pfp.entities) {
                if("-".equals(e.operand)) {
                    result -= e.getValue();
                } else {
                    result += e.getValue();
                }
            }
            return result;
        } else {
            return calculateVoltage(formula, mode, phase);
        }
    }

    public static double calculateVoltage(String formula, String mode, int phase) {
        MultiEntityFormulaParser pfp = new MultiEntityFormulaParser(formula);
        double result = 0;
        if ("uncorrelated".equals(mode)) {
            for (AbstractFormulaParser.Entity e : pfp.entities) {
                if ("-".equals(e.operand)) {
                    result -= Math.pow(e.getValue(), 2);
                } else {
                    result += Math.pow(e.getValue(), 2);
                }
            }
            // Example: 3 and 4 give sqrt(9 + 16) = 5. If the subtracted squares outweigh the rest,
            // sqrt of a negative gives NaN.
            result = Math.sqrt(result);
        } else if ("correlated".equals(mode)) {
            for (AbstractFormulaParser.Entity e : pfp.entities) {
                if ("-".equals(e.operand)) {
                    // A subtraction is moved into the entity's sign: the operand is cleared and
                    // the sign toggled between "-" and null.
                    e.operand = null;
                    if("-".equals(e.sign)) {
                        e.sign = null;
                    } else {
                        e.sign = "-";
                    }
                }
            }
            // One term gives its own size, an empty formula 0.
            if(pfp.entities.size() < 2) {
                return pfp.entities.isEmpty() ? 0 : Math.abs(pfp.entities.get(0).getValue());
            }
            double sub0_d = 2 * pfp.entities.get(0).getValue() * pfp.entities.get(1).getValue();
            // The angle used is 180 - phase in degrees. Phase 90 gives cos 90° ≈ 0, so this
            // matches the uncorrelated result. Phase 0 gives cos 180° = -1, so the result is a +
            // b.
            sub0_d *= Math.cos((180 - phase) * (Math.PI / 180));
            result = Math.sqrt(Math.pow(pfp.entities.get(0).getValue(), 2) + //this is idx[0]
                    Math.pow(pfp.entities.get(1).getValue(), 2) - //this is idx[1]
                    sub0_d);

            // Each further term is combined with the running magnitude using the same phase.
            for(int i=2; i<pfp.entities.size(); i++) {
                double sub_d = 2 * result * pfp.entities.get(i).getValue();
                sub_d *= Math.cos((180-phase) * (Math.PI / 180));
                result = Math.sqrt(Math.pow(result, 2) + Math.pow(pfp.entities.get(i).getValue(), 2) - sub_d);
            }
        } else {
            for (AbstractFormulaParser.Entity e : pfp.entities) {
                if ("-".equals(e.operand)) {
                    result -= e.getValue();
                } else {
                    result += e.getValue();
                }
            }
        }
        return result;
    }
}
