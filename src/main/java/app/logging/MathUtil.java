package app.logging;

/**
 * Unit arithmetic of the print tasks.
 */
public final class MathUtil {
    private MathUtil() {
    }

    /** A length in dots as millimetres at dotsPerMm dots per millimetre (0 when dotsPerMm is not positive). */
    public static double scale(double dots, double dotsPerMm) {
        return dotsPerMm > 0 ? dots / dotsPerMm : 0;
    }
}
