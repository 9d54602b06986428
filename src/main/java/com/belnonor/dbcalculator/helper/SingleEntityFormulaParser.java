/*
 * Decides which calculator keys may be pressed while a single value is being entered. Plus and
 * minus are always refused, while the sign-toggle key is allowed once an entity exists. Digits
 * stop once the entity gets a unit or its exponent has a value. Equals is enabled only when there
 * is exactly one entity with a value, or an exponent that has a value.
 */
package com.belnonor.dbcalculator.helper;

/**
 * prevents the input of invalid forumlas
 */
public class SingleEntityFormulaParser extends AbstractFormulaParser {

    public SingleEntityFormulaParser(String text) {
        super(text);
    }

    @Override
    public boolean isMinusAllowed() {
        return false;
    }

    @Override
    public boolean isPlusAllowed() {
        return false;
    }

    @Override
    public boolean isPlusMinusAllowed() {
        return entities.size() > 0;
    }

    @Override
    public boolean isEqualsAllowed() {
        return isValid();
    }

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

    @Override
    public boolean isDigitAllowed(){
        if (entities.size() == 0) return true;
        if (getLastEntity().unit != null) return false;
        // The expression reduces to refusing a digit exactly when the last entity has an exponent
        // whose value is already set.
        return !(getLastEntity().exponent != null && (getLastEntity().exponent == null || getLastEntity().exponent.value != null));
    }

    @Override
    public boolean isValid() {
        // A second entity makes the input invalid, and so does an empty one.
        if (entities.size() != 1) return false;
        return (getLastEntity().exponent == null && entities.get(entities.size() - 1).value != null) ||
                (entities.get(entities.size() - 1).exponent != null && entities.get(entities.size() - 1).exponent.value != null);
    }
}
