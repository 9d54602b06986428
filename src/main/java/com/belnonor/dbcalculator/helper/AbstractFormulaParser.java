package com.belnonor.dbcalculator.helper;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract class that helps parsing String representations of formulas
 */
public abstract class AbstractFormulaParser {

    /**
     * Formula text, trimmed by the public constructor; parse() rebuilds entities from it.
     */
    public String text;
    public List<Entity> entities;
    public boolean simpleCalc = false;

    /**
     * Leaves text and entities null. text must be set before parse(), and entities before any
     * other method is used.
     */
    protected AbstractFormulaParser() {

    }

    public AbstractFormulaParser(String formula) {
        this.text = formula.trim();

        parse();
    }

    /**
     * Parses the formula
     */
    public void parse() {
        // Each call starts over from text, so edits made directly to entities are lost.
        entities = new ArrayList<Entity>();

        Entity currentEntity = null;

        for (int i = 0; i < text.length(); ++i) {
            char c = text.charAt(i);

            switch (c) {
                // An 'E' before any entity is ignored. A second 'E' replaces the exponent and
                // drops its digits.
                case 'E':
                    if (currentEntity != null) {
                        currentEntity.exponent = new Exponent();
                    }
                    break;
                // The order of the checks decides the role of '+' or '-': no digits yet means a
                // sign, an unsigned exponent takes it, otherwise it is an operator. "1E-5-2" gives
                // 1E-5, then an entity with operand '-' and value 2.
                case '-':
                case '+':
                    // currentEntity is never reset to null, so this only runs for a leading sign
                    // such as "-3".
                    if (currentEntity == null) {
                        currentEntity = new Entity();

                        //add entity
                        if (entities.size() == 0) {
                            //first entity -> use it as sign for this entity
                            currentEntity.sign = "" + c;
                        } else {
                            //second or later entity -> use it as operand for this entity
                            currentEntity.operand = "" + c;
                        }
                    } else if (currentEntity != null && currentEntity.value == null) {
                        //no value yet -> sign of the current entity
                        currentEntity.sign = "" + c;
                    } else if (currentEntity.exponent != null && currentEntity.exponent.sign == null) {
                        //exponent sign
                        currentEntity.exponent.sign = "" + c;
                    } else {
                        //operator came. add entity, create a new one and set operand
                        entities.add(currentEntity);
                        currentEntity = new Entity();
                        currentEntity.operand = "" + c;
                    }
                    break;
                case '.':
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':

                    //the decimal point is handled like a digit

                    if (currentEntity == null) {
                        currentEntity = new Entity();
                        currentEntity.value = "" + c;
                    } else {
                        // Once an 'E' is seen, digits go to the exponent, so "2E+3" has value 2
                        // and exponent 3.
                        if (currentEntity.exponent == null) {
                            currentEntity.value = "" + (currentEntity.value == null ? c : currentEntity.value + c);
                        } else {
                            currentEntity.exponent.value = "" + (currentEntity.exponent.value == null ? c : currentEntity.exponent.value + c);
                        }
                    }
                    break;
                default:
                    // Any other character is a unit character. Consecutive ones accumulate and are
                    // reparsed, so "mW" gives unit text "mW". Without an entity the character
                    // starts one as its value.
                    if (currentEntity != null) {
                        if (currentEntity.unit != null) {
                            currentEntity.unit.text += c;
                            currentEntity.unit.parse();
                        } else {
                            currentEntity.unit = new Unit(String.valueOf(c));
                        }
                    } else {
                        currentEntity = new Entity();
                        currentEntity.value = "" + c;
                    }
                    break;
            }
        }

        if (currentEntity != null) {
            // An exponent lacking digits is dropped; one without sign counts as positive, so
            // "1E5" and "1E+5" are both 100000. Only the last entity gets this check.
            if (currentEntity.exponent != null && currentEntity.exponent.value == null) {
                currentEntity.exponent = null;
            }

            entities.add(currentEntity);
        }
    }

    @Override
    public String toString() {
        // Follows the token order parse() reads: operand, sign, value, E, exponent sign and
        // digits, unit.
        String result = "";

        for (Entity e : entities) {
            if (e.operand != null) {
                result += e.operand;
            }

            if (e.sign != null) {
                result += e.sign;
            }

            if (e.value != null) {
                result += e.value;
            }

            if (e.exponent != null) {
                result += "E";

                if (e.exponent.sign != null) {
                    result += e.exponent.sign;
                }

                if (e.exponent.value != null) {
                    result += e.exponent.value;
                }
            }

            if (e.unit != null) {
                result += e.unit;
            }
        }

        return result;
    }

    /**
     * Returns null when nothing was parsed, so callers must check the result.
     */
    public Entity getLastEntity() {
        if (entities.size() == 0) {
            return null;
        }

        return entities.get(entities.size() - 1);
    }

