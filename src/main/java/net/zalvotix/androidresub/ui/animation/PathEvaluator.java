/*
 * Interpolates between two path points for an animator and returns a new plain point each call.
 * The end point's operation code picks the segment type: 2 is a cubic curve through the end
 * point's two control points, 1 is a straight line, and any other code jumps straight to the end
 * point for every fraction.
 */
package net.zalvotix.androidresub.ui.animation;

import android.animation.TypeEvaluator;

public class PathEvaluator implements TypeEvaluator<PathPoint> {
    @Override
    public PathPoint evaluate(float fraction, PathPoint startValue, PathPoint endValue) {
        float x, y;
        // Operation 2: cubic Bezier curve
        if (endValue.mOperation == 2)
        {
            // Cubic Bezier weights; they sum to 1, and at fraction 0.5 they are 0.125, 0.375,
            // 0.375 and 0.125.
            float oneMinusT = 1 - fraction;
            float c0 = oneMinusT * oneMinusT * oneMinusT;
            float c1 = oneMinusT * oneMinusT * fraction * 3;
            float c2 = oneMinusT * fraction * fraction * 3;
            float c3 = fraction * fraction * fraction;

            x = c0 * startValue.mX + c1 * endValue.mControl0X + c2 * endValue.mControl1X + c3 * endValue.mX;
            y = c0 * startValue.mY + c1 * endValue.mControl0Y + c2 * endValue.mControl1Y + c3 * endValue.mY;
        }
        // Operation 1: straight line
        else if (endValue.mOperation == 1)
        {
            x = startValue.mX + (endValue.mX - startValue.mX) * fraction;
            y = startValue.mY + (endValue.mY - startValue.mY) * fraction;
        }
        else
        {
            // Otherwise it's a move instruction
            x = endValue.mX;
            y = endValue.mY;
        }

        return PathPoint.moveTo(x, y);
    }
}
