package app.upload;

/**
  * Classes implementing this interface handle a record read from a
  * transfer file.
  */
public interface ChunkHandler
  {

  /**
    * Reads the data of the given record.
    *
    * @return
    * True if reading can go on, false otherwise.
    */
  public boolean handle(Share share,ByteBuffer chunk);

  }
