/*
 * Decides which calculator keys may be pressed next for formulas made of several entities. It
 * inspects the entities already parsed from the text and the text's last character. Subclasses
 * override single checks and fall back on these through super. A formula counts as valid once it
 * has at least two entities and the last one holds a value (or, when an exponent was started, an
 * exponent value). With requiresUnits set, the last entity must also carry a unit. Equals is
 * enabled only in that state.
 */
package com.belnonor.dbcalculator.helper;

/**
 * prevents the input of invalid forumlas
 */
public class MultiEntityFormulaParser extends AbstractFormulaParser {
    public boolean requiresUnits = false;

    public MultiEntityFormulaParser(String text){
        super(text);
    }

    /**
     * Sets the trimmed text and requiresUnits before calling parse(), so parsing and every later
     * last-character check see the final values; trimming means trailing spaces never hide a final
     * digit.
     */
    public MultiEntityFormulaParser(String text, boolean requiresUnits) {
        super();
        this.text = text.trim();
        this.requiresUnits = requiresUnits;
        parse();
    }

    @Override
    public boolean isPlusMinusAllowed() {
        return entities.size() > 0;
    }

    /**
     * In simpleCalc mode minus follows only a digit. With requiresUnits it follows only an entity
     * that has a unit, so "5" is refused until a unit is appended. Otherwise it is refused only
     * when the last entity has an exponent, the text does not end in a digit and there is no unit.
     */
    @Override
    public boolean isMinusAllowed() {
        if (entities.size() == 0) return false;
        if(super.simpleCalc) return (Character.isDigit(text.charAt(text.length()-1)));
        if (requiresUnits) return getLastEntity().unit != null;
        return getLastEntity().exponent == null || Character.isDigit(text.charAt(text.length() - 1)) || getLastEntity().unit != null;
    }

    @Override
    public boolean isPlusAllowed() {
        if (entities.size() == 0) return false;
        if(super.simpleCalc) return (Character.isDigit(text.charAt(text.length()-1)));
        if (requiresUnits) return getLastEntity().unit != null;
        return getLastEntity().exponent == null || Character.isDigit(text.charAt(text.length() - 1)) || getLastEntity().unit != null;
    }

    @Override
    public boolean isEqualsAllowed() {
        return isValid();
    }

    /**
     * An exponent can be started only right after a digit and only once per entity.
     */
    @Override
    public boolean isExponentAllowed() {
        return
                text.length() > 0
                        && Character.isDigit(text.charAt(text.length() - 1))
                        && entities.size() > 0 && getLastEntity().exponent == null;
    }

    @Override
    public boolean isDecimalSeperatorAllowed() {
        return text.length() > 0 && Character.isDigit(text.charAt(text.length() - 1));
    }

    @Override
    public boolean isDeleteAllowed() {
        return text.length() > 0;
    }

    /**
     * The first digit is always allowed. With requiresUnits, a lone entity takes digits until it
     * gets a unit, and later entities take digits only while the formula is not yet valid.
     * Otherwise digits are refused exactly when an exponent exists whose value is null.
     */
    @Override
    public boolean isDigitAllowed(){
        if (entities.size() == 0) return true;
        if (requiresUnits){
            if (entities.size() == 1){
                return getLastEntity().unit == null;
            }else {
                return !isValid();
            }
        }
        return !(getLastEntity().exponent != null && (getLastEntity().exponent == null || getLastEntity().exponent.value == null));
    }

    @Override
    public boolean isValid() {
        // Fewer than two entities is never valid, so a single number cannot be submitted with
        // equals.
        if (entities.size() < 2) return false;
        if (requiresUnits) return ((
                (getLastEntity().exponent == null && entities.get(entities.size() - 1).value != null) ||
                        (entities.get(entities.size() - 1).exponent != null && entities.get(entities.size() - 1).exponent.value != null))
                && getLastEntity().unit != null);
        return (getLastEntity().exponent == null && entities.get(entities.size() - 1).value != null) ||
                (entities.get(entities.size() - 1).exponent != null && entities.get(entities.size() - 1).exponent.value != null);
    }
}
