package app.upload;

import java.util.BitSet;

/**
 * One chunk of a ChunkedBitmap: grows as bits are set; bits past its end read as unset.
 */
public class ChunkBitmap
{

  private BitSet bits;

  public ChunkBitmap(int initialSize)
  {
    bits = new BitSet(initialSize);
  }

  public void set(int pos)
  {
    bits.set(pos);
  }

  public boolean isSet(int pos)
  {
    return(bits.get(pos));
  }

}
