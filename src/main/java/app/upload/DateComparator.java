package app.upload;

import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

/**
 * <p>
 * Compares two dates by day. Dates which are more than 24 hours apart are
 * ordered by time; closer dates compare as equal when they fall on the same
 * day of the year.
 * </p>
 */
public final class DateComparator implements Comparator {
    public int compareDates(Date d1,
                            Date d2) {
        long d1m;
        long d2m;
        long delta;

        d1m = d1.getTime();
        d2m = d2.getTime();

        delta = d1m - d2m;

        // More than a full day apart, the order is plain time order; the calendar check only
        // decides near pairs.
        if (Math.abs(delta) > (1000L * 60L * 60L * 24L))
            return NumberUtils.signum(delta);

        Calendar calendarOne;
        Calendar calendarTwo;

        // Day of year uses the default time zone, so the result depends on the JVM's setting.
        calendarOne = Calendar.getInstance();
        calendarOne.setTime(d1);
        int d1day = calendarOne.get(Calendar.DAY_OF_YEAR);

        calendarTwo = Calendar.getInstance();
        calendarTwo.setTime(d2);
        int d2day = calendarTwo.get(Calendar.DAY_OF_YEAR);

        // Within 24 hours an equal day of year means the same calendar day, so the dates compare
        // equal.
        if (d1day == d2day)
            return 0;

        // Near pairs on different days keep their time order.
        return NumberUtils.signum(delta);
    }

    @Override
    public int compare(Object t1,
                       Object t2) {
        return compareDates((Date) t1,
                (Date) t2);
    }
}
