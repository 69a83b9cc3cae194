package com.brilazo.puleva_libro2.Juego1;

import android.animation.TypeEvaluator;
import android.annotation.SuppressLint;

/**
* This evaluator can be used to perform type interpolation between <code>PathPoint</code> objects.
*/
@SuppressLint("NewApi")
public class PathEvaluator implements TypeEvaluator<PathPoint> {
          	
	@Override
	public PathPoint evaluate(float fraction, PathPoint startValue,
			PathPoint endValue) {
		float x, y;
        
        // The end point's mOperation decides how the segment from startValue is drawn: 2 is a
        // cubic Bezier using the end's control points, 1 is a straight line, and anything else
        // jumps straight to the end.
        if (endValue.mOperation == 2) {
            // Cubic Bezier curve through the two control points
        	float oneMinusT = 1 - fraction;
            // At fraction 0.5 this reduces to (start + 3·c0 + 3·c1 + end) / 8. For example, 0, 0,
            // 80, 80 gives 40.
            x =  oneMinusT * oneMinusT * oneMinusT * startValue.mX 
                    + 3 * oneMinusT * oneMinusT * fraction * endValue.mControl0X
                    + 3 * oneMinusT * fraction * fraction * endValue.mControl1X
                    + fraction * fraction * fraction * endValue.mX;
            y = oneMinusT * oneMinusT * oneMinusT * startValue.mY 
                    + 3 * oneMinusT * oneMinusT * fraction * endValue.mControl0Y
                    + 3 * oneMinusT * fraction * fraction * endValue.mControl1Y
                    + fraction * fraction * fraction *endValue.mY;
        } else if (endValue.mOperation == 1) {
            // Simple linear interpolation between two points 
            x = startValue.mX + (fraction * (endValue.mX - startValue.mX)); 
            y = startValue.mY + (fraction * (endValue.mY - startValue.mY)); 
        } else  {
            // Any other operation returns the absolute end point
            x = endValue.mX;
            y = endValue.mY;  
        }
        return PathPoint.moveTo(x, y);
	}




}
