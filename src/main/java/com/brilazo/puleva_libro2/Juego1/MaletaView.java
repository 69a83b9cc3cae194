/*
 * ImageView that moves itself along a path of points that starts at the origin and is extended
 * with cubic curves. startAllAnimations runs an ObjectAnimator over those points, PathEvaluator
 * interpolates between them, and each result is applied as translation through setMaletaLoc. At
 * the end, the view notifies the listener and hides itself. Callers add curve points and can set
 * the duration before starting.
 */
package com.brilazo.puleva_libro2.Juego1;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

public class MaletaView extends ImageView{
	
	AnimatorPath path = new AnimatorPath();
	
	
	/**
	 * These resource values are only stored and returned through the getters and setters; this
	 * class never reads them itself.
	 */
	int normal, glow_error, glow_ok, glow;
	int objectId = -1;

	/**
	 * -1 in both fields marks that no previous position has been recorded yet.
	 */
	float lastX = -1;
	float lastY = -1;
	
	int originalOrientation = 0;
	float lastAngle = 0;
	
	int duration = 5000;
	
	Context context;
	
	public MaletaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr); 
        this.context=context;
        init();
    }

    public MaletaView(Context context, AttributeSet attrs) {
        super(context, attrs); 
        this.context=context;
        init();
    }

    public MaletaView(Context context) {
        super(context);
        this.context=context;
        init();
    }
    
    public interface OnEndAnimationListener{
    	void onEndAnimation();
    }
    
    private OnEndAnimationListener mEndAnimationListener;
	
	public void setOnEndAnimationListener (    		
    		OnEndAnimationListener listener) {
    	mEndAnimationListener = listener;
    }
	
    private void init(){
    	// The origin is the first path point, so the animation starts from zero translation and
    	// curve coordinates act as translation offsets.
    	path.moveTo(0, 0);
    }
    
	public int getNormal() {
		return normal;
	}
	public void setNormal(int normal) {
		this.normal = normal;
	}

	public int getGlow_error() {
		return glow_error;
	}

	public void setGlow_error(int glow_error) {
		this.glow_error = glow_error;
	}

	public int getGlow_ok() {
		return glow_ok;
	}

	public void setGlow_ok(int glow_ok) {
		this.glow_ok = glow_ok;
	}

	public int getGlow() {
		return glow;
	}

	public void setGlow(int glow) {
		this.glow = glow;
	}
	
	/**
	 * Applies the value immediately as the view's rotation in degrees.
	 */
	public void setInitialOrientation(int originalOrientation){
		this.originalOrientation = originalOrientation;
		setRotation(this.originalOrientation);
		
		
	}


	
	public void addPathPointCurve(int x1, int y1, int x2, int y2, int x3, int y3){

		path.curveTo(x1, y1, x2, y2, x3, y3);
		
	}
	
	public void setDuration(int duration){
		this.duration = duration;
	}
	
	
	public void startAllAnimations(){
		
		// The property name "MaletaLoc" makes the animator call setMaletaLoc with each
		// interpolated PathPoint.
		ObjectAnimator animation = ObjectAnimator.ofObject(this, "MaletaLoc",
				new PathEvaluator(), path.getPoints().toArray());
		animation.addListener(new Animator.AnimatorListener(){

			@Override
			public void onAnimationCancel(Animator animator) {
				
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				if (mEndAnimationListener!=null)
					mEndAnimationListener.onEndAnimation();
				// The view is hidden after the listener has run.
				setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
				
			}

			@Override
			public void onAnimationStart(Animator animator) {
				
			}
			
		});
		animation.setDuration(duration);
		// The linear interpolator passes elapsed time directly through as the fraction given to
		// PathEvaluator.
		animation.setInterpolator(new LinearInterpolator());
		animation.start();

	}
	
	public void setMaletaLoc(PathPoint newLoc){
		
		setTranslationX(newLoc.mX);
		setTranslationY(newLoc.mY);
		
		// The first call only records the position.
		if(lastX == -1 && lastY == -1){
			lastX = newLoc.mX;
			lastY = newLoc.mY;
		}else{
			// The stored position is updated only when both coordinates change, so a purely
			// horizontal or vertical step keeps the old values.
			if(lastX!=newLoc.mX && lastY!=newLoc.mY){
				getOrientation(newLoc.mX,newLoc.mY);
				lastX = newLoc.mX;
				lastY = newLoc.mY;
			}
		}
	}
	
	/**
	 * Returns the heading in degrees with screen y flipped: dx = 10 and dy = -10 give atan2(-10,
	 * 10) = -45, which is negated to 45.
	 */
	private double getOrientation(float x, float y){		
        double dy = (y-lastY);
        double dx = (x-lastX);       
        return Math.toDegrees(-Math.atan2(dy, dx));
	}

	public int getObjectId() {
		return objectId;
	}

	public void setObjectId(int objectId) {
		this.objectId = objectId;
	}
}
