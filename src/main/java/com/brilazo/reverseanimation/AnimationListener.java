package com.brilazo.reverseanimation;

import android.graphics.drawable.Drawable;

/**
 * Each callback receives the ReversibleAnimationDrawable instance, so one listener can serve
 * several drawables and tell them apart.
 */
public interface AnimationListener
{
    /**
     * Called when the animation has reached the end
     *
     * @param animation the {@link ReversibleAnimationDrawable} instance who just finished the animation
     */
    public void onAnimationEnd(ReversibleAnimationDrawable animation);

    /**
     * Called when the animation has begun
     *
     * @param animation the {@link ReversibleAnimationDrawable} instance which just begun its animation
     */
    public void onAnimationStart(ReversibleAnimationDrawable animation);

    /**
     * Called when the animation has jumped to another frame
     *
     * @param animation the {@link ReversibleAnimationDrawable} instance so performed the frame change
     * @param levelListPosition the item index in the list
     * @param currentDrawable the current {@link Drawable}
     * @param isAnimationEnd true if the animation is currently at the end, false otherwise
     */
    public void onNextFrame(ReversibleAnimationDrawable animation, int levelListPosition,
            Drawable currentDrawable, boolean isAnimationEnd);

    /**
     * <p>An `AnimationListener' implementation with empty methods.
     * Just extend this class and override the methods you want, and leave the rest. </p>
     */
    public static class AnimationListenerAdapter implements AnimationListener
    {
        /**
         * All three methods do nothing, so a subclass that leaves one out gets no callback for it.
         */
        @Override
        public void onAnimationEnd(ReversibleAnimationDrawable animation)
        {
        }

        @Override
        public void onAnimationStart(ReversibleAnimationDrawable animation)
        {
        }

        @Override
        public void onNextFrame(ReversibleAnimationDrawable animation,
                int levelListPosition, Drawable currentDrawable, boolean isAnimationEnd)
        {
        }
    }
}
