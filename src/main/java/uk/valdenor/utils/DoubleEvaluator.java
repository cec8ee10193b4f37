/*
 * Interpolates linearly between two numeric animation values, returning the result as a double.
 */
package uk.valdenor.utils;

import android.animation.TypeEvaluator;

public class DoubleEvaluator implements TypeEvaluator {
  public Object evaluate(float fraction, Object startValue, Object endValue) {
    double startDouble = ((Number) startValue).doubleValue();
    // From 10 to 30 at fraction 0.25: 10 + 0.25 * 20 = 15.
    return startDouble +
        fraction * (((Number) endValue).doubleValue() - startDouble);
  }
}
