package net.zalvotix.androidresub.ui.animation;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Collects the points of a path, in order, for an ObjectAnimator that runs them through
 * PathEvaluator.
 */
public class AnimatorPath {
    private final ArrayList<PathPoint> mPoints = new ArrayList<>();

    public void moveTo(float x, float y) {
        mPoints.add(PathPoint.moveTo(x, y));
    }

    /**
     * Cubic Bezier curve from the last point to (x, y) through the control points (c0X, c0Y) and
     * (c1X, c1Y).
     */
    public void curveTo(float c0X, float c0Y, float c1X, float c1Y, float x, float y) {
        mPoints.add(PathPoint.curveTo(c0X, c0Y, c1X, c1Y, x, y));
    }

    public Collection<PathPoint> getPoints() {
        return mPoints;
    }
}
