/* Stand-in for the game's IntervalUtil: a timer that fires after a random interval in [min, max]. */
package com.fs.starfarer.api.util;

public class IntervalUtil {
    private float min, max, interval, elapsed;
    private boolean elapsedFlag;

    public IntervalUtil(float min, float max) { setInterval(min, max); }

    public void setInterval(float min, float max) {
        this.min = min; this.max = max;
        interval = min + (float) Math.random() * (max - min);
        elapsed = 0f;
    }

    /** Adds the amount; intervalElapsed() is true only right after the frame that completed an interval. */
    public void advance(float amount) {
        elapsedFlag = false;
        elapsed += amount;
        if (elapsed >= interval) {
            elapsedFlag = true;
            elapsed -= interval;
            interval = min + (float) Math.random() * (max - min);
        }
    }

    public boolean intervalElapsed() { return elapsedFlag; }
    public float getElapsed() { return elapsed; }
    public float getIntervalDuration() { return interval; }
    public void forceIntervalElapsed() { elapsed = interval; }
}
