/*
 * Turns a length in milliseconds into minutes and seconds, adding hours when there are 60 minutes
 * or more, with an optional tenths digit. Without tenths, a remainder above 100 ms rounds the
 * seconds up.
 */
package com.lorromex.common;

/**
 * Utility methods for handling time
 */
public class TimeFormat
{
  /**
   * Convert a duration in milliseconds to user-friendly format
   */
  public static String formatDuration(long durationMS,boolean includeMS)
  {
     int totalSeconds=(int)durationMS/1000;
     // 60050 ms keeps 60 seconds and gives "1:00", while 60150 ms gives "1:01".
     if (!includeMS&&(durationMS%1000)>100)
     {
         totalSeconds++;
     }
     int seconds=totalSeconds % 60;
     int minutes=totalSeconds / 60;
     int hours=0;
     // The tenths digit: 450 ms left over gives 4.
     int ms=(int)(durationMS%1000)/100;

     //try grouping on hours
     if (minutes>=60)
     {
         // 3723450 ms gives 3723 whole seconds, so minutes is 62, which splits into 1 hour and 2
         // minutes: "1:02:04" without tenths and "1:02:03.4" with them.
         hours=minutes/60;
         minutes=minutes%60;

         if (!includeMS)
         {
            return String.format("%d:%02d:%02d",hours,minutes,seconds);
         }
         else
         {
            return String.format("%d:%02d:%02d.%d",hours,minutes,seconds,ms);
         }
     }
     else
     {
         if (!includeMS)
         {
            return String.format("%d:%02d",minutes,seconds);
         }
         else
         {
            return String.format("%d:%02d.%d",minutes,seconds,ms);
         }
     }
  }

}
