/*
 * Computes base-2 properties of doubles from the exponent and significand. isIntegral and
 * isPowerOfTwo each test one value. log2Ceiling uses isPowerOfTwo to decide whether rounding up
 * adds one to the exponent.
 */
package app.math;

import java.math.RoundingMode;

import common.Checks;
import app.checks.RoundingChecks;

import app.util.AudioUtil;

public abstract class Log2Utils {
    public static final int ZERO;

    static {
        // Double.compare(1.0d, 1.0d) is 0, so the first test fails, the second picks 0, and ZERO
        // is 0.
        ZERO = !(Double.compare(1.0d, 1.0d) >= 0) ? -1 : Double.compare(1.0d, 1.0d) == 0 ? 0 : 1;
        Math.log(2.0d);
    }

    public static boolean isIntegral(double d) {
        // Zero counts as integral. Any other finite value is integral when 52 minus the
        // trailing-zero count of AudioUtil.getSignificand(d) does not exceed the binary exponent.
        return AudioUtil.isFinite(d) && (d == 0.0d || 52 - Long.numberOfTrailingZeros(AudioUtil.getSignificand(d)) <= Math.getExponent(d));
    }

    public static boolean isPowerOfTwo(double d) {
        // True only for positive finite values whose significand has at most one set bit.
        if (d > 0.0d && AudioUtil.isFinite(d)) {
            long significand = AudioUtil.getSignificand(d);
            if ((significand & (significand - 1)) == 0) {
                return true;
            }
        }
        return false;
    }

    public static int log2Ceiling(double d) {
        RoundingMode roundingMode = RoundingMode.CEILING;
        // Zero, negatives, infinities and NaN are rejected through Checks.checkArgument.
        Checks.checkArgument("x must be positive and finite", d > 0.0d && AudioUtil.isFinite(d));
        int exponent = Math.getExponent(d);
        // Values with an exponent below -1022 are scaled up by a constant before the recursive
        // call, and 52 is subtracted from that result.
        if (Math.getExponent(d) < -1022) {
            return log2Ceiling(d * 4.503599627370496E15d) - 52;
        }
        // roundingMode is fixed to CEILING above, so only that case runs.
        switch (roundingMode) {
            case UNNECESSARY:
                RoundingChecks.checkUnnecessary(isPowerOfTwo(d));
            case FLOOR:
                return exponent;
            case CEILING:
                // d = 5.0 has exponent 2 and, with isPowerOfTwo false, gives 3. d = 8.0 has
                // exponent 3 and, with isPowerOfTwo true, also gives 3.
                return exponent + (!isPowerOfTwo(d) ? 1 : 0);
            case DOWN:
                return exponent + (exponent < 0 && !isPowerOfTwo(d) ? 1 : 0);
            case UP:
                return exponent + (exponent >= 0 && !isPowerOfTwo(d) ? 1 : 0);
            case HALF_EVEN:
            case HALF_UP:
            case HALF_DOWN:
                double longBitsToDouble = Double.longBitsToDouble((Double.doubleToRawLongBits(d) & 4503599627370495L) | 4607182418800017408L);
                return exponent + (longBitsToDouble * longBitsToDouble > 2.0d ? 1 : 0);
            default:
                throw new AssertionError();
        }
    }
}
