package app.upload;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
  * The upload file of a share. It holds a header record followed by
  * directory (3), file (4) and symlink (5) entry records.
  */
public class UploadSession 
  extends TransferHistory
{

  // The following values track the local transfer status
  private long uploadId;
  private Transfer settings;
  private NullableLong checkpoint;
  private List headers;
  private List names;
  private String label;
  /**
   * Stays -1 until a finished entry is seen. Replay raises it to the largest entry id; the finish
   * and fail methods raise it to the largest record offset.
   */
  private long lastActivity = -1L;
  /**
   * Grows only in applyDetailedEntry during replay; the finish and fail methods leave it
   * unchanged.
   */
  private long totalCount;
  private long completedCount;
  private long fileCount;
  private long directoryCount;
  private long skippedCount;
  private long symlinkCount;
  private long fileBytes;
  private long directoryBytes;
  private long skippedBytes;
  private long symlinkBytes;
  /**
   * Built only by replay, so a session from create keeps it null.
   */
  private ChunkedBitmap progressMap;
  private int mode;

  // maintain active entries keyed by record offset
  private Map activeUploads = new HashMap();

  private UploadSession(File file) {
    super(file);
  }

  @Override
  protected byte getType() {
    return(2);
  }

  @Override
  public boolean isTerminal() {
    return false;
  }

  public static boolean isUploadFile(String name)
  {
    // Case-sensitive suffix test.
    return name.endsWith(".upload");
  }

  public List getHeaders()
  {
    return(headers);
  }

  public long getUploadId()
  {
    return(uploadId);
  }

  public String getLabel2()
  {
    return(label);
  }

  public Transfer getSettings()
  {
    return(settings);
  }

  public List getNames()
  {
    return(names);
  }

  // The names the upload job, the uploader and the views use for the values above.

  public UploadSpec getUploadSpec() { return (UploadSpec)getTransfer(); }
  public UploadSpec getSpec() { return getUploadSpec(); }
  /** The watch flag. */
  public boolean isWatching() { return isCancelled(); }
  public void setWatching(boolean watching) { setCancelled(watching); }
  /** The follow-symlinks flag. */
  public boolean isResumable() { return isVerified(); }
  /** Completed directories and files. */
  public long getCompletedCount() { return getLength(); }
  /** The number of entries of the scan. */
  public long getTotalBytes() { return getTotalSize(); }
  public long getExpectedCount() { return getTotalSize(); }
  public long getFileCount() { return getTotalSize(); }
  public long getLastActivityTime() { return getTotalSize(); }
  /** The bytes of the scan. */
  public long getTotalChunks() { return getBytesTransferred(); }
  public long getExpectedBytes() { return getBytesTransferred(); }

  public void markComplete() throws IOException
  {
    finish();
  }

  @Override
  public synchronized long getCompletedDirectoryCount()
  {
    // Returns completedCount: finished directory entries, counted on replay and by
    // writeCompletion.
    return(completedCount);
  }

  @Override
  public synchronized long getCompletedFileCount()
  {
    // Returns fileCount, a count of completed file records.
    return(fileCount);
  }

  @Override
  public synchronized long getAcknowledgedBytes()
  {
    // Returns fileBytes, the summed sizes of completed file records.
    return(fileBytes);
  }

  public synchronized long getDirectoryCount()
  {
    return(directoryCount);
  }

  @Override
  public synchronized long getBlockCount()
  {
    // Returns skippedCount, the number of failed entries.
    return(skippedCount);
  }

  public synchronized long getSkippedBytes()
  {
    return(skippedBytes);
  }

  public synchronized long getSymlinkCount()
  {
    return(symlinkCount);
  }

  public synchronized long getSymlinkBytes()
  {
    return(symlinkBytes);
  }

  public synchronized int getMode()
  {
    return(mode);
  }

  @Override
  public synchronized long getChunkCount()
  {
    return(totalCount);
  }

  @Override
  public synchronized boolean isFinished()
  {
    // Any entry still active keeps the session unfinished, whatever the parent reports.
    if (CollectionUtils.isMapNotEmpty(activeUploads)) return false;
    return(super.isFinished());
  }

  public synchronized NullableLong getCheckpoint()
  {
    return(checkpoint);
  }

  /**
    * Sets the checkpoint value, creating its holder if needed.
    */
  public synchronized void setCheckpoint(Long value)
  {
    // A null value still creates the holder, so getCheckpoint then returns a holder without a
    // value.
    if (checkpoint == null) checkpoint = new NullableLong();
    checkpoint.setValue(value);
  }

  public synchronized boolean hasActiveUploads()
  {
    if (activeUploads.isEmpty()) return false;
    return true;
  }

  public synchronized LinkedList getActiveUploads()
  {
    // Returns null rather than an empty list when nothing is active; otherwise it returns a copy
    // of the current values.
    if (activeUploads.isEmpty()) return null;
    return(new LinkedList(activeUploads.values()));
  }

  public synchronized SegmentInfo findActiveUpload(long pos)
  {
    if (activeUploads.isEmpty()) return null;
    // Linear scan that matches on the frame's getSize(), not on the map key, and returns the first
    // hit in HashMap order.
    Iterator i = activeUploads.entrySet().iterator();
    while (i.hasNext())
    {
      Map.Entry entry = (Map.Entry)i.next();
      SegmentInfo frame = (SegmentInfo)entry.getValue();
      if (frame.getSize() == pos) return frame;
    }
    return null;
  }
    
  public synchronized long getLastActivity()
  {
    return(lastActivity);
  }

  public List getProgressEntries()
  {
    // progressMap is null until replay has run, as on a session from create.
    return(super.getGapRanges(progressMap));
  }

  public static UploadSession open(File location) 
    throws IOException
  {
    // A false replay, from a file that cannot be opened or a rejected header, yields null instead
    // of a session.
    UploadSession session = new UploadSession(location);

    // stop here if the file did not contain a header
    if (!session.replay(false)) return null;

    // return the loaded session
    return(session);
  }

  public List loadEntries() 
    throws IOException
  {
    // Replay adds to the current counters and active map rather than replacing them; only
    // progressMap starts afresh. With true, failed entries stay unmarked and so show up among the
    // ranges passed to getGapRanges.
    if (!replay(true)) return null;
    return(super.getGapRanges(progressMap));
  }

  public static UploadSession create(
    File file,SharingToken linker,
    UploadSpec task,String password,String label,
    List headers,NullableLong checkpoint,
    long uploadId,Transfer settings,
    long totalSize,long bytesTransferred,
    boolean overwrite,boolean rebuild) 
  throws IOException
  {

    // create and open the selection file
    UploadSession session = new UploadSession(file);
    session.init(linker,task,password,label,headers,checkpoint,uploadId,settings,totalSize,bytesTransferred,overwrite,rebuild);
    return(session);
  }

  private void init(SharingToken linker,UploadSpec task,
                    String password,String label,List headers,NullableLong checkpoint,
                    long uploadId,Transfer settings,
                    long totalSize,long bytesTransferred,
                    boolean overwrite,boolean rebuild)
    throws IOException
  {
    // initialize the download/upload request parameters
    this.uploadId = uploadId;
    this.settings = settings;
    this.headers = headers;
    // Here names comes from settings; on replay it is read from the header instead.
    this.names = settings.getErrors();
    this.checkpoint = checkpoint;
    // create the upload/download file and header
    this.password = password;
    // The same constant is passed to openReadWrite and openRead when the file is read back.
    writeHeader(
      11828014874786L,
      1,
        linker,task,password,totalSize,bytesTransferred,overwrite,rebuild,
        new SessionHeaderWriter(this,label,headers,
          checkpoint,uploadId,settings)
    );
  }

  @Override
  public void delete() throws IOException
  {
    super.delete();
    // Settings are cancelled only after the file is deleted; commit deletes without cancelling.
    settings.cancel();
  }

  public void commit()
    throws IOException
  {
    super.delete();
  }

  /**
   * Field order must match readRecord exactly: checkpoint block, start and end byte, phase,
   * uploadId, label, headers, errors, trailing flag.
   */
  void writeHeader(
    ByteBuffer buffer,String label,
    List headers,NullableLong checkpoint,
    long uploadId,Transfer settings)
  {

    // write the optional checkpoint block

    if (checkpoint != null)
    {
      buffer.writeBoolean(true);
      if (checkpoint.hasValue())
      {
        // Key/value pairs end with Integer.MAX_VALUE. A holder without a value writes only the
        // terminator, so readRecord never calls setCheckpoint and the reloaded checkpoint is null.
        buffer.writeInt(1);
        buffer.writeLong(checkpoint.getValue());
      }
      buffer.writeInt(Integer.MAX_VALUE);
    }
    else
    {
      buffer.writeBoolean(false);
    }

    // write the download/upload specific information

    buffer.writeLong(settings.getStartByte());
    buffer.writeLong(settings.getEndByte());
    buffer.writeInt(settings.getPhase());
    // Side effect: the in-memory mode follows the phase just written.
    this.mode = settings.getPhase();
    buffer.writeLong(uploadId);
    buffer.writeString(label);
    // Null and empty header lists both write a count of 0.
    if (ListUtils.isEmptyList(headers))
    {
      buffer.writeInt(0);
    }
    else
    {
      buffer.writeInt(headers.size());
      Iterator i = headers.iterator();
      while (i.hasNext())
      {
        NamedEntry header = (NamedEntry)i.next();
        buffer.writeString(header.getName());
        buffer.writeString(header.getValue());
      }
    }

    // write the transfers attributes
    List names = settings.getErrors();
    int errorCount = ListUtils.sizeOf(names);
    buffer.writeInt(errorCount);
    if (errorCount > 0)
    {
      Iterator i = names.iterator();
      while (i.hasNext()) buffer.writeString((String)i.next());
    }
    // readRecord reads this flag and ignores it.
    buffer.writeBoolean(false);
  }

  /**
    * The replay method will read the upload file contents to load the file's
    * settings, its active entries and the progress counters.
    */
  private boolean replay(boolean countRecords) throws IOException
  {

    // exit immediately if the file could not be opened
    if (openReadWrite(11828014874786L,!countRecords) == -1) return false;

    // read the records from the selection file
    progressMap = new ChunkedBitmap(10000);
    // Any failure closes the file and rethrows unchanged; returning true leaves the file open,
    // returning false closes it too.
    try
    {
      LogEntry logEntry = null;
      while ((logEntry = readTrailer()) != null)
      {
        ByteBuffer record = logEntry.getPayload();
        // Each payload starts with a type byte: 1 header, 2 restoreFinished, 3 directory, 4 file,
        // 5 symlink; other types are passed over.
        switch(record.readByte())
        {
          // header record
          case 1:
          {
            if (!readRecord(record,new LoadRecordHandler(this))) 
            {
              closeFile();
              return false;
            }
            break;
          }

          case 2:
          {
            restoreFinished(record);
            break;
          }

          // directory entry
          case 3:
          {
            // The record's file offset is the active-map key, the same value the add methods
            // return and the finish methods expect.
            applyEntry(logEntry.getOffset(),record,countRecords);
            break;
          }

          // file and symlink entries
          case 4:
          case 5:
          {
            applyDetailedEntry(logEntry.getOffset(),record,countRecords);
            break;
          }

        }
      }
      return true;
    }
    catch (Throwable e)
    {
      closeFile();
      throw e;
    }
  }

  /**
   * Loads header fields in the order writeHeader stores them. Headers and names keep their
   * previous values when their stored count is 0.
   */
  boolean readRecord(ByteBuffer record)
  {
    if(record.readBoolean())
    {
      int key = record.readInt(); 
      while (key != Integer.MAX_VALUE)
      {
        switch (key)
        {
          // checkpoint value
          case 1:
          {
            setCheckpoint(record.readLong());
            break;
          }
        }
        key = record.readInt();
      }
    }
    long startByte = record.readLong();
    long endByte = record.readLong();
    this.mode = record.readInt();
    uploadId = record.readLong();
    label = record.readString();
    int headerCount = record.readInt();
    if (headerCount > 0)
    {
      headers = new ArrayList(headerCount);
      for (int i = 0;i < headerCount;i++)
      {
        String headerName = record.readString();
        String headerValue = record.readString();
        headers.add(new NamedEntry(headerName,headerValue));
      }
    }
    int errorCount = record.readInt();
    if (errorCount > 0)
    {
      names = new ArrayList(errorCount);
      for (int i = 0;i < errorCount;i++)
      {
        String error = record.readString();
        names.add(error);
      }
    }
    // Settings are rebuilt from the stored range and phase, not kept from create.
    settings = new Transfer(startByte,endByte);
    settings.restoreTask(mode);
    if (record.readBoolean()) 
    {
    }
    return true;
  }

  /**
   * Directory layout: id (8), status byte, timestamp (8), path. printDirectory reads the same
   * order.
   */
  private long applyEntry(long position,ByteBuffer record,boolean countRecords)
  {

    // read the shared entry information - all entries start the same
    long selectionId = record.readLong();
    int status = record.readUnsignedByte();
    // skip the timestamp
    record.readLong();
    // skip the relative item path
    record.readString();

    // Status 3 and unknown values change nothing for directories.
    switch (status)
    {

      // in progress
      case 1:
      {
        // track the entry as active
        SegmentInfo downloadFrame = new SegmentInfo(position,selectionId,0L,0);
        // Keys are boxed Long offsets; lookups must pass a long, since an Integer key never equals
        // them.
        activeUploads.put(position,downloadFrame);
        break;
      }

      // complete
      case 2:
      {
        if (selectionId > lastActivity) lastActivity = selectionId;
        completedCount++;
        // mark the entry as done in the progress map
        progressMap.set(selectionId);
        break;
      }


      // failed
      case 4:
      {
        if (selectionId > lastActivity) lastActivity = selectionId;
        // With countRecords true, failed entries stay uncounted and unmarked.
        if (!countRecords)
        {
          skippedCount++;
          progressMap.set(selectionId);
        }
        break;
      }
  
      // unchanged
      case 5:
      {
        // Unchanged directories are counted in symlinkCount.
        if (selectionId > lastActivity) lastActivity = selectionId;
        // update counters
        symlinkCount++;
        progressMap.set(selectionId);
        break;
      }

    }

    return(selectionId);

  }

  /**
   * File and symlink layout: id, status, three longs, timestamp, path. The status sits 13 bytes
   * past the record offset and the first long at 14.
   */
  private long applyDetailedEntry(long position,ByteBuffer record,boolean countRecords)
  {

    // read the shared entry information - all entries start the same
    long selectionId = record.readLong();
    int status = record.readUnsignedByte();
    // read the detail specific information
    long size = record.readLong();
    long modifyTime = record.readLong();
    long crc = record.readLong();
    // skip the timestamp
    record.readLong();
    // skip the relative item path
    record.readString();

    switch (status)
    {

      // in progress
      case 1:
      {
        // track the entry as active
        SegmentInfo downloadFrame = new SegmentInfo(position,selectionId,modifyTime,(int)crc);
        activeUploads.put(position,downloadFrame);
        break;
      }

      // complete
      case 2:
      {
        // set the last activity counter to show that something happened
        if (selectionId > lastActivity) lastActivity = selectionId;

        // update counters
        totalCount++;
        fileCount++;
        fileBytes += size;

        // mark the entry as done in the progress map
        progressMap.set(selectionId);
        break;
      }

      // skipped
      case 3:
      {
        // set the last activity counter to show that something happened
        if (selectionId > lastActivity) lastActivity = selectionId;

        // update counters
        totalCount++;
        // Skipped file and symlink records feed directoryCount and directoryBytes.
        directoryCount++;
        directoryBytes += size;
        // mark the entry as done in the progress map
        progressMap.set(selectionId);
        break;
      }

      // failed
      case 4:
      {
        // set the last activity counter to show that something happened
        if (selectionId > lastActivity) lastActivity = selectionId;

        // update counters
        totalCount++;
        if (!countRecords) 
        {
          skippedCount++;
          skippedBytes += size;
          // mark the entry as done in the progress map
          progressMap.set(selectionId);
        }
        break;
      }

      // unchanged
      case 5:
      {
        // set the last activity counter to show that something happened
        if (selectionId > lastActivity) lastActivity = selectionId;

        // update counters
        totalCount++;
        symlinkCount++;
        symlinkBytes += size;

        // mark the entry as done in the progress map
        progressMap.set(selectionId);
        break;
      }

    }

    return(selectionId);

  }

  /**
    * This method will create an upload transfer object for this file.
    */
  @Override
  protected UploadSpec createTransfer(
                TransferHistory file,long id,Server remote,
                String profile,String label,Owner principal,
                ChunkOptions cap,ChunkCodec codec,
                List remoteFolders,long lastActivity,long history)
  {
    return new UploadSpec(this,id,remote,profile,label,null,cap,codec,remoteFolders,lastActivity,history);
  }

  /**
    * This method adds an active directory entry to the upload file and
    * returns the offset of the new record.
    */
  public synchronized long addDirectory(long nextId,String localPath) 
    throws IOException
  {
    // The returned offset is the active-map key and the position that finishUpload and failUpload
    // patch later.
    ByteBuffer entry = startRecord(3);
    entry.writeLong(nextId);
    entry.writeByte(1);
    entry.writeLong(System.currentTimeMillis());
    entry.writeString(localPath);
    long selectionId = writeFooter(entry);

    activeUploads.put(selectionId,new SegmentInfo(selectionId,nextId,0L,0));

    return(selectionId);
  }

  /**
    * This method adds an active file entry to the upload file and
    * returns the offset of the new record.
    */
  public synchronized long addFile(long nextId,String localPath,long size) 
    throws IOException
  {
    ByteBuffer entry = startRecord(4);
    entry.writeLong(nextId);
    entry.writeByte(1);
    // writeFileComplete later overwrites this long and both placeholders; updateState overwrites
    // the two placeholders only.
    entry.writeLong(size);
    entry.writeLong(0L);
    entry.writeLong(0L);
    entry.writeLong(System.currentTimeMillis());
    entry.writeString(localPath);
    long selectionId = writeFooter(entry);

    activeUploads.put(selectionId,new SegmentInfo(selectionId,nextId,0L,0));
    return(selectionId);
  }

  /**
    * This method adds an active symlink entry to the upload file and
    * returns the offset of the new record.
    */
  public synchronized long addSymlink(long nextId,String localPath,long size) 
    throws IOException
  {
    ByteBuffer entry = startRecord(5);
    entry.writeLong(nextId);
    entry.writeByte(1);
    entry.writeLong(size);
    entry.writeLong(0L);
    entry.writeLong(0L);
    entry.writeLong(System.currentTimeMillis());
    entry.writeString(localPath);
    long selectionId = writeFooter(entry);

    activeUploads.put(selectionId,new SegmentInfo(selectionId,nextId,0L,0));
    return(selectionId);
  }

  /**
    * This method overwrites two values of an existing record in place.
    */
  public synchronized void updateState(long streamPos,long size,int mode)
    throws IOException
  {

    // write to the open stream trailer
    long pos = streamPos + 22L;
    // 22 = 13 for the status byte, plus 1, plus 8 for the first long, so the writes land on the
    // placeholders at +22 and +30. No status or counter changes here.
    ByteBuffer trailer = resetBuffer();
    trailer.writeLong(size);
    trailer.writeLong((long)mode);
    writeAt(trailer,pos);

  }

  /**
    * This method marks an active directory entry as complete.
    */
  public synchronized boolean finishUpload(long id)
    throws IOException
  {

    // remove the entry from the active list
    SegmentInfo frame = (SegmentInfo)activeUploads.remove(id);
    // The entry leaves the active map before the file is patched; if the write throws, the file
    // still holds status 1.
    if (frame == null)
    {
      throw
        new IOException(
          "Upload is not active: " + id);
    }
    writeCompletion(id);
    return true;
  }

  private void writeCompletion(long streamPos)
    throws IOException
  {
    // write to the open stream trailer
    long pos = streamPos + 13L;
    // Only the status byte at +13 changes, to 2 (complete).
    ByteBuffer trailer = resetBuffer();
    trailer.writeByte(2);
    writeAt(trailer,pos);

    // update the finished counter values
    if (streamPos > lastActivity) lastActivity = streamPos;
    completedCount++;
  }

  /**
    * This method marks an active entry as unchanged.
    */
  public synchronized boolean finishSymlink(long id,long size,long mtime)
    throws IOException
  {

    // remove the entry from the active list
    SegmentInfo frame = (SegmentInfo)activeUploads.remove(id);
    if (frame == null)
    {
      throw
        new IOException(
          "Upload is not active: " + id);
    }
    writeSymlinkComplete(id,size,mtime);
    return true;
  }

  /**
    * This method marks an active entry as complete and records its size
    * and checksum.
    */
  public synchronized boolean finishFile(long id,long size,long crc)
    throws IOException
  {

    // remove the entry from the active list
    SegmentInfo frame = (SegmentInfo)activeUploads.remove(id);
    if (frame == null)
    {
      throw
        new IOException(
          "Upload is not active: " + id);
    }
    writeFileComplete(id,size,crc);
    return true;
  }

  private void writeSymlinkComplete(long streamPos,long size,long mtime)
    throws IOException
  {
    // write to the open stream trailer
    long pos = streamPos + 13L;
    ByteBuffer trailer = resetBuffer();
    // Only the status byte is stored. Size and mtime reach only the in-memory counters, so a later
    // replay adds the long already at +14.
    trailer.writeByte(5);
    writeAt(trailer,pos);

    // update the finished counter values
    if (streamPos > lastActivity) lastActivity = streamPos;
    symlinkCount++;
    symlinkBytes += size;
  }

  private void writeFileComplete(long streamPos,long size,long crc)
    throws IOException
  {
    // write to the open stream trailer
    long pos = streamPos + 13L;
    ByteBuffer trailer = resetBuffer();
    // One write patches the status and three longs: +14 and +22 both get size, and +30 gets crc.
    trailer.writeByte(2);
    trailer.writeLong(size);
    trailer.writeLong(size);
    trailer.writeLong(crc);
    writeAt(trailer,pos);

    // update the finished counter values
    if (streamPos > lastActivity) lastActivity = streamPos;
    fileCount++;
    fileBytes += size;
  }

  /**
    * This method marks an active entry as failed.
    */
  public synchronized boolean failUpload(long id,long size,Throwable error)
    throws IOException
  {

    // remove the entry from the active list
    SegmentInfo frame = (SegmentInfo)activeUploads.remove(id);
    if (frame == null)
    {
      throw
        new IOException(
          "Upload is not active: " + id);
    }
    writeFailure(id,size);
    return true;
  }

  private void writeFailure(long streamPos,long size)
    throws IOException
  {

    // write directly to the open stream for accuracy
    long pos = streamPos + 13;
    ByteBuffer trailer = resetBuffer();
    // Only status 4 is stored; size goes to skippedBytes in memory only.
    trailer.writeByte(4);
    writeAt(trailer,pos);

    // update the finished counter values
    if (streamPos > lastActivity) lastActivity = streamPos;
    skippedCount++;
    skippedBytes += size;
  }

  /**
    * Write a csv report for the results of the upload to the given stream.
    */
  @Override
  public boolean writeCsv(PrintStream out)
    throws IOException
  {

    // create a reader for the selection file
    UploadSession reader = new UploadSession(getFile());

    // write the data to the caller directly from the file
    try
    {
      // A separate session reads the file, so this instance's fields and counters are not touched.
      return(reader.writeReportEntries(out));
    }
    catch (IOException e)
    {
      throw e;
    }
    catch (Throwable e)
    {
      // Non-I/O failures are wrapped so that callers see only IOException.
      throw new IOException(e);
    }
    finally
    {
      reader.closeFile();
    }
  }

  private boolean writeReportEntries(PrintStream out)
    throws IOException
  {

    // open the selection file for reading
    if (openRead(11828014874786L) == -1) return false;

    // write the data to the caller directly from the file
    try
    {
      LogEntry logEntry = null;
      while ((logEntry = readTrailer()) != null)
      {
        ByteBuffer record = logEntry.getPayload();
        // Type 2 records and unknown types produce no rows.
        switch(record.readByte())
        {
          // header record
          case 1:
          {
            if (!readRecord(record,new ReportRecordHandler(this),true)) 
              return false;
            // The header rows print when the header record is read, so entry rows follow in file
            // order.
            writeReportHeader(out);
            break;
          }
          // directory entry
          case 3:
          {
            printDirectory(record,out);
            break;
          }
          // file entry
          case 4:
          {
            printFile(record,out);
            break;
          }
          // symlink entry
          case 5:
          {
            printSymlink(record,out);
            break;
          }
        }
      }
      return true;
    }
    catch (Throwable e) 
    {
      closeFile();
      throw e;
    }
  }

  /**
   * Maps stored status bytes to report text; anything outside 1 to 5 prints as unknown.
   */
  private static String stateName(int value)
  {
    String state;
    switch(value)
    {
      case 1:
      {
        state = "in-progress";
        break;
      }
      case 2:
      {
        state = "complete";
        break;
      }
      case 3:
      {
        state = "skipped";
        break;
      }
      case 4:
      {
        state = "failed";
        break;
      }
      case 5:
      {
        state = "unchanged";
        break;
      }
      default:
      {
        state = "unknown";
        break;
      }
    }
    return(state);
  }

  private void writeReportHeader(PrintStream out)
  {
    out.print("shareable-id");
    out.print(",");
    out.print(getStartTime());
    out.println();
    out.print("upload-id");
    out.print(",");
    out.print(uploadId);
    out.println();
    out.println("id,type,path,size,crc-32,state");
  }

  private void printDirectory(ByteBuffer record,PrintStream out)
  {
    long id = record.readLong();
    int type = record.readUnsignedByte();
    record.readLong();
    String path = record.readString();

    // transform the values
    String state = stateName(type);

    // write the report row
    out.print(id);
    out.print(",");
    out.print("directory");
    out.print(",");
    out.print(FileNameFormatter.format(path));
    out.print(",");
    out.print(",");
    out.print(",");
    out.print(state);
    out.println();
  }

  private void printFile(ByteBuffer record,PrintStream out)
  {
    long id = record.readLong();
    int type = record.readUnsignedByte();
    long size = record.readLong();
    record.readLong();
    long crc = record.readLong();
    record.readLong();
    String path = record.readString();

    // transform the values
    String state = stateName(type);

    // write the report row
    out.print(id);
    out.print(",");
    out.print("file");
    out.print(",");
      out.print(FileNameFormatter.format(path));
    out.print(",");
    out.print(size);
    out.print(",");
    // Hex, upper case, no padding: a crc of 2587 prints as A1B.
    out.print(Long.toHexString(crc).toUpperCase());
    out.print(",");
    out.print(state);
    out.println();
  }

  private void printSymlink(ByteBuffer record,PrintStream out)
  {
    long id = record.readLong();
    int type = record.readUnsignedByte();
    record.readLong();
    record.readLong();
    record.readLong();
    record.readLong();
    String path = record.readString();

    // transform the values
    String state = stateName(type);

    // write the report row
    out.print(id);
    out.print(",");
    out.print("symlink");
    out.print(",");
    out.print(FileNameFormatter.format(path));
    out.print(",");
    out.print(",");
    out.print(",");
    out.print(state);
    out.println();
  }

  /**
   * Resets all progress counters, including the byte totals.
   */
  public synchronized void resetCounters()
  {
    // progressMap and activeUploads are left untouched by both reset methods.
    lastActivity = -1L;
    totalCount = 0;
    fileCount = 0;
    directoryCount = 0;
    skippedCount = 0;
    symlinkCount = 0;
    fileBytes = 0;
    directoryBytes = 0;
    skippedBytes = 0;
    symlinkBytes = 0;
    completedCount = 0;
    // Also clears the inherited totalSize and bytesTransferred.
    totalSize =  0;
    bytesTransferred = 0;
  }

  /**
   * Resets the entry counters but keeps the byte totals.
   */
  public synchronized void resetTransient()
  {
    lastActivity = -1L;
    totalCount = 0;
    fileCount = 0;
    directoryCount = 0;
    skippedCount = 0;
    symlinkCount = 0;
    completedCount = 0;
  }


}
