/*
 * Polynomial over the ModulusGF field used for Reed-Solomon decoding, with coefficients stored
 * highest degree first. The constructor strips leading zeros, so the first entry is nonzero unless
 * the polynomial is zero. That lets degree() be the length minus one and lets isZero() test only
 * the first entry. All arithmetic goes through the field's add, subtract and multiply. No method
 * changes coefficients after construction: each operation returns a new instance or one of its
 * operands.
 */
package reedsolomon;

final class ModulusPoly {

    private final ModulusGF field;
    /**
     * Highest-degree coefficient sits at index 0; this may be the caller's own array when it had
     * no leading zero, so callers must not change it afterwards.
     */
    private final int[] coefficients;

    ModulusPoly(ModulusGF field, int[] coefficients) {
        if (coefficients.length == 0) {
            throw new IllegalArgumentException();
        }
        this.field = field;
        int coefficientsLength = coefficients.length;
        // Leading zeros are dropped: {0, 0, 3, 5} becomes {3, 5}, and an all-zero array such as
        // {0, 0} collapses to the single entry {0}.
        if (coefficientsLength > 1 && coefficients[0] == 0) {

            int firstNonZero = 1;
            while (firstNonZero < coefficientsLength && coefficients[firstNonZero] == 0) {
                firstNonZero ++;
            }
            if (firstNonZero == coefficientsLength) {
                this.coefficients = new int[]{0};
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

    int coefficient(int degree) {
        // Degree counts from the end of the array: for {3, 5}, coefficient(0) is 5 and
        // coefficient(1) is 3.
        return coefficients[coefficients.length - 1 - degree];
    }

    int degree() {
        return coefficients.length - 1;
    }

    boolean isZero() {
        return coefficients[0] == 0;
    }

    int evaluateAt(int x) {
        if (x == 0) {
            return coefficient(0);
        }
        if (x == 1) {
            // At 1 every power is 1, so the value is the sum of all coefficients.
            int result = 0;
            for (int coefficient : coefficients) {
                result = field.add(result, coefficient);
            }
            return result;
        }
        // Horner's rule: for {3, 5} evaluated at x, result starts at 3 and becomes 3·x + 5.
        int result = coefficients[0];
        int size = coefficients.length;
        for (int i = 1; i < size; i++) {
            result = field.add(field.multiply(x, result), coefficients[i]);
        }
        return result;
    }

    ModulusPoly add(ModulusPoly other) {
        if (!field.equals(other.field)) {
            throw new IllegalArgumentException("ModulusPolys do not have same ModulusGF field");
        }
        if (isZero()) {
            return other;
        }
        if (other.isZero()) {
            return this;
        }

        int[] smallerCoefficients = this.coefficients;
        int[] largerCoefficients = other.coefficients;
        if (smallerCoefficients.length > largerCoefficients.length) {
            int[] temp = smallerCoefficients;
            smallerCoefficients = largerCoefficients;
            largerCoefficients = temp;
        }
        int[] sumDiff = new int[largerCoefficients.length];
        // Arrays are aligned at their low-degree ends. With lengths 4 and 2, lengthDiff is 2, so
        // the first two high-degree terms are copied as is and the last two are summed pairwise.
        int lengthDiff = largerCoefficients.length - smallerCoefficients.length;

        System.arraycopy(largerCoefficients, 0, sumDiff, 0, lengthDiff);
        for (int i = lengthDiff; i < largerCoefficients.length; i++) {
            sumDiff[i] = field.add(smallerCoefficients[i - lengthDiff], largerCoefficients[i]);
        }
        // Rebuilt through the constructor so that a leading term which sums to zero is stripped.
        return new ModulusPoly(field, sumDiff);
    }

    ModulusPoly subtract(ModulusPoly other) {
        if (!field.equals(other.field)) {
            throw new IllegalArgumentException("ModulusPolys do not have same ModulusGF field");
        }
        if (other.isZero()) {
            return this;
        }
        // Subtraction is addition of the term-wise field negation.
        return add(other.negative());
    }

    ModulusPoly multiply(ModulusPoly other) {
        if (!this.field.equals(other.field)) {
            throw new IllegalArgumentException("ModulusPolys do not have same ModulusGF field");
        }
        if (isZero() || other.isZero()) {
            return this.field.zero();
        }
        int[] aCoefficients = this.coefficients;
        int aLength = aCoefficients.length;
        int[] bCoefficients = other.coefficients;
        int bLength = bCoefficients.length;
        // Product length is aLength + bLength - 1; because both arrays are highest-first, term i
        // of a times term j of b lands at index i + j.
        int[] productCoefficients = new int[aLength + bLength - 1];

        for (int i = 0; i < aLength; i++) {
            int aCoeff = aCoefficients[i];
            for (int j = 0; j < bLength; j++) {
                int index = i + j;
                productCoefficients[index] = field.add(productCoefficients[index], field.multiply(aCoeff, bCoefficients[j]));
            }
        }
        return new ModulusPoly(this.field, productCoefficients);
    }

    ModulusPoly negative() {
        int length = coefficients.length;
        int[] negativeCoefficients = new int[length];
        for (int i = 0; i < length; i++) {
            negativeCoefficients[i] = field.subtract(0, coefficients[i]);
        }
        return new ModulusPoly(field, negativeCoefficients);
    }

    ModulusPoly multiplyByMonomial(int degree, int coefficient) {
        if (degree < 0) {
            throw new IllegalArgumentException();
        }
        if (coefficient == 0) {
            return field.zero();
        }
        int oldLength = coefficients.length;
        // The extra degree slots at the end stay zero, shifting every term up by degree: {2, 1}
        // with degree 2 gives {2c, c, 0, 0}.
        int[] product = new int[oldLength + degree];
        for (int i = 0; i < oldLength; i++) {
            product[i] = field.multiply(coefficients[i], coefficient);
        }
        return new ModulusPoly(field, product);
    }

    ModulusPoly scale(int scalar) {
        if (scalar == 0) {
            return field.zero();
        }
        // Scalars 0 and 1 return without building a new array.
        if (scalar == 1) {
            return this;
        }
        int length = coefficients.length;
        int[] product = new int[length];
        for (int i = 0; i < length; i++) {
            product[i] = field.multiply(coefficients[i], scalar);
        }
        return new ModulusPoly(field, product);
    }

    @Override
    public String toString() {
        // Renders terms from the highest degree down, omitting zero terms, and omitting a
        // coefficient of 1 except on the constant term.
        StringBuilder result = new StringBuilder(8 * degree());

        for (int degree = degree(); degree >= 0; degree--) {
            int coefficient = coefficient(degree);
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
                    result.append(coefficient);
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
