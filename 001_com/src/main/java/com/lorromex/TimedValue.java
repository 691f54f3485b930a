/*
 * Pairs a value with a timestamp; the with-methods return TimedValues carrying the replaced
 * fields.
 */
package com.lorromex;

public interface TimedValue {
   long getTimestamp();

   Object getValue();

   TimedValue withValueAndTime(Object value, long timestamp);

   TimedValue withTimestamp(long timestamp);
}
