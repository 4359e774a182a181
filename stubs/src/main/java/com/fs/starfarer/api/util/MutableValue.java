/* Stand-in for the game's MutableValue: a plain float amount (used for credits). */
package com.fs.starfarer.api.util;

public class MutableValue {
    private float value;

    public MutableValue() {}
    public MutableValue(float value) { this.value = value; }

    public float get() { return value; }
    public void set(float value) { this.value = value; }
    public void add(float amount) { value += amount; }
    public void subtract(float amount) { value -= amount; }
}
