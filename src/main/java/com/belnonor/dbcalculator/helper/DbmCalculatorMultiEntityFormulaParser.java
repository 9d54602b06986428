/*
 * Adjusts the shared multi-entity key rules for the dBm calculator. The sign-toggle key is refused
 * while the last entity carries a dB, mW or W unit. Digits are also accepted while the last entity
 * has an exponent but no unit. Equals is enabled as soon as the last entity has any unit, even if
 * the base isValid check would fail.
 */
package com.belnonor.dbcalculator.helper;

public class DbmCalculatorMultiEntityFormulaParser extends MultiEntityFormulaParser {

    public DbmCalculatorMultiEntityFormulaParser(String text, boolean requiresUnits) {
        super(text,requiresUnits);
    }

    public DbmCalculatorMultiEntityFormulaParser(String text){
        super(text);
    }

    @Override
    public boolean isPlusMinusAllowed() {
        // Both conditions must hold: the unit check here and the base rule that at least one
        // entity exists.
        return ((getLastEntity() == null || getLastEntity().unit == null
                || !("dB".equals(getLastEntity().unit.text) || "mW".equals(getLastEntity().unit.text) || "W".equals(getLastEntity().unit.text)))
                && super.isPlusMinusAllowed());
    }

    @Override
    public boolean isDigitAllowed(){
        return (getLastEntity() != null && getLastEntity().unit == null && getLastEntity().exponent != null
                || super.isDigitAllowed());
    }

    @Override
    public boolean isEqualsAllowed(){
        return (getLastEntity() != null && getLastEntity().unit != null
                || super.isEqualsAllowed());
    }

}
