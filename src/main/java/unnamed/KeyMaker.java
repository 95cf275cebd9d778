package unnamed;

import java.util.Calendar;
import java.util.Date;

public final class KeyMaker
{

    /**
     * Singleton that caches a formatted local time and rebuilds it at most once per second.
     */
    private KeyMaker()
    {
        date = new Date();
        calendar = Calendar.getInstance();
        lastTime = System.currentTimeMillis();
        text = formatNow();
    }

    static final KeyMaker getInstance()
    {
        if(instance == null)
            instance = new KeyMaker();
        return instance;
    }

    final int getSeconds()
    {
        // Reads the calendar as of the last refresh in getTimeString, not the current time.
        return calendar.get(Calendar.SECOND);
    }

    final String getTimeString()
    {
        long now;
        // Compares whole seconds, so a clock set back keeps the old text until it passes the
        // cached second.
        if((now = System.currentTimeMillis()) / 1000L > lastTime / 1000L)
        {
            lastTime = now;
            date.setTime(now);
            calendar.setTime(date);
            text = formatNow();
        }
        return text;
    }

    private final String formatNow()
    {
        StringBuffer buffer = new StringBuffer();
        // Calendar months count from 0, hence + 1. Month, day and time fields are zero-padded to
        // two digits; the year is not.
        long year = calendar.get(Calendar.YEAR);
        long month = calendar.get(Calendar.MONTH) + 1;
        long day = calendar.get(Calendar.DAY_OF_MONTH);
        long hour = calendar.get(Calendar.HOUR_OF_DAY);
        long minute = calendar.get(Calendar.MINUTE);
        long second = calendar.get(Calendar.SECOND);
        buffer.append((new StringBuffer()).append("").append(year).toString()).append("-");
        if(month < 10L)
            buffer.append("0").append(month).append("-");
        else
            buffer.append(month).append("-");
        if(day < 10L)
            buffer.append("0").append(day);
        else
            buffer.append(day);
        buffer.append(" ");
        if(hour < 10L)
            buffer.append("0").append(hour);
        else
            buffer.append(hour);
        buffer.append(":");
        if(minute < 10L)
            buffer.append("0").append(minute);
        else
            buffer.append(minute);
        buffer.append(":");
        if(second < 10L)
            buffer.append("0").append(second);
        else
            buffer.append(second);
        return buffer.toString();
    }

    private static KeyMaker instance;
    private Date date;
    private Calendar calendar;
    private long lastTime;
    private String text;
}
