/*
 * Systematic Reed-Solomon encoding over a GaloisField. The data at the front of an array is
 * shifted up by the number of check symbols and divided by a generator polynomial, and the
 * remainder fills the tail. Generator polynomials are built once per degree and cached, each one
 * extending the one before it.
 */
package reedsolomon;

import java.util.ArrayList;
import java.util.List;

public final class ReedSolomonEncoder {

    public final GaloisField field;
    public final List<GaloisPoly> polynomials;

    public ReedSolomonEncoder(GaloisField field) {
        this.field = field;
        this.polynomials = new ArrayList<GaloisPoly>();
        polynomials.add(new GaloisPoly(field, new int[] { 1 }));
    }

    /**
     * Generator of degree d is the product of (x + exp(i + base)) for i from 0 to d - 1, and index
     * 0 holds the constant 1. With base 0, degree 1 is {1, 1} and degree 2 is {1, 1} times {1, 2}.
     */
    public final GaloisPoly getGenerator(int degree) {
        if (degree >= polynomials.size()) {
            GaloisPoly lastGenerator = polynomials.get(polynomials.size() - 1);
            for (int d = polynomials.size(); d <= degree; d++) {
                GaloisPoly nextGenerator = lastGenerator.multiply(new GaloisPoly(field,
                        new int[] {1, field.exp(d - 1 + field.getGeneratorBase()) }));
                polynomials.add(nextGenerator);
                lastGenerator = nextGenerator;
            }
        }
        return polynomials.get(degree);
    }

    /**
     * toEncode holds the data values followed by ecBytes slots that are overwritten with check
     * symbols. The values must be field elements below the field size. Zero check symbols, or no
     * room left for data, is rejected.
     */
    public final void encode(int[] toEncode, int ecBytes) {
        if (ecBytes == 0) {
            throw new IllegalArgumentException("No error correction bytes");
        }
        int dataBytes = toEncode.length - ecBytes;
        if (dataBytes <= 0) {
            throw new IllegalArgumentException("No data bytes provided");
        }
        GaloisPoly generator = getGenerator(ecBytes);
        int[] infoCoefficients = new int[dataBytes];
        System.arraycopy(toEncode, 0, infoCoefficients, 0, dataBytes);
        GaloisPoly info = new GaloisPoly(field, infoCoefficients);
        // Multiplying by x^ecBytes leaves ecBytes zero positions at the low end for the remainder.
        info = info.multiplyByMonomial(ecBytes, 1);
        GaloisPoly[] genericGFPolyArray = info.divide(generator);
        GaloisPoly remainder = genericGFPolyArray[1];
        int[] coefficients = remainder.getCoefficients();
        // A remainder shorter than ecBytes is padded with leading zeros. With length 10 and
        // ecBytes 4, a 3-term remainder gives toEncode[6] = 0 and fills positions 7 to 9.
        int numZeroCoefficients = ecBytes - coefficients.length;
        for (int i = 0; i < numZeroCoefficients; i++) {
            toEncode[dataBytes + i] = 0;
        }
        System.arraycopy(coefficients, 0, toEncode, dataBytes + numZeroCoefficients, coefficients.length);
    }

}
