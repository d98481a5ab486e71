package com.up.offers;

// One reminder row of table_alarm: the offer's package, how many reminders, how many were
// shown, the seconds between them, the seconds to wait before the first, and when the last was.
public class AlarmInfo {
    public String packName;
    public String showNum;
    public String alreadyShow;
    public String showTime;
    public String waitTime;
    public String nowDate;
}
