/*
 * Supplies the local time as "HH:MM" text with zero-padded hours and minutes. The text is rebuilt
 * from Calendar only when the clock passes into a new second. The year, month and day are read
 * once, at construction.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

public final class TimeClock {
    private String timeText;
    private Date date = new Date();
    private Calendar calendar = Calendar.getInstance();
    /**
     * Because this starts at construction time, a getTimeText call within the same second returns
     * the constructor's text.
     */
    private long lastUpdateMillis = System.currentTimeMillis();
    /**
     * day, month and year are set only in the constructor. month follows Calendar.MONTH, which is
     * zero-based, so January is 0.
     */
    public long day;
    public long month;
    public long year;

    public TimeClock() {
        this.year = this.calendar.get(Calendar.YEAR);
        this.month = this.calendar.get(Calendar.MONTH);
        this.day = this.calendar.get(Calendar.DATE);
        long hour = this.calendar.get(Calendar.HOUR_OF_DAY);
        long minute = this.calendar.get(Calendar.MINUTE);
        // Pads both fields to two digits: hour 9 and minute 5 give "09:05".
        if (hour < 10) {
            this.timeText = new StringBuffer().append("0").append(hour).toString();
        } else {
            this.timeText = new StringBuffer().append("").append(hour).toString();
        }
        this.timeText = new StringBuffer().append(this.timeText).append(":").toString();
        if (minute < 10) {
            this.timeText = new StringBuffer().append(this.timeText).append("0").append(minute).toString();
        } else {
            this.timeText = new StringBuffer().append(this.timeText).append("").append(minute).toString();
        }
    }

    public final String getTimeText() {
        long currentMillis = System.currentTimeMillis();
        // Refresh the "HH:MM" text at most once per second
        if (currentMillis / 1000 > this.lastUpdateMillis / 1000) {
            this.lastUpdateMillis = currentMillis;
            this.date.setTime(currentMillis);
            this.calendar.setTime(this.date);
            long hour = this.calendar.get(Calendar.HOUR_OF_DAY);
            long minute = this.calendar.get(Calendar.MINUTE);
            if (hour < 10) {
                this.timeText = new StringBuffer().append("0").append(hour).toString();
            } else {
                this.timeText = new StringBuffer().append("").append(hour).toString();
            }
            this.timeText = new StringBuffer().append(this.timeText).append(":").toString();
            if (minute < 10) {
                this.timeText = new StringBuffer().append(this.timeText).append("0").append(minute).toString();
            } else {
                this.timeText = new StringBuffer().append(this.timeText).append("").append(minute).toString();
            }
        }
        return this.timeText;
    }
}
