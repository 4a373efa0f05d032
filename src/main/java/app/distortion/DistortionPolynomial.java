package app.distortion;

/**
 * 扭曲计算类
 */

public class DistortionPolynomial

{
    private float[] coefficients;

    public DistortionPolynomial(float[] coefficients) {
        this.coefficients = coefficients;
    }

    /**
     * Returns radius * (1 + sum), built in Horner form from the last coefficient, so the first
     * multiplies r² and the last the highest power. With {0.441, 0.156} and a radius of 0.5, the
     * result is 0.5 * 1.12 = 0.56.
     */
    public double evaluate(double radius) {
        double sum = 0.0d;
        double radiusSquared = radius * radius;
        int i = 0;
        while (true) {
            int size = this.coefficients.length;
            if (i >= size) {
                return radius * (sum + 1.0d);
            }
            sum = (sum + ((double) this.coefficients[size - 1 - i])) * radiusSquared;
            i = i + 1;
        }
    }

    /**
     * Solves evaluate(x) = radius with the secant method.
     */
    public double inverse(double radius) {
        double previousError = radius - evaluate(0.0d);
        double previous = 0.0d;
        double current = 1.0d;
        while (true) {
            double step = current - previous;
            // Stops once the step is at most 1e-4. A NaN step also stops it, since the comparison
            // is then false.
            if (!(Math.abs(step) > 1.0E-4d)) {
                return current;
            }
            double error = radius - evaluate(current);
            double next = current - step / (error - previousError) * error;
            previousError = error;
            previous = current;
            current = next;
        }
    }


}