    /**
     * Removes the last token of the last entity, e.g. if the last entity is "1.5W", this function changes it to "1.5"
     */
    public void removeLastToken() {
        // Requires at least one entity, because getLastEntity() returns null otherwise. Removes
        // one token, newest first: the whole unit, one exponent digit, then the exponent, one
        // value digit, the sign, and finally the entity with its operand. "1.5E+2W" loses W, then
        // 2, then E+, then 5.
        if (getLastEntity().unit != null) {
            getLastEntity().unit = null;
        } else if (getLastEntity().exponent != null) {
            if (getLastEntity().exponent.value != null) {
                getLastEntity().exponent.value = getLastEntity().exponent.value.substring(0, getLastEntity().exponent.value.length() - 1);
                if (getLastEntity().exponent.value.length() == 0) {
                    getLastEntity().exponent.value = null;
                }
            } else {
                // With no exponent digits left, the 'E' and its sign are removed together.
                getLastEntity().exponent = null;
            }
        } else if (getLastEntity().value != null) {
            getLastEntity().value = getLastEntity().value.substring(0, getLastEntity().value.length() - 1);
            if (getLastEntity().value.length() == 0) {
                getLastEntity().value = null;
            }
        } else if (getLastEntity().sign != null) {
            getLastEntity().sign = null;
        } else {
            entities.remove(entities.size() - 1);
        }
    }

    /**
     * Checks if the formula is currently valid (if it can be evaluated).
     */
    public abstract boolean isValid();

    /**
     * Checks if a digit may be appended to the last entity.
     */
    public abstract boolean isDigitAllowed();

    /**
     * Checks if the last value may contain a exponent now
     */
    public abstract boolean isExponentAllowed();

    /**
     * Checks if the last value may contain a decimal seperator now
     */
    public abstract boolean isDecimalSeperatorAllowed();

    /**
     * If a plus/minus button is pressed, depending on the presence of a sign it will be changed or a new entity will be created
     *
     * @return true if the sign can be changed
     */
    public abstract boolean isPlusMinusAllowed();

    /**
     * If the plus button is pressed, a new entity may be created
     *
     * @return true if a new entity may be created
     */
    public abstract boolean isPlusAllowed();

    /**
     * If the minus button is pressed, a new entity may be created
     *
     * @return true if a new entity may be created
     */
    public abstract boolean isMinusAllowed();

    /**
     * May a character be removed?
     */
    public abstract boolean isDeleteAllowed();

    /**
     * May the equals button be pressed?
     */
    public abstract boolean isEqualsAllowed();

    /**
     * Represents one Expression
     */
    public class Entity {

        /**
         * The operator (+ or -) joining this entity to the previous one
         */
        public String operand;

        /**
         * + or -
         */
        public String sign;

        /**
         * The numerical value of this entity
         */
        public String value;

        /**
         * The exponent
         */
        public Exponent exponent;

        /**
         * The measurement unit.
         */
        public Unit unit;

        /**
         * Switches between "-" and no sign; a "+" sign is cleared instead of becoming "-".
         */
        public void toggleSign() {
            if (sign == null) {
                sign = "-";
            } else {
                sign = null;
            }
        }

        /**
         * @return the signed double value of this {@link AbstractFormulaParser.Entity}, including exponent and unit factor
         */
        public double getValue() {
            // A null or unparsable value counts as 0 and is only logged. The unit factor applies
            // after the exponent: "-1.5E+2W" gives -1 × 1.5 × 100 × 1000 = -150000.
            int signToAdd = "-".equals(sign) ? -1 : 1;
            double valueToAdd = 0.0;
            try {
                valueToAdd = Double.parseDouble(value);
            } catch (Exception e) {
                Log.w("AbstractFormulaParser", "Error parsing as double: " + value, e);
            }

            double calculated;
            if (exponent != null) {
                calculated = signToAdd * valueToAdd * Math.pow(10, exponent.getValue());
            } else {
                calculated = signToAdd * valueToAdd;
            }

            if (unit != null) {
                calculated *= unit.factor;
            }

            return calculated;
        }

        @Override
        public String toString() {
            StringBuilder result = new StringBuilder(8192); //2^13 characters for the result

            if (operand != null) {
                result.append(operand);
            }

            if (sign != null) {
                result.append(sign);
            }

            result.append(value);

            if (exponent != null) {
                result.append(exponent);
            }

            if (unit != null) {
                result.append(unit);
            }

            return result.toString();
        }

    }

    /**
     * Represents an exponent
     */
    public class Exponent {

        /**
         * The sign (+ or -)
         */
        public String sign;

        /**
         * The unsigned value
         */
        public String value;

        /**
         * Any sign other than "-", including none, becomes "-".
         */
        public void toggleSign() {
            if ("-".equals(sign)) {
                sign = "+";
            } else {
                sign = "-";
            }
        }

        /**
         * @return the double signed value
         */
        public double getValue() {
            int signToAdd = "-".equals(sign) ? -1 : 1;
            // There is no guard here as in Entity.getValue: a null or unparsable value throws, so
            // the exponent needs digits first.
            double valueToAdd = Double.parseDouble(value);

            return signToAdd * valueToAdd;
        }

        @Override
        public String toString() {
            // A missing sign prints as "+", while the parser's toString prints none.
            return "E" + (sign != null ? sign : "+") + value;
        }
    }

    /**
     * Represents a measurement unit
     */
    public class Unit {

        public String text;
        public double factor;

        public Unit(String text) {
            this.text = text;

            parse();
        }

        public void parse() {
            // Only a unit of exactly "W" or "V" scales by 1000, giving mW or mV. Longer text such
            // as "mW" keeps factor 1, so "2W" and "2000mW" both give 2000.
            if ("W".equals(text) || "V".equals(text)) {
                factor = 1000;
            } else {
                factor = 1;
            }
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
