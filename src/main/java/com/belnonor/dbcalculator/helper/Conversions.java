/*
 * Converts between logarithmic and linear electrical quantities: ratios and decibels, milliwatts
 * and dBm, watts and milliwatts, millivolts and the dBV, dBuV and dBu scales, RMS, peak-to-peak
 * and average voltages, and VSWR, reflection, reflected power, return loss and mismatch loss.
 * Every method is static, keeps no state, and logs its input and result at debug level under the
 * Converter tag. Power and voltage methods work in milliwatts and millivolts, while reflection and
 * power figures are percentages. Some methods chain: mVavgFrommVrms calls mVppFrommVrms, and
 * mVrmsFrommVavg calls mVrmsFrommVpp.
 */
package com.belnonor.dbcalculator.helper;

import android.util.Log;

import com.belnonor.dbcalculator.R;

public class Conversions {

    private static final String LOG_TAG = "Converter";

    public static double ratioFromValue(double value, double value2) {
        // Division by zero follows double rules: 5/0 gives Infinity and 0/0 gives NaN.
        double result = value / value2;

        Log.d(LOG_TAG, "ratio of " + value + " and " + value2 + " is " + result);

        return result;
    }

    /**
     * mode is a view id. R.id.powers uses 10·log10, R.id.voltages uses 20·log10, and any other id
     * returns 0. For example, ratio 100 gives 20 dB for powers and 40 dB for voltages.
     */
    public static double dBFromRatio(double ratio, int mode) {
        double result;
        if (mode == R.id.powers) {
            result = 10 * Math.log10(ratio);
        } else if (mode == R.id.voltages) {
            result = 20 * Math.log10(ratio);
        } else {
            result = 0.0;
        }

        Log.d(LOG_TAG, "Ratio " + ratio + " = " + result + " dB");

        return result;
    }

    /**
     * Inverse of value1FromRatio: with ratio 4 and value 8, this returns 2.
     */
    public static double value2FromRatio(double ratio, double value) {
        double result = value / ratio;

        Log.d(LOG_TAG, "value2 of " + value + " with ratio " + ratio + " is " + result);

        return result;
    }

    public static double value1FromRatio(double ratio, double value) {
        double result = value * ratio;

        Log.d(LOG_TAG, "value1 of " + value + " with ratio " + ratio + " is " + result);

        return result;
    }

    /**
     * Inverse of dBFromRatio for the same mode ids: 20 dB gives 100 for powers and 10 for
     * voltages, and an unknown mode returns 0.
     */
    public static double ratioFromdB(double db, int mode) {
        double result;

        if (mode == R.id.powers) {
            result = Math.pow(10, db / 10.0);
        } else if (mode == R.id.voltages) {
            result = Math.pow(10, db / 20.0);
        } else {
            result = 0.0;
        }

        Log.d(LOG_TAG, db + " dB = " + result + " ratio");

        return result;
    }

    /**
     * 0 dBm is 1 mW, so 30 dBm gives 10^3 = 1000 mW.
     */
    public static double mWFromdBm(double dbmValue) {
        double mwValue = Math.pow(10, dbmValue / 10);

        Log.d(LOG_TAG, dbmValue + " dBm = " + mwValue + " mW");

        return mwValue;
    }

    /**
     * An input of 0 mW gives -Infinity, and negative inputs give NaN.
     */
    public static double dBmFrommW(double mwValue) {
        double result = 10 * Math.log10(mwValue);

        Log.d(LOG_TAG, mwValue + " mW = " + result + " dBm");

        return result;
    }

    public static double mWFromW(double wattValue) {
        double result = wattValue * 1000;

        Log.d(LOG_TAG, wattValue + " W = " + result + " mW");

        return result;
    }

    public static double wfrommW(double mwValue) {
        double result = mwValue / 1000;

        Log.d(LOG_TAG, mwValue + " mW = " + result + " W");

        return result;
    }

    public static double mVFromV(double vValue) {
        double result = vValue * 1000;

        Log.d(LOG_TAG, vValue + " V = " + result + " mV");

        return result;
    }

