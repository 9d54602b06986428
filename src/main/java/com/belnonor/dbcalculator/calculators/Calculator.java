/*
 * Shared contract for evaluating a formula text with a context and an addOnly flag.
 */
package com.belnonor.dbcalculator.calculators;

import android.content.Context;

public interface Calculator {

    double calculate(Context context, String input, boolean addOnly);
}
