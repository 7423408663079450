/*
 * Immutable polynomials over a GaloisField, with coefficients stored from highest degree down and
 * leading zeros stripped. Sums, products, scaling by a monomial and long division each return a
 * new polynomial, and all but scaling require both operands to share one field. Because of the
 * normalisation, the leading coefficient is non-zero except for the zero polynomial {0}, which
 * lets isZero and degree checks look at the array alone.
 */
package reedsolomon;

public final class GaloisPoly {

	public final GaloisField field; 
	public final int[] coefficients;

    /**
     * An array with no leading zero is kept as given rather than copied, so the caller must not
     * change it afterwards.
     */
    public GaloisPoly(GaloisField field, int[] coefficients) {
        if (coefficients.length == 0) {
            throw new IllegalArgumentException();
        }
        this.field = field;
        int coefficientsLength = coefficients.length;
        // Strips leading zeros: {0, 0, 5, 7} becomes {5, 7}, and an all-zero array becomes the
        // field's shared zero coefficients.
        if (coefficientsLength > 1 && coefficients[0] == 0) {
            int firstNonZero = 1;
            while (firstNonZero < coefficientsLength && coefficients[firstNonZero] == 0) {
                firstNonZero++;
            }
            if (firstNonZero == coefficientsLength) {
                this.coefficients = field.getZero().getCoefficients();
            } else {
                this.coefficients = new int[coefficientsLength - firstNonZero];
                System.arraycopy(coefficients,
                        firstNonZero,
                        this.coefficients,
                        0,
                        this.coefficients.length);
            }
        } else {
            this.coefficients = coefficients;
        }
    }

    /**
     * Indexes from the end: for {3, 0, 5}, degree 0 gives 5 and degree 2 gives 3.
     */
    public final int getCoefficient(int degree) {
        return coefficients[coefficients.length - 1 - degree];
    }

    /**
     * Scales each coefficient and appends degree zero terms: {1, 2} times 1·x^2 gives {1, 2, 0,
     * 0}.
     */
    public final GaloisPoly multiplyByMonomial(int degree, int coefficient) {
        if (degree < 0) {
            throw new IllegalArgumentException();
        }
        if (coefficient == 0) {
            return field.getZero();
        }
        int size = coefficients.length;
        int[] product = new int[size + degree];
        for (int i = 0; i < size; i++) {
            product[i] = field.multiply(coefficients[i], coefficient);
        }
        return new GaloisPoly(field, product);
    }
    
    /**
     * Schoolbook product, accumulating each pair of terms into position i + j with XOR. Lengths 3
     * and 2 give a product of length 4.
     */
    public GaloisPoly multiply(GaloisPoly other) {
        if (!field.equals(other.field)) {
            throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
        }
        if (isZero() || other.isZero()) {
            return field.getZero();
        }
        int[] aCoefficients = coefficients;
        int aLength = aCoefficients.length;
        int[] bCoefficients = other.coefficients;
        int bLength = bCoefficients.length;
        int[] product = new int[aLength + bLength - 1];
        for (int i = 0; i < aLength; i++) {
            int aCoeff = aCoefficients[i];
            for (int j = 0; j < bLength; j++) {
                product[i + j] = GaloisField.addOrSubtract(product[i + j],
                        field.multiply(aCoeff, bCoefficients[j]));
            }
        }
        return new GaloisPoly(field, product);
    }

    public final int[] getCoefficients() {
        return coefficients;
    }

    public final boolean isZero() {
        return coefficients[0] == 0;
    }

    /**
     * Long division that returns {quotient, remainder}. Each round cancels the remainder's leading
     * term using the divisor's leading term times its inverse. It stops once the remainder is zero
     * or of lower degree than the divisor.
     */
    public final GaloisPoly[] divide(GaloisPoly other) {
        if (!field.equals(other.field)) {
            throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
        }
        if (other.isZero()) {
            throw new IllegalArgumentException("Divide by 0");
        }

        GaloisPoly quotient = field.getZero();
        GaloisPoly remainder = this;

        // getCoefficient(length - 1) reads coefficients[0], which is the divisor's leading
        // coefficient.
        int denominatorLeadingTerm = other.getCoefficient(other.getCoefficients().length - 1);
        int inverseDenominatorLeadingTerm = field.inverse(denominatorLeadingTerm);

        // Each round strictly lowers the remainder's degree, because the leading terms cancel by
        // XOR and the constructor strips the resulting zero.
        while (remainder.getCoefficients().length - 1 >= other.getCoefficients().length - 1 &&
               !remainder.isZero()) {
            int degreeDifference = remainder.getCoefficients().length - 1 - (other.getCoefficients().length - 1);
            int scale = field.multiply(remainder.getCoefficient(remainder.getCoefficients().length - 1), inverseDenominatorLeadingTerm);
            GaloisPoly term = other.multiplyByMonomial(degreeDifference, scale);
            GaloisPoly iterationQuotient = field.buildMonomial(degreeDifference, scale);
            quotient = quotient.addOrSubtract(iterationQuotient);
            remainder = remainder.addOrSubtract(term);
        }

        return new GaloisPoly[] {quotient, remainder};
    }

    /**
     * When one side is zero, the other object itself is returned, not a copy.
     */
    public final GaloisPoly addOrSubtract(GaloisPoly other) {
        if (!field.equals(other.field)) {
            throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
        }
        if (isZero()) {
            return other;
        }
        if (other.isZero()) {
            return this;
        }

        // Aligns both arrays at the constant term: the surplus high terms of the longer array are
        // copied unchanged and the rest are XORed, so {1, 2, 3} + {5, 6} gives {1, 7, 5}.
        int[] smallerCoefficients = this.coefficients;
        int[] largerCoefficients = other.coefficients;
        if (smallerCoefficients.length > largerCoefficients.length) {
            int[] temp = smallerCoefficients;
            smallerCoefficients = largerCoefficients;
            largerCoefficients = temp;
        }
        int[] sumDiff = new int[largerCoefficients.length];
        int lengthDiff = largerCoefficients.length - smallerCoefficients.length;
        System.arraycopy(largerCoefficients, 0, sumDiff, 0, lengthDiff);

        for (int i = lengthDiff; i < largerCoefficients.length; i++) {
            sumDiff[i] = GaloisField.addOrSubtract(smallerCoefficients[i - lengthDiff], largerCoefficients[i]);
        }

        return new GaloisPoly(field, sumDiff);
    }

    /**
     * Writes each non-zero term as a power of a through the field's log. A coefficient of 1 on a
     * non-constant term is left out, so {1, 0, 2} prints as "x^2 + a".
     */
    @Override
    public final String toString() {
        StringBuilder result = new StringBuilder(8 * (getCoefficients().length - 1));
        for (int degree = getCoefficients().length - 1; degree >= 0; degree--) {
            int coefficient = getCoefficient(degree);
            if (coefficient != 0) {
                if (coefficient < 0) {
                    result.append(" - ");
                    coefficient = -coefficient;
                } else {
                    if (result.length() > 0) {
                        result.append(" + ");
                    }
                }
                if (degree == 0 || coefficient != 1) {
                    int alphaPower = field.log(coefficient);
                    if (alphaPower == 0) {
                        result.append('1');
                    } else if (alphaPower == 1) {
                        result.append('a');
                    } else {
                        result.append("a^");
                        result.append(alphaPower);
                    }
                }
                if (degree != 0) {
                    if (degree == 1) {
                        result.append('x');
                    } else {
                        result.append("x^");
                        result.append(degree);
                    }
                }
            }
        }
        return result.toString();
    }

}
