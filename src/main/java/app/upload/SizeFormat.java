/*
 * Turns byte counts and transfer rates into short text using decimal units, where each step is a
 * factor of 1000 from KB up to EB. Byte counts are scaled and rounded by scaleBytes, labelled by
 * unitFor and printed with one of two DecimalFormat patterns. Rates divide amount by duration and
 * use the double versions scaleValue and unitForValue. Both format instances are static and shared
 * by all callers.
 */
package app.upload;

import java.text.DecimalFormat;

public class SizeFormat {
   /**
    * preciseFormat prints up to eight decimals and drops trailing zeros; shortFormat always prints
    * two decimals.
    */
   private static final DecimalFormat preciseFormat = new DecimalFormat("###.########");
   private static final DecimalFormat shortFormat = new DecimalFormat("###.00");

   public static String formatBytes(long bytes) {
      return formatBytesFixed(bytes, false);
   }

   public static String formatBytesFixed(long bytes, boolean fixed) {
      // Negative counts print "-" and Long.MAX_VALUE prints "infinity bytes"; neither is scaled.
      if (bytes < 0L) {
         return "-";
      } else if (bytes == 9223372036854775807L) {
         return "infinity bytes";
      } else {
         double scaled = scaleBytes(bytes);
         String unit = unitFor(bytes);
         // Fixed output with zero bytes still uses the precise pattern, so 0 prints "0 bytes". For
         // 1500000 bytes, fixed gives "1.50 MB" and precise gives "1.5 MB".
         if (fixed && bytes > 0L) {
            return shortFormat.format(scaled) + " " + unit;
         } else {
            return preciseFormat.format(scaled) + " " + unit;
         }
      }
   }

   /**
    * Divides by the largest unit not above the count and rounds to 2 decimals, or to 3 for GB and
    * TB, 4 for PB and 5 for EB. Counts below 1000 come back unscaled. For example, 2345678901
    * becomes 2.345678901, times 1000 is 2345.68, rounds to 2346, and divides back to 2.346.
    */
   public static double scaleBytes(long bytes) {
      double scaled = (double)bytes;
      double factor = 100.0D;
      if (bytes >= 1000000000000000000L) {
         scaled /= 1.0E18D;
         factor = 100000.0D;
      } else if (bytes >= 1000000000000000L) {
         scaled /= 1.0E15D;
         factor = 10000.0D;
      } else if (bytes >= 1000000000000L) {
         scaled /= 1.0E12D;
         factor = 1000.0D;
      } else if (bytes >= 1000000000L) {
         scaled /= 1.0E9D;
         factor = 1000.0D;
      } else if (bytes >= 1000000L) {
         scaled /= 1000000.0D;
      } else {
         if (bytes < 1000L) {
            return (double)bytes;
         }

         scaled /= 1000.0D;
      }

      scaled *= factor;
      scaled = (double)Math.round(scaled);
      scaled /= factor;
      return scaled;
   }

   /**
    * Same thresholds and rounding for doubles. NaN fails every comparison and is returned
    * unchanged.
    */
   public static double scaleValue(double value) {
      double scaled = value;
      double factor = 100.0D;
      if (value >= 1.0E18D) {
         scaled /= 1.0E18D;
         factor = 100000.0D;
      } else if (value >= 1.0E15D) {
         scaled /= 1.0E15D;
         factor = 10000.0D;
      } else if (value >= 1.0E12D) {
         scaled /= 1.0E12D;
         factor = 1000.0D;
      } else if (value >= 1.0E9D) {
         scaled /= 1.0E9D;
         factor = 1000.0D;
      } else if (value >= 1000000.0D) {
         scaled /= 1000000.0D;
      } else {
         if (!(value >= 1000.0D)) {
            return value;
         }

         scaled /= 1000.0D;
      }

      scaled *= factor;
      scaled = (double)Math.round(scaled);
      scaled /= factor;
      return scaled;
   }

   public static String unitFor(long bytes) {
      if (bytes >= 1000000000000000000L) {
         return "EB";
      } else if (bytes >= 1000000000000000L) {
         return "PB";
      } else if (bytes >= 1000000000000L) {
         return "TB";
      } else if (bytes >= 1000000000L) {
         return "GB";
      } else if (bytes >= 1000000L) {
         return "MB";
      } else if (bytes >= 1000L) {
         return "KB";
      } else {
         // Exactly 1 is "byte", while 0 and 2 to 999 are "bytes".
         return bytes == 1L ? "byte" : "bytes";
      }
   }

   public static String unitForValue(double value) {
      if (value >= 1.0E18D) {
         return "EB";
      } else if (value >= 1.0E15D) {
         return "PB";
      } else if (value >= 1.0E12D) {
         return "TB";
      } else if (value >= 1.0E9D) {
         return "GB";
      } else if (value >= 1000000.0D) {
         return "MB";
      } else if (value >= 1000.0D) {
         return "KB";
      } else {
         return value == 1.0D ? "byte" : "bytes";
      }
   }

   /**
    * Duration is divided straight into bytes and labelled per second. For example, 5000000 bytes
    * over 2.0 gives 2500000, scaled to 2.5, which prints "2.50 MB/s".
    */
   public static String formatRate(long bytes, double duration) {
      // The zero-byte check comes first, so 0 bytes over a zero duration prints "0.0 bytes/s".
      if (bytes == 0L) {
         return "0.0 bytes/s";
      } else if (duration == 0.0D) {
         return "infinite bytes/s";
      } else {
         double rate = scaleRate((double)bytes, duration);
         String unit = rateUnit((double)bytes, duration);
         return shortFormat.format(rate) + " " + unit;
      }
   }

   public static double scaleRate(double amount, double duration) {
      if (amount == 0.0D) {
         return 0.0D;
      } else {
         // A zero duration is treated as Double.MAX_VALUE, which lands in the EB range; rateUnit
         // matches this with "EB/s".
         return duration == 0.0D ? scaleValue(Double.MAX_VALUE) : scaleValue(amount / duration);
      }
   }

   public static String rateUnit(double amount, double duration) {
      if (amount == 0.0D) {
         return "bytes/s";
      } else {
         return duration == 0.0D ? unitForValue(Double.MAX_VALUE) + "/s" : unitForValue(amount / duration) + "/s";
      }
   }
}
