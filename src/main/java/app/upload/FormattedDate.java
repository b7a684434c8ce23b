/*
 * Date subclass whose string form is produced by DateType, either as a full date-time or as a day
 * only, in a chosen time zone.
 */
package app.upload;

import java.util.Date;
import java.util.TimeZone;

public class FormattedDate extends Date
  {
    @Override
    public String toString()
      {
        // Without its own zone it formats in TimeZoneContext's current zone.
        return format(this.timeZone != null ? this.timeZone : TimeZoneContext.getZone(),localized);
      }

    public String format(TimeZone zone, boolean localized)
      {
        if (this.formatted)
          {
            if (this.extended)
                return DateType.formatDateTime(this,zone,true);
            else
                return DateType.formatDateTime(this,zone,false);
          }
        else
            return DateType.formatDay(this,zone);
      }
    
    private boolean formatted;
    private boolean extended;
    private boolean localized;
        
    private TimeZone timeZone;
  }
