/* Stand-in for the game's MutableStat: a base value with flat, percent and multiplier modifiers by source id. */
package com.fs.starfarer.api.combat;

import java.util.LinkedHashMap;
import java.util.Map;

public class MutableStat {

    /** One modifier: source id, value and a description. */
    public static class StatMod {
        public final String source;
        public final float value;
        public final String desc;
        public StatMod(String source, float value, String desc) { this.source = source; this.value = value; this.desc = desc; }
        public String getSource() { return source; }
        public float getValue() { return value; }
        public String getDesc() { return desc; }
    }

    protected float base;
    protected final Map<String, StatMod> flatMods = new LinkedHashMap<>();
    protected final Map<String, StatMod> percentMods = new LinkedHashMap<>();
    protected final Map<String, StatMod> multMods = new LinkedHashMap<>();

    public MutableStat() {}
    public MutableStat(float base) { this.base = base; }

    public float getBaseValue() { return base; }
    public void setBaseValue(float base) { this.base = base; }

    public void modifyFlat(String source, float value) { modifyFlat(source, value, null); }
    public void modifyFlat(String source, float value, String desc) { flatMods.put(source, new StatMod(source, value, desc)); }
    public void modifyPercent(String source, float value) { modifyPercent(source, value, null); }
    public void modifyPercent(String source, float value, String desc) { percentMods.put(source, new StatMod(source, value, desc)); }
    public void modifyMult(String source, float value) { modifyMult(source, value, null); }
    public void modifyMult(String source, float value, String desc) { multMods.put(source, new StatMod(source, value, desc)); }

    public void unmodify(String source) { flatMods.remove(source); percentMods.remove(source); multMods.remove(source); }
    public void unmodifyFlat(String source) { flatMods.remove(source); }
    public void unmodifyPercent(String source) { percentMods.remove(source); }
    public void unmodifyMult(String source) { multMods.remove(source); }

    public Map<String, StatMod> getFlatMods() { return flatMods; }
    public Map<String, StatMod> getPercentMods() { return percentMods; }
    public Map<String, StatMod> getMultMods() { return multMods; }

    public float getFlatMod() { float s = 0f; for (StatMod m : flatMods.values()) s += m.value; return s; }
    public float getPercentMod() { float s = 0f; for (StatMod m : percentMods.values()) s += m.value; return s; }
    public float getMult() { float s = 1f; for (StatMod m : multMods.values()) s *= m.value; return s; }

    /** (base + base * percent / 100 + flat) * mult, for any base. */
    public float computeEffective(float baseValue) {
        return (baseValue + baseValue * getPercentMod() / 100f + getFlatMod()) * getMult();
    }

    public float getModifiedValue() { return computeEffective(base); }
    public int getModifiedInt() { return Math.round(getModifiedValue()); }

    @Override public String toString() { return String.valueOf(getModifiedValue()); }
}
