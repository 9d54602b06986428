/*
 * Adjusts the shared multi-entity key rules for the voltage calculator. Minus is accepted only in
 * simpleCalc mode. Outside that mode the sign-toggle key works only while the last entity has an
 * exponent and no unit. Digits are also accepted in that state. Equals is enabled as soon as the
 * last entity has a unit.
 */
package com.belnonor.dbcalculator.helper;

public class VoltageCalculatorMultiEntityFormulaParser extends MultiEntityFormulaParser {

    public VoltageCalculatorMultiEntityFormulaParser(String text, boolean requiresUnits) {
        super(text,requiresUnits);
    }

    public VoltageCalculatorMultiEntityFormulaParser(String text){
        super(text);
    }

    @Override
    public boolean isPlusAllowed(){
        return entities.size()!=0 && super.isPlusAllowed();
    }

    @Override
    public boolean isMinusAllowed(){
        // Outside simpleCalc mode minus is always refused, whatever the base rule would allow.
        return entities.size()!=0 && super.simpleCalc && super.isMinusAllowed();
    }

    @Override
    public boolean isPlusMinusAllowed(){
        if(!super.simpleCalc) {
            return (getLastEntity() != null && getLastEntity().unit == null
                                && getLastEntity().exponent != null);
        }
        else return super.isPlusMinusAllowed();
    }

    @Override
    public boolean isDigitAllowed(){
        return (getLastEntity() != null && getLastEntity().unit == null
                && getLastEntity().exponent != null
                || super.isDigitAllowed());
    }

    @Override
    public boolean isEqualsAllowed(){
        return (getLastEntity() != null && getLastEntity().unit != null
                || super.isEqualsAllowed());
    }

}
