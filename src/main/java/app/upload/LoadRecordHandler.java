/*
 * Lets a chunk reader feed header records into the session; handle casts the share to UploadSpec
 * and returns UploadSession.readRecord's answer on whether reading goes on.
 */
package app.upload;

class LoadRecordHandler 
  implements ChunkHandler
{

  final UploadSession session;

  LoadRecordHandler(UploadSession session)
  {
    this.session = session;
  }

  public boolean readRecord(
    UploadSpec spec,ByteBuffer record) 
  {
    return(session.readRecord(record));
  }

  @Override
  public boolean handle(
    Share share,ByteBuffer chunk) 
  {
    return(readRecord((UploadSpec)share,chunk));
  }


}
