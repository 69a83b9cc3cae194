/*
 * Plays a list of frames by switching the drawable's level, and times itself through scheduleSelf
 * with itself as the Runnable. start picks the first frame, or the last when reversed, tells the
 * listener and shows that frame. showFrame then either schedules run after that frame's duration
 * or, on the final frame, reports the end. run moves one step and shows the next frame.
 */
package com.brilazo.reverseanimation;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * Frame animation that plays forward or reversed. Each frame is a level of the list (level =
 * position). The {@link AnimationListener} hears the start, every frame shown and the end.
 */
public class ReversibleAnimationDrawable extends LevelListDrawable implements Runnable
{
    private final List<Integer> durations = new ArrayList<Integer>();
    private AnimationListener animationListener;
    private boolean reverse;
    private int position;

    /**
     * Adds a frame at the end, shown for duration ms.
     */
    public void addFrame(Drawable frame, int duration)
    {
        // The level equals the index, so the third frame added gets level 2 and is shown by
        // setLevel(2).
        addLevel(durations.size(), durations.size(), frame);
        durations.add(duration);
        // The first frame is selected at once, so the drawable shows something before start is
        // called.
        if (durations.size() == 1) {
            selectDrawable(0);
        }
    }

    public void setAnimationListener(AnimationListener animationListener)
    {
        this.animationListener = animationListener;
    }

    /**
     * Plays from the first frame to the last one, or from the last to the first when reverse.
     */
    public void start(boolean reverse)
    {
        // Cancels any pending step first, so restarting in the middle does not leave two schedules
        // moving the same position.
        unscheduleSelf(this);
        this.reverse = reverse;
        position = reverse ? durations.size() - 1 : 0;
        if (animationListener != null) {
            animationListener.onAnimationStart(this);
        }
        showFrame();
    }

    public void stop()
    {
        unscheduleSelf(this);
    }

    @Override
    public void run()
    {
        position += reverse ? -1 : 1;
        showFrame();
    }

    private void showFrame()
    {
        setLevel(position);
        boolean isAnimationEnd = reverse ? position == 0 : position == durations.size() - 1;
        if (animationListener != null) {
            animationListener.onNextFrame(this, position, getCurrent(), isAnimationEnd);
        }
        if (isAnimationEnd) {
            if (animationListener != null) {
                animationListener.onAnimationEnd(this);
            }
        } else {
            // Waits for the duration of the frame just shown. scheduleSelf goes through the
            // drawable's Callback, so with no Callback attached no later frame runs.
            scheduleSelf(this, SystemClock.uptimeMillis() + durations.get(position));
        }
    }
}
