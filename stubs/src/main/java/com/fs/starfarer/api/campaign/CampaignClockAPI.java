/* Stand-in for the game's campaign clock. Convention: SECONDS_PER_DAY frame seconds make one day; months have
 * DAYS_PER_MONTH days, cycles 12 months; the game starts on day 1, month 1 of START_CYCLE. Timestamps count
 * TIMESTAMP_PER_DAY units per day. */
package com.fs.starfarer.api.campaign;

public class CampaignClockAPI {
    public static final float SECONDS_PER_DAY = 10f;
    public static final int DAYS_PER_MONTH = 30;
    public static final int START_CYCLE = 206;
    public static final long TIMESTAMP_PER_DAY = 86_400_000L;

    private double elapsedDays;

    public void advance(float seconds) { elapsedDays += convertToDays(seconds); }

    public float convertToDays(float seconds) { return seconds / SECONDS_PER_DAY; }
    public float convertToSeconds(float days) { return days * SECONDS_PER_DAY; }

    public double getElapsedDays() { return elapsedDays; }
    public long getTimestamp() { return (long) (elapsedDays * TIMESTAMP_PER_DAY); }
    public float getElapsedDaysSince(long timestamp) { return (getTimestamp() - timestamp) / (float) TIMESTAMP_PER_DAY; }

    public int getDay() { return 1 + (int) Math.floor(elapsedDays) % DAYS_PER_MONTH; }
    public int getMonth() { return 1 + (int) (Math.floor(elapsedDays) / DAYS_PER_MONTH) % 12; }
    public int getCycle() { return START_CYCLE + (int) (Math.floor(elapsedDays) / (DAYS_PER_MONTH * 12)); }
    public String getDateString() { return "c." + getCycle() + " " + getMonth() + "月" + getDay() + "日"; }
}