    public static double vFrommV(double mvValue) {
        double result = mvValue / 1000;

        Log.d(LOG_TAG, mvValue + " mV = " + result + " V");

        return result;
    }

    /**
     * Applies P = U²/R: milliwatts become watts, are multiplied by the impedance in ohms, and the
     * square root (volts) is scaled to millivolts. For example, 1 mW at 600 ohms gives sqrt(0.6) ≈
     * 0.7746 V ≈ 774.6 mV.
     */
    public static double mVFrommW(double mwValue, int impedance) {
        double result = Math.sqrt(((mwValue / 1000) * impedance)) * 1000;

        Log.d(LOG_TAG, mwValue + " mW (imp " + impedance + ") = " + result + "mV");

        return result;
    }

    /**
     * Inverse of mVFrommW: 774.6 mV at 600 ohms gives 0.6/600 W = 1 mW. An impedance of 0 gives
     * Infinity or NaN.
     */
    public static double mWFrommV(double mvValue, int impedance) {
        double result = ((Math.pow((mvValue / 1000), 2) / impedance) * 1000);

        Log.d(LOG_TAG, mvValue + " mV (imp " + impedance + ") = " + result + " mW");

        return result;
    }

    /**
     * dBW and dBm differ by a constant 30 dB because 1 W is 1000 mW.
     */
    public static double dBWFromdBM(double dBm) {
        double result = dBm - 30;

        Log.d(LOG_TAG, dBm + "dBm = " + result + "dBW");

        return result;
    }

    public static double dBMFromdBW(double dBW) {
        double result = dBW + 30;

        Log.d(LOG_TAG, dBW + "dBW = " + result + "dBm");

        return result;
    }

    /**
     * 0 dBV is 1 V, so 20 dBV gives 10 V = 10000 mV.
     */
    public static double mVFromdBV(double dBV) {
        double result = Math.pow(10, (dBV / 20)) * 1000;

        Log.d(LOG_TAG, dBV + " dBV = " + result + " mV");

        return result;
    }

    /**
     * 0 dBuV is one microvolt, so 60 dBuV gives 1000 µV = 1 mV.
     */
    public static double mVFromdBuV(double dBuV) {
        double result = Math.pow(10, (dBuV / 20)) * 0.001;

        Log.d(LOG_TAG, dBuV + " dBuV = " + result + " mV");

        return result;
    }

    /**
     * Uses the same 775 mV reference as dBuFrommV; 6 dBu gives about 1.995 × 775 ≈ 1546 mV.
     */
    public static double mVFromdBu(double dBu) {
        // 0 dBu corresponds to 0.775 V
        double result = Math.pow(10, (dBu / 20)) * 1000 * 0.775;

        Log.d(LOG_TAG, dBu + "dBu = " + result + " mV");

        return result;
    }

    /**
     * Converts to volts before taking 20·log10: 1000 mV gives 0 dBV and 100 mV gives -20 dBV.
     */
    public static double dBVFrommV(double mVValue) {
        double result = Math.log10((mVValue / 1000.0)) * 20;

        Log.d(LOG_TAG, mVValue + " mV = " + result + " dBV");

        return result;
    }

    /**
     * Dividing by 0.001 mV expresses the value in microvolts, so 1 mV gives 60 dBuV.
     */
    public static double dBuVFrommV(double mvValue) {
        double result = Math.log10((mvValue / 0.001)) * 20;

        Log.d(LOG_TAG, mvValue + " mV = " + result + " dBuV");

        return result;
    }

    public static double dBuFrommV(double mvValue) {
        double result = Math.log10((mvValue / 775)) * 20;

        Log.d(LOG_TAG, mvValue + " mV = " + result + " dBu");

        return result;
    }

    /**
     * Peak-to-peak of a sine wave: 100 mVrms gives about 282.8 mVpp.
     */
    public static double mVppFrommVrms(double mvValue) {
        // 2 * sqrt(2)
        double result = mvValue * 2.82842714;

        Log.d(LOG_TAG, mvValue + "mVrms = " + result + " mVpp");

        return result;
    }

