package app.upload;

/**
  * A log entry consists of the entry's offset in the file and its payload.
  */
public class LogEntry 
{

  /**
   * File offset of the record; UploadSession uses it as the active-entry key.
   */
  private long offset;
  private ByteBuffer payload;

  public LogEntry(long offset,ByteBuffer payload)
  {
    this.offset = offset;
    this.payload = payload;
  }

  public long getOffset()
  {
    return(offset);
  }

  public ByteBuffer getPayload()
  {
    return(payload);
  }

}
