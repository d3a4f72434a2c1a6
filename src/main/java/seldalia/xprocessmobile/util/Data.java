/*
 * Static helpers that convert between Calendar, Date, java.sql types and date strings, mostly in
 * the dd/MM/yyyy pattern. They also format the current time in one of six layouts chosen by an int
 * constant. Every call builds its own SimpleDateFormat, and parse failures are rewrapped as plain
 * Exception.
 */
package seldalia.xprocessmobile.util;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Data {
    /**
     * These select the layout for dataAtual; any other value falls back to the dd/MM/yyyy HH:mm:ss
     * layout.
     */
    public static final int DATAYMD = 0, DATAYMDHMS = 1, DATADMY = 2, DATADMYHMS = 3, DATADMYHMSS = 4, DATADMMY = 5;

    public static String calendarToString(Calendar c) {

        SimpleDateFormat s = null;
        s = new SimpleDateFormat("dd/MM/yyyy");

        return s.format(c.getTime());

    }

    public static String calendarToStringDataHora(Calendar c) {

        SimpleDateFormat s = null;
        s = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

        return s.format(c.getTime());

    }

    public static String dateToString(Date d) {
        String data = null;

        // A null Date yields null rather than an exception.
        if (d != null) {
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            data = calendarToString(c);
        }

        return data;
    }

    public static Date stringToDate(String s) throws Exception
    {
        return (stringToDate(s, "dd/MM/yyyy"));
    }

    public static Date stringToDate(String s, String f) throws Exception
    {
        SimpleDateFormat sdf = new SimpleDateFormat(f);
        Date d = null;
        try {
            // SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
            // failing. A ParseException is rewrapped with its toString() as the message.
            d = sdf.parse(s);
        } catch(ParseException e)
        {
            throw new Exception(e.toString());
        }
        return d;
    }

    public static Calendar stringToCalendar(String s) throws Exception {

        SimpleDateFormat s1 = new SimpleDateFormat("dd/MM/yyyy");
        Date d = null;
        try {
            d = s1.parse(s);
        } catch (ParseException p) {
            throw new Exception(p.toString());
        }
        Calendar c = Calendar.getInstance();
        c.setTime(d);

        return c;

    }

    public static Calendar stringToCalendarDataHora(String s) throws Exception {

        SimpleDateFormat s1 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Date d = null;
        try {
            d = s1.parse(s);
        } catch (ParseException p) {
            throw new Exception(p.toString());
        }
        Calendar c = Calendar.getInstance();
        c.setTime(d);

        return c;

    }

    public static String dataAtual(int tipo) {

        SimpleDateFormat s1 = null;

        switch (tipo) {
            case Data.DATAYMD:
                s1 = new SimpleDateFormat("yyyy-MM-dd");
                break;
            case Data.DATAYMDHMS:
                s1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                break;
            case Data.DATADMY:
                s1 = new SimpleDateFormat("dd/MM/yyyy");
                break;
            case Data.DATADMYHMS:
                s1 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                break;
            case Data.DATADMYHMSS:
                s1 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss:SSSS");
                break;
            case Data.DATADMMY:
                // This layout writes the month name in full, using the Util.locBrasil locale.
                s1 = new SimpleDateFormat("dd 'de' MMMM 'de' yyyy", Util.locBrasil);
                break;
            default:
                s1 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        }

        Date d = null;
        d = new Date();


        return s1.format(d);
    }

    public static String DMYToYMD(String s) {
        // The fields are taken by fixed position: day at 0-2, month at 3-5 and year at 6-10, so
        // DD/MM/YYYY becomes YYYY-MM-DD. Input shorter than 10 characters throws
        // StringIndexOutOfBoundsException.
        return (s.substring(6, 10) + "-" + s.substring(3, 5) + "-" + s.substring(0, 2));
    }

    public static String YMDToDMY(String s) {
        return (s.substring(8, 10) + "/" + s.substring(5, 7) + "/" + s.substring(0, 4));
    }

    public static String timestampToString(Timestamp ts) {
        String s = ts.toString();
        // Timestamp.toString() gives yyyy-mm-dd hh:mm:ss followed by a fraction. Characters 10-19
        // keep the leading space and the time and drop the fraction, so the result reads
        // DD/MM/YYYY hh:mm:ss.
        return (s.substring(8, 10) + "/" + s.substring(5, 7) + "/" + s.substring(0, 4) + s.substring(10, 19));
    }

    public static boolean difetencaSeg(Timestamp inicio, Timestamp fim, int segundoTeste)
    {
        // converte pra segundos
        long ini = inicio.getTime() / 1000;
        // Both sides are truncated to whole seconds before subtracting. For example, inicio 1999
        // ms and fim 4000 ms give 1 and 4, a difference of 3. That is not greater than a
        // segundoTeste of 3, so the method returns false.
        long end = fim.getTime() / 1000;

        return (end - ini) > segundoTeste;
    }

    public static java.sql.Date UtilToSQL(java.util.Date uDate) {
        // The sql Date keeps the same millisecond value, including the time of day.
        java.sql.Date sDate = new java.sql.Date(uDate.getTime());
        return sDate;
    }
}
