package app.upload;

/**
  * Classes implementing this interface are able to write data to a record body.
  */
public interface BodyWriter
  {

  /**
    * Write data to the provided body
    *
    * @param body
    * The record body data are written to
    */
  public void write(ByteBuffer body);

  }
