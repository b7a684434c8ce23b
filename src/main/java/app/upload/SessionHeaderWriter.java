/*
 * Keeps the header values given at construction and, when a body is written, passes them with that
 * buffer to UploadSession.writeHeader, which serializes them.
 */
package app.upload;

import java.util.List;

class SessionHeaderWriter
  implements BodyWriter
{

  final String label;
  final List headers;
  final NullableLong checkpoint;
  final long uploadId;
  final Transfer settings;
  final UploadSession session;

  SessionHeaderWriter(
    UploadSession session,
    String label,List headers,
    NullableLong checkpoint,
    long uploadId,Transfer settings)
  {
    this.session = session;
    this.label = label;
    this.headers = headers;
    this.checkpoint = checkpoint;
    this.uploadId = uploadId;
    this.settings = settings;
  }

  @Override
  public void write(ByteBuffer body) 
  {
    // writeHeader also sets the session's mode from settings.getPhase, so writing a body changes
    // session state.
    session.writeHeader(
      body,label,headers,checkpoint,uploadId,settings);
  }

}
