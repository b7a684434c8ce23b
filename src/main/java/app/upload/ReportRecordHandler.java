/*
 * Hands each header record read for the CSV report to UploadSession.readRecord, casting the share
 * to UploadSpec, so another Share type throws ClassCastException.
 */
package app.upload;

class ReportRecordHandler 
  implements ChunkHandler
{

  final UploadSession session;

  ReportRecordHandler(UploadSession session)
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
