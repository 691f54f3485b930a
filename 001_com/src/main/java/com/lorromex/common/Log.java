package com.lorromex.common;

/**
 * The log under the name and the short method names this part calls; hands on to Logger.
 */
public final class Log {
   private Log() {
   }

   public static void debug(Object message) {
      Logger.debug(message);
   }

   public static void d(String message) {
      Logger.debug(message);
   }

   public static void b(Object message) {
      Logger.debug(message);
   }

   public static void info(Object message) {
      Logger.info(message);
   }

   public static void print(Object message) {
      Logger.info(message);
   }

   public static void warn(Object message) {
      Logger.warn(message);
   }

   public static void w(String message) {
      Logger.warn(message);
   }

   public static void error(Object message) {
      Logger.error(message);
   }

   public static void error(String message, Throwable t) {
      Logger.error(message, t);
   }

   public static void e(Throwable t) {
      Logger.exception(t);
   }

   public static void a(Throwable t) {
      Logger.exception(t);
   }

   public static void a(String message, Throwable t) {
      Logger.error(message, t);
   }

   public static void exception(Throwable t) {
      Logger.exception(t);
   }

   public static void logException(Throwable t) {
      Logger.exception(t);
   }

   public static void logException(String message, Throwable t) {
      Logger.error(message, t);
   }

   public static void logError(String message) {
      Logger.logError(message);
   }

   public static void logError(String message, Throwable t) {
      Logger.error(message, t);
   }
}