    /**
     * Dividing peak-to-peak by pi gives about 0.9003 times RMS, so 100 mVrms yields about 90.03
     * mVavg; the inner call logs as well.
     */
    public static double mVavgFrommVrms(double mvValue) {
        double result = mVppFrommVrms(mvValue) / Math.PI;

        Log.d(LOG_TAG, mvValue + "mVrms = " + result + " mVavg");

        return result;
    }

    public static double mVrmsFrommVpp(double mvValue) {
        double result = mvValue / 2.82842714;

        Log.d(LOG_TAG, mvValue + "mVpp = " + result + " mVrms");

        return result;
    }

    /**
     * Multiplies by pi before dividing by 2·sqrt(2), reversing mVavgFrommVrms: 90.03 mVavg gives
     * about 100 mVrms.
     */
    public static double mVrmsFrommVavg(double mvValue) {
        double result = mVrmsFrommVpp(mvValue * Math.PI);

        Log.d(LOG_TAG, mvValue + "mVavg = " + result + " mVrms");

        return result;
    }

    /**
     * Reflection coefficient in percent, computed as (VSWR-1)/(VSWR+1)·100: VSWR 2 gives 33.3 %
     * and VSWR 1 gives 0.
     */
    public static double reflectionFromVSWR(double vswrValue) {
        double result = ((vswrValue - 1) * 100) / (1 + vswrValue);

        Log.d(LOG_TAG, vswrValue + " VSWR = " + result + " reflection");

        return result;
    }

    /**
     * Inverse of reflectionFromVSWR: 33.3 % gives about 2, and 100 % divides by zero, yielding
     * Infinity.
     */
    public static double vswrFromReflection(double reflectionValue) {
        double result = (1 + (reflectionValue / 100)) / (1 - (reflectionValue / 100));

        Log.d(LOG_TAG, reflectionValue + " reflection = " + result + " VSWR");

        return result;
    }

    /**
     * Reflected power in percent is the square of the reflection fraction, so 33.3 % reflection
     * gives about 11.1 %.
     */
    public static double powerFromReflection(double reflectionValue) {
        double result = (Math.pow((reflectionValue / 100), 2) * 100);

        Log.d(LOG_TAG, reflectionValue + " reflection = " + result + " power");

        return result;
    }

    public static double reflectionFromPower(double powerValue) {
        double result = (Math.sqrt(powerValue / 100) * 100);

        Log.d(LOG_TAG, powerValue + " power = " + result + " reflection");

        return result;
    }

    /**
     * Return loss in dB from the reflection fraction: 10 % gives 20 dB, and 0 % gives Infinity.
     */
    public static double returnLossFromReflection(double reflectionValue) {
        double result = (-20 * Math.log10(reflectionValue / 100));

        Log.d(LOG_TAG, reflectionValue + " reflection = " + result + " return loss");

        return result;
    }

    public static double reflectionFromReturnLoss(double returnLossValue) {
        double result = 100 * Math.pow(10, (returnLossValue / -20));

        Log.d(LOG_TAG, returnLossValue + " return loss = " + result + " reflection");

        return result;
    }

    /**
     * Mismatch loss is -10·log10(1 - Γ²): 33.3 % reflection gives about 0.51 dB, and 100 % gives
     * Infinity.
     */
    public static double mismatchFromReflection(double reflectionValue) {
        double result = (-10 * Math.log10(1 - Math.pow((reflectionValue / 100), 2)));

        Log.d(LOG_TAG, reflectionValue + " reflection = " + result + " mismatch");

        return result;
    }

    /**
     * Inverse of mismatchFromReflection: 0.51 dB gives about 33.3 %.
     */
    public static double reflectionFromMismatch(double mismatchValue) {
        double result = 100 * Math.sqrt(1 - Math.pow(10, (mismatchValue / -10)));

        Log.d(LOG_TAG, mismatchValue + " mismatch = " + result + " reflection");


        return result;
    }

}
