/*
 * Evaluates a formula of power and gain terms, read through MultiEntityFormulaParser, into one
 * number. The Context entry point reads the "dbm_calc_mode" preference, defaulting to "numeric",
 * and passes it to the static calculate. With addOnly set, or with no unit other than dB, terms
 * are summed as signed numbers. Otherwise leading dB terms are merged, then terms are folded left
 * to right through combineTerms, each running result re-parsed as an mW entity. In "incoherent"
 * mode the total is divided by the count of non-dB terms. calculateOneTerm and combineTerms do all
 * the unit conversions through Conversions.
 */
package com.belnonor.dbcalculator.calculators;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.belnonor.dbcalculator.helper.AbstractFormulaParser;
import com.belnonor.dbcalculator.helper.Conversions;
import com.belnonor.dbcalculator.helper.MultiEntityFormulaParser;
import com.belnonor.dbcalculator.helper.SingleEntityFormulaParser;

public class DbmCalculator implements Calculator {

    static final public String LOG_TAG = "DbmCalculator";

    public double calculate(Context context, String formula, boolean addOnly) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return calculate(formula, preferences.getString("dbm_calc_mode", "numeric"), addOnly);
    }

    public static double calculate(String formula, String mode, boolean addOnly) {
        MultiEntityFormulaParser mep = new MultiEntityFormulaParser(formula);
        double result = 0;

        // Terms without a unit do not clear this flag; only a unit other than "dB" does.
        boolean allDBUnits = true;
        for(int i=0; i<mep.entities.size(); i++) {
            if((mep.entities.get(i).unit != null) && !("dB".equals(mep.entities.get(i).unit.text))) {
                allDBUnits = false;
            }
        }
        if(addOnly || allDBUnits) { //has no dBm terms in it, just add it together
            for(AbstractFormulaParser.Entity e : mep.entities) {
                if("-".equals(e.operand)) {
                    result -= e.getValue();
                } else {
                    result += e.getValue();
                }
            }
        } else {
            // Without this merge, two leading dB terms would meet in combineTerms, and their sum
            // would be converted with mWFromdBm as if it were dBm.
            replaceConsecutiveDBTermsAtBeginning(mep);
            if(mep.entities.size() > 1) {
                result = combineTerms(mep.entities.get(0), mep.entities.get(1));
                for(int i=2; i<mep.entities.size(); i++) {
                    // The running result is wrapped as "<result>mW", so the next combination
                    // treats it as milliwatts.
                    result = combineTerms(new SingleEntityFormulaParser(result + "mW").getLastEntity(), mep.entities.get(i));
                }
                if("incoherent".equals(mode)) {
                    // This branch is reached only when some term has a non-dB unit, and merging
                    // leaves those terms untouched, so the divisor is at least 1.
                    result /= getNonDbTermsCount(mep);
                }
            } else {
                // At least one entity exists here, because allDBUnits was cleared by a
                // unit-carrying term.
                result = calculateOneTerm(mep.entities.get(0));
            }
        }
        return result;
    }

    /**
     * returns the amount of non-dB terms. Used for incoherent calculation
     * @param mep the formula parser
     * @return the number of non-dB terms in the formula
     */
    private static int getNonDbTermsCount(AbstractFormulaParser mep) {
        int count = 0;
        for(AbstractFormulaParser.Entity e : mep.entities) {
            if(e.unit != null && !("dB".equals(e.unit.text))) {
                count++;
            }
        }
        return count;
    }

    /**
     * dBm and dBW values are converted with Conversions; mW, unit-less and any other unit come
     * back unchanged.
     */
    private static double calculateOneTerm(AbstractFormulaParser.Entity term0) {
        double result = term0.getValue();
        if((term0.unit != null) && ("dBm".equals(term0.unit.text))) {
            result = Conversions.mWFromdBm(result);
        } else if((term0.unit != null) && ("W".equals(term0.unit.text))) {
            // W values are returned unchanged
        } else if((term0.unit != null) && ("dBW".equals(term0.unit.text))) {
            result = Conversions.mWFromdBm(Conversions.dBMFromdBW(result));
        }
        return result;
    }

    /**
     * Only term1's operand decides whether to add or subtract; term0's operand is not consulted.
     */
    private static double combineTerms(AbstractFormulaParser.Entity term0, AbstractFormulaParser.Entity term1) {
        double result;
        // When either side is dB, both are moved into the dB domain: mW and W go through
        // dBmFrommW, dBW through dBMFromdBW, and dB or dBm stay as they are. The sum or difference
        // then goes back through mWFromdBm.
        if((term0.unit != null) && ("dB".equals(term0.unit.text)) ||
                (term1.unit != null) && ("dB".equals(term1.unit.text))) {
            double v0 = term0.getValue(), v1 = term1.getValue();
            if((term0.unit != null) && ("mW".equals(term0.unit.text) || ("W".equals(term0.unit.text)))) {
                v0 = Conversions.dBmFrommW(v0);
            } else if((term0.unit != null) && "dBW".equals(term0.unit.text)) {
                v0 = Conversions.dBMFromdBW(v0);
            }
            if((term1.unit != null) && ("mW".equals(term1.unit.text) || ("W".equals(term1.unit.text)))) {
                v1 = Conversions.dBmFrommW(v1);
            } else if((term1.unit != null) && "dBW".equals(term1.unit.text)) {
                v1 = Conversions.dBMFromdBW(v1);
            }
            if ("-".equals(term1.operand)) {
                result = Conversions.mWFromdBm(v0 - v1);
            } else {
                result = Conversions.mWFromdBm(v0 + v1);
            }
        } else {
            // With no dB side, both terms go through calculateOneTerm and are added or subtracted
            // directly.
            double v0 = calculateOneTerm(term0);
            double v1 = calculateOneTerm(term1);
            if ("-".equals(term1.operand)) {
                result = v0 - v1;
            } else {
                result = v0 + v1;
            }
        }
        return result;
    }

    /**
     * if terms at the beginning of a formula are both dB units, replace them with one term (summation)
     * This edits the parser argument, not a copy
     * @param mep The formula parser object to edit
     */
    private static void replaceConsecutiveDBTermsAtBeginning(AbstractFormulaParser mep) {
        while(mep.entities.size() >= 2 &&
                mep.entities.get(0).unit != null && "dB".equals(mep.entities.get(0).unit.text) &&
                mep.entities.get(1).unit != null && "dB".equals(mep.entities.get(1).unit.text)) {
            // The merged entity keeps the first term's operand and drops any exponent. For
            // example, "3dB - 1dB + 10dBm" becomes a "2.0" dB entity followed by 10dBm, and the
            // loop stops there.
            AbstractFormulaParser.Entity replaceBy = mep.new Entity();
            replaceBy.exponent = null;
            replaceBy.operand = mep.entities.get(0).operand;
            replaceBy.unit = mep.new Unit("dB");
            if("-".equals(mep.entities.get(1).operand)) {
                replaceBy.value = (mep.entities.get(0).getValue() - mep.entities.get(1).getValue()) + "";
            } else {
                replaceBy.value = (mep.entities.get(0).getValue() + mep.entities.get(1).getValue()) + "";
            }
            Log.d(LOG_TAG, "Replacing " + mep.entities.get(0) + " and " + mep.entities.get(1) + " with " + replaceBy);
            mep.entities.set(0, replaceBy);
            mep.entities.remove(1);
        }
    }
}
