/*
 * Holds a duration split into days, hours, minutes, seconds and milliseconds; fromMillis builds
 * one from a millisecond count, and format prints it as optional days followed by HH:MM:SS and
 * optional .mmm.
 */
package app.upload;

import java.text.NumberFormat;

public class TimeSpan {
    private int days;
    private int hours;
    private int minutes;
    private int seconds;
    private int millis;

    public TimeSpan(int days,
                    int hours,
                    int minutes,
                    int seconds,
                    int millis) {
        this.days = days;
        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;
        this.millis = millis;
    }

    public int getDays() {
        return days;
    }

    public int getHours() {
        return hours;
    }

    public int getMinutes() {
        return minutes;
    }

    public int getSeconds() {
        return seconds;
    }

    public int getMillis() {
        return millis;
    }

    @Override
    public String toString() {
        return format(true);
    }

    public String format(boolean includeMillis) {
        String str;

        str = "";

        // Days appear only when positive, followed by a space before the clock part.
        if (getDays() > 0)
            str += getDays() + " ";

        NumberFormat numberFormat;

        // Hours, minutes and seconds are padded to two digits, so 3,723,004 ms prints as
        // "01:02:03.004".
        numberFormat = NumberFormat.getIntegerInstance();

        numberFormat.setMinimumIntegerDigits(2);

        str += numberFormat.format(getHours());
        str += ":";
        str += numberFormat.format(getMinutes());
        str += ":";
        str += numberFormat.format(getSeconds());

        if (includeMillis) {
            str += ".";

            // The same formatter is reused, so the minimum rises to three digits only after the
            // two-digit fields are done.
            numberFormat.setMinimumIntegerDigits(3);

            str += numberFormat.format(getMillis());
        }

        return str;
    }

    public static TimeSpan fromMillis(long ms) {
        int dayTime;
        int hourTime;
        int minuteTime;
        int timeSeconds;
        int timeMillis;

        // Each step removes the whole units just taken, so the next division sees only the
        // remainder; 90,061,001 ms gives 1 day, 1 hour, 1 minute, 1 second and 1 ms, and negative
        // input gives negative fields because division truncates toward zero.
        dayTime = (int) (ms / 86400000);

        ms -= (dayTime * 86400000L);

        hourTime = (int) (ms / (60L * 60L * 1000L));

        // Hours are below 24 after days are removed, so this int product stays in range.
        ms -= (hourTime * 60 * 60 * 1000);

        minuteTime = (int) (ms / (60L * 1000L));

        ms -= (minuteTime * 60 * 1000);

        timeSeconds = (int) (ms / (1000L));

        ms -= (timeSeconds * 1000);

        timeMillis = (int) ms;

        return new TimeSpan(dayTime,
                hourTime,
                minuteTime,
                timeSeconds,
                timeMillis);
    }


}
