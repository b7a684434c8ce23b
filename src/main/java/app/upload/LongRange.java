/*
 * Holds a start and end pair of longs, where equal bounds mean a single id; setEnd can extend the
 * range after creation.
 */
package app.upload;

public class LongRange
{

  private long start;
  private long end;

  public LongRange(long start, long end)
  {
    this.start = start;
    this.end = end;
  }

  public boolean isRange()
  {
    if (start == end) 
      return false;
    else
      return true;
  }

  public long getStart()
  {
    return(start);
  }

  public long getEnd()
  {
    return(end);
  }

  public void setEnd(long end)
  {
    this.end = end;
  }

  @Override
  public String toString()
  {
    // Equal bounds print as "id: 7", others as "range: [3, 9]".
    if (start == end)
      return("id: "+start);
    else 
      return("range: ["+start+", "+end+"]");
  }

}
