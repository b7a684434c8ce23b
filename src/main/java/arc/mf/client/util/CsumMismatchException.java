/*
 * A Throwable carrying an asset id and the local and server checksums, with a message that shows
 * both in hex.
 */
package arc.mf.client.util;

public class CsumMismatchException extends Throwable{

    private long assetId;
    private long localChecksum;
    private long serverChecksum;
	
    /**
     * Long.toHexString treats the value as unsigned, so -1 yields FFFFFFFFFFFFFFFF.
     */
    public String localChecksumHex() {
        return Long.toHexString(localChecksum).toUpperCase();
      }

    public String serverChecksumHex() {
        return Long.toHexString(serverChecksum).toUpperCase();
    }
    
    public String getMessage() {
        return "Checksum mismatch (asset id " + assetId + "): "
                +  "The local checksum " +  localChecksumHex()
                + " didn't equal the server value: "
                + serverChecksumHex();
    }
}
