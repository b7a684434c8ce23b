package app.upload;

import java.io.IOException;
import java.util.function.LongFunction;

public class LongLookup
  implements LongFunction
{

  private SelectionFile source;

  // 'source' is the selection file
  public LongLookup(SelectionFile source)
  {
    this.source = source;
  }

  /**
   * Returns null both when there is no source and when the read throws IOException, so callers see
   * a missing entry in either case.
   */
  public Long lookup(long offset)
  {
    if (source == null) return null;
    try 
    {
      return(source.readEntry(offset));
    }
    catch (IOException e)
    {
      // on read error, assume no entry at the given offset
      return null;
    }
  }

  @Override
  public Object apply(long offset)
  {
    return(lookup(offset));
  }

}
