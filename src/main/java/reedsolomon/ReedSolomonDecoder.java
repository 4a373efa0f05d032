/*
 * Corrects a received codeword in place with Reed-Solomon decoding over ModulusGF.FIELD. decode
 * computes twoS syndromes and returns 0 untouched if all are zero. Otherwise runEuclid turns the
 * syndrome polynomial into error-locator and error-evaluator polynomials. findErrorLocations then
 * finds the locator's roots by trying every nonzero field element, and findErrorMagnitudes applies
 * Forney's formula. The magnitudes are subtracted at the matching positions and the count of
 * corrected symbols is returned; any inconsistency raises ChecksumException.
 */
package reedsolomon;

import com.google.zxing.ChecksumException;

public final class ReedSolomonDecoder {

    private final ModulusGF field;

    public ReedSolomonDecoder() {
        this.field = ModulusGF.FIELD;
    }

    public int decode(int[] received, int twoS, int[] erasures) throws ChecksumException {
        ModulusPoly poly = new ModulusPoly(field, received);
        int[] data = new int[twoS];
        boolean error = false;
        // Syndrome i is the received polynomial evaluated at exp(i); i counts down, so data[0]
        // holds the value for i = twoS, which becomes the syndrome polynomial's highest
        // coefficient.
        for (int i = twoS; i > 0; i--) {
            int eval = poly.evaluateAt(field.exp(i));
            data[twoS - i] = eval;
            if (eval != 0) {
                error = true;
            }
        }
        if (!error) {
            return 0;
        }
        ModulusPoly known = field.one();
        if (erasures != null) {
            for (int erasure : erasures) {
                int b = field.exp(received.length - 1 - erasure);
                known = known.multiply(new ModulusPoly(field, new int[] { field.subtract(0, b), 1 }));
            }
        }
        ModulusPoly syndrome = new ModulusPoly(field, data);
        ModulusPoly[] sigmaOmega = runEuclid(field.buildMonomial(twoS, 1), syndrome, twoS);
        ModulusPoly sigma = sigmaOmega[0];
        ModulusPoly omega = sigmaOmega[1];
        int[] errorLocations = findErrorLocations(sigma);
        int[] errorMagnitudes = findErrorMagnitudes(omega, sigma, errorLocations);
        for (int i = 0; i < errorLocations.length; i++) {
            // The log of a locator gives the power of x counted from the array's end, so it maps
            // to index length - 1 - log; a power past the codeword's start yields a negative index
            // and is rejected.
            int position = received.length - 1 - field.log(errorLocations[i]);
            if (position < 0) {
                throw ChecksumException.getChecksumInstance();
            }
            received[position] = field.subtract(received[position], errorMagnitudes[i]);
        }
        // Returns how many symbols of received were changed.
        return errorLocations.length;
    }

    // Extended Euclidean algorithm; returns the error locator and error evaluator polynomials.
    private ModulusPoly[] runEuclid(ModulusPoly a, ModulusPoly b, int R) throws ChecksumException {
        ModulusPoly r0 = a;
        ModulusPoly r1 = b;
        if (r0.degree() < r1.degree()) {
            ModulusPoly temp = r0;
            r0 = r1;
            r1 = temp;
        }

        ModulusPoly t0 = field.zero();
        ModulusPoly t1 = field.one();

        // Stops once the remainder's degree drops below R / 2; with R = 4, a remainder of degree 1
        // ends the loop.
        while (r1.degree() >= R / 2) {
            ModulusPoly oldR0 = r0;
            ModulusPoly oldT0 = t0;
            r0 = r1;
            t0 = t1;
            // A zero remainder before that bound is reached means the syndromes cannot be reduced
            // to a usable locator.
            if (r1.isZero()) {
                throw ChecksumException.getChecksumInstance();
            }
            ModulusPoly newR1 = field.zero();
            int leadingCoefficientInverse = field.inverse(r0.coefficient(r0.degree()));
            // Long division of oldR0 by r0: newR1 collects the quotient and oldR0 ends as the
            // remainder.
            while (oldR0.degree() >= r0.degree() && !oldR0.isZero()) {
                int degreeDiff = oldR0.degree() - r0.degree();
                int scale = field.multiply(oldR0.coefficient(oldR0.degree()), leadingCoefficientInverse);
                newR1 = newR1.add(field.buildMonomial(degreeDiff, scale));
                oldR0 = oldR0.subtract(r0.multiplyByMonomial(degreeDiff, scale));
            }
            r1 = oldR0;
            // Updates the Bezout coefficient to oldT0 - quotient · t0, written as a negated
            // difference.
            t1 = newR1.multiply(t0).subtract(oldT0).negative();
        }

        // Dividing both polynomials by t1's constant term makes the locator's constant 1; a zero
        // constant cannot be normalized.
        int normalizationFactor = t1.coefficient(0);
        if (normalizationFactor == 0) {
            throw ChecksumException.getChecksumInstance();
        }
        int inverse = field.inverse(normalizationFactor);
        t1 = t1.scale(inverse);
        r1 = r1.scale(inverse);
        return new ModulusPoly[]{ t1, r1 };
    }

    private int[] findErrorLocations(ModulusPoly errorLocator) throws ChecksumException {
        int numErrors = errorLocator.degree();
        int[] result = new int[numErrors];
        int count = 0;

        // Each root i of the locator gives the error location inverse(i); scanning stops after
        // degree roots, and finding fewer roots than the degree fails the decode.
        for (int i = 1; i < field.size() && count < numErrors; i++) {
            if (errorLocator.evaluateAt(i) == 0) {
                result[count] = field.inverse(i);
                count++;
            }
        }
        if (count != numErrors) {
            throw ChecksumException.getChecksumInstance();
        }
        return result;
    }

    private int[] findErrorMagnitudes(ModulusPoly errorEvaluator, ModulusPoly errorLocator, int[] errorLocations) {
        int degree = errorLocator.degree();
        int[] derivativeCoefficients = new int[degree];

        // Formal derivative: the term c·x^i becomes i·c·x^(i-1), stored highest-first in degree
        // slots.
        for (int i = 1; i <= degree; i++) {
            derivativeCoefficients[degree - i] = field.multiply(i, errorLocator.coefficient(i));
        }

        ModulusPoly xiPoly = new ModulusPoly(field, derivativeCoefficients);
        int errorsLength = errorLocations.length;
        int[] result = new int[errorsLength];

        for (int i = 0; i < errorsLength; i++) {
            int xiInverse = field.inverse(errorLocations[i]);
            // Forney's formula: magnitude = -omega(X⁻¹) / sigma'(X⁻¹).
            int numerator = field.subtract(0, errorEvaluator.evaluateAt(xiInverse));
            int denominator = field.inverse(xiPoly.evaluateAt(xiInverse));
            result[i] = field.multiply(numerator, denominator);
        }
        return result;
    }
}
