package app.upload;

import java.util.ArrayList;
import java.util.List;

/**
  * A bitmap split into chunks of 8000000 bits each. Chunks are added as
  * needed when bits are set.
  */
public class ChunkedBitmap
{

  private int chunkSize;
  private List chunks;

  public ChunkedBitmap(int initialSize)
  {
    this.chunkSize = initialSize;

    // start with a single chunk
    chunks = new ArrayList(1);
    chunks.add(new ChunkBitmap(chunkSize));
  }

  /**
   * Chunk and bit come from a fixed 8000000, not from chunkSize; for example, pos 8000001 maps to
   * chunk 1, bit 1.
   */
  public void set(long pos)
  {
    // determine the chunk and position for the given offset
    int chunk = (int)(pos / 8000000L);
    int offset = (int)(pos % 8000000L);

    // set the bit in the appropriate chunk and position
    chunkAt(chunk,true).set(offset);
  }

  /**
   * Reading never adds chunks, so a position past the last chunk reads as unset.
   */
  public boolean isSet(long pos)
  {
    // determine the chunk and position for the given offset
    int chunk = (int)(pos / 8000000L);
    int offset = (int)(pos % 8000000L);
    ChunkBitmap chunkmap = chunkAt(chunk,false);
    if (chunkmap == null) return false;
    return(chunkmap.isSet(offset));
  }

  private ChunkBitmap chunkAt(int index,boolean create)
  {
    if (index < chunks.size())
      return((ChunkBitmap)chunks.get(index));
    else if (!create)
      return null;

    // append one or more chunks as needed to meet the requested index
    while (chunks.size() <= index)
      chunks.add(new ChunkBitmap(chunkSize));
    return((ChunkBitmap)chunks.get(index));
  }

}
