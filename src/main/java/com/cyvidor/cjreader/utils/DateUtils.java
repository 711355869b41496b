package com.cyvidor.cjreader.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    /**
     * Date转换成String
     * @param data
     * @return
     */
    public static String dateToString(Date data){
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        String sDateTime = format.format(data);
        return sDateTime;
    }
    /**
     * Date转换成long
     * @param date
     * @return
     */
    public static long dateToLong(Date date){
        return date.getTime();
    }
    /**
     * Long转换成String
     * @param currentTime
     * @return
     * @throws ParseException
     */
    public static String longToString(long currentTime) throws ParseException {
        Date date = longToDate(currentTime);//long -->Date
        String strTime = dateToString(date);//Date -->String
        return strTime;
    }
    /**
     * String转换成Date
     * @param strTime
     * @return
     * @throws ParseException
     */
    public static Date stringToDate(String strTime) throws ParseException{
        SimpleDateFormat formatter=new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        Date date=formatter.parse(strTime);
        return date;
    }
    /**
     * Long转换成Date
     * @param currentTime
     * @return
     * @throws ParseException
     */
    public static Date longToDate(long currentTime) throws ParseException{
        Date dateOld = new Date(currentTime); //根据long类型的毫秒数生命一个date类型的时间
        String sDateTime = dateToString(dateOld); //把date类型的时间转换为string
        Date date = stringToDate(sDateTime); //把String类型转换为Date类型
        return date;
    }
    /**
     * @param strTime
     * @return long
     * @throws ParseException
     * String类型转换为long类型
     */
    public static long stringToLong(String strTime) throws ParseException{
        Date date = stringToDate(strTime); //String类型转换为Date类型
        if (date == null) {
            return 0;
        } else {
            long currentTime = dateToLong(date); //Date类型转换为long类型
            return currentTime;
        }
    }

}
