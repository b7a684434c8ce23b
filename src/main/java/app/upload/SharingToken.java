package app.upload;

import arc.mf.data.mover.server.Transport;
import arc.mf.data.mover.token.ExNotAValidSharingToken;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.util.StringTokenizer;
import java.util.zip.CRC32;

/**
 * Decoded token text of the form "arcio:transport,host,port,length,crc[,pwd]:payload", encoded
 * either in base 36 or with ByteCodec.
 */
public class SharingToken {
	private static final Charset charset = Charset.forName("UTF-8");
  
  private Transport transport;
  private String host;
  private int port;
  private boolean passwordProtected;
  private String payload;
  
	public SharingToken(String transportString, String host, int port, boolean passwordProtected, String payload) {
    this.transport = Transport.transport(transportString);
    this.host = host;
    this.port = port;
    this.passwordProtected = passwordProtected;
    this.payload = payload;
  }

  public Transport getTransport() {
    return transport;
  }

  public String getTransportString() {
    return transport.toString();
  }

  public String getHost() {
    return host;
  }

  public int getPort() {
    return port;
  }

  public boolean isPasswordProtected() {
    return passwordProtected;
  }

  public String getPayload() {
    return payload;
  }

  @Override
  public boolean equals(Object other) {
    if (other instanceof SharingToken) {
      return sameAs((SharingToken) other);
    }
    return false;
  }

  /* returns true if these two tokens both represent the same share */
  public boolean sameAs(SharingToken other) {
    // The password flag is not compared, so tokens differing only in it are the same share.
    if (!this.transport.equals(other.transport)) {
      return false;
    }
    if (!this.host.equals(other.host)) {
      return false;
    }
    if (this.port != other.port) {
      return false;
    }
    if (!this.payload.equals(other.payload)) {
      return false;
    }
    return true;
  }

  /**
   *  checks that the string representation of a sharing token
   *  decodes to a string with the "arcio:" prefix, without validating
   *  the checksum.
  **/
  public static boolean isValidToken(String tokenString) {
    if (tokenString == null) {
      return false;
    }
    // Only one decoding is checked: if base 36 succeeds, the alternative is not tried even when
    // the result lacks the prefix.
    byte[] bytes = decodeBase36(tokenString);
    if (bytes == null) {
      bytes = ByteCodec.decode(tokenString);
    }
    if (bytes == null) {
    	return false;
    }
    tokenString = new String(bytes, charset);
    return tokenString.startsWith("arcio:");
  }

  /**
   *  strips any known prefix or URL query part from the string,
   *  and then deserializes it into a sharing token, validating the data.
  **/
  public static SharingToken parse(String token) throws ExNotAValidSharingToken {
    // Null or empty input yields null rather than an exception.
    if (StringUtil.isEmpty(token)) {
      return null;
    }
    // strip known starting prefixes
    if (token.startsWith("arcio://")) {
      // The longer prefix is tested first; otherwise "arcio:" would match and leave "//" at the
      // start.
      token = token.substring("arcio://".length());
    } else if (token.startsWith("arcio:")) {
      token = token.substring("arcio:".length());
    } else {
      // the token may be given as a "?token=" query parameter
      int index = token.indexOf("?token=");
      if (index == -1) {
        // or as a later "&token=" query parameter
        index = token.indexOf("&token=");
        if (index != -1) {
          token = token.substring(index + "&token=".length());
        }
      } else {
        // Everything after the parameter is kept, so "?token=abc&x=1" leaves "abc&x=1".
        token = token.substring(index + "?token=".length());
      }
    }

    // With no prefix and no parameter, the whole string is parsed as given.
    return parseToken(token);
  }

  private static SharingToken parseToken(String token) throws ExNotAValidSharingToken {
    // try to decode a base36 representation
    boolean base36 = true;
    // Base 36 accepts any run of digits and letters, so it can yield bytes that are not a token;
    // the prefix check below catches that.
    byte[] bytes = decodeBase36(token);
    // that failed -> try the alternative decoding
    if (bytes == null) {
      base36 = false;
      bytes = ByteCodec.decode(token);
    }
    if (bytes == null) {
      throw new ExNotAValidSharingToken();
    }

    String sharingTokenString = new String(bytes,  charset);
    if (!sharingTokenString.startsWith("arcio:")) {
      // Only a base 36 result gets a second attempt. If the alternative already lacked the prefix,
      // nothing else is tried.
      if (base36) {
        // the base36 decoding did not yield a token -> retry with the alternative decoding
        bytes = ByteCodec.decode(token);
        if (bytes == null) {
          throw new ExNotAValidSharingToken();
        } else {
          sharingTokenString = new String(bytes,  charset);
        }
      }
      // if it still does not start with "arcio:", the token is just not a valid one
      if (!sharingTokenString.startsWith("arcio:")) {
        throw new ExNotAValidSharingToken();
      }
    }
    sharingTokenString = sharingTokenString.substring("arcio:".length());
    // The first colon after the prefix ends the header, so the payload may itself contain colons.
    int dataIndex = sharingTokenString.indexOf(':');
    if (dataIndex == -1) {
      throw new ExNotAValidSharingToken();
    }
    String tokenData = sharingTokenString.substring(0, dataIndex);

    String host = null;
    int port = 0;
    int payloadLength = 0;
    long checksum = 0;
    boolean passwordProtected = false;
    String token_data = null;
    // StringTokenizer skips empty fields, so "a,,b" gives two elements and shifts every later
    // field.
    StringTokenizer tokenizer = new StringTokenizer(tokenData, ",");
    if (!tokenizer.hasMoreTokens()) {
      throw new ExNotAValidSharingToken();
    }
    // the first data element contains the transport
    String transportString = tokenizer.nextToken();

    // the next data element contains the host
    if (!tokenizer.hasMoreTokens()) {
      throw new ExNotAValidSharingToken();
    }
    host = tokenizer.nextToken();

    // next comes the port
    if (!tokenizer.hasMoreTokens()) {
      throw new ExNotAValidSharingToken();
    }
    String portString = tokenizer.nextToken();
    try {
      // Any int is accepted, including zero or negative values.
      port = Integer.parseInt(portString);
    } catch (Throwable t) {
      throw new ExNotAValidSharingToken();
    }

    // then the length of the payload
    if (!tokenizer.hasMoreTokens()) {
      throw new ExNotAValidSharingToken();
    }
    String value = tokenizer.nextToken();
    try {
      payloadLength = Integer.parseInt(value);
    } catch (Throwable t) {
      throw new ExNotAValidSharingToken();
    }

    // then the checksum of the payload
    if (!tokenizer.hasMoreTokens()) {
      throw new ExNotAValidSharingToken();
    }
    value = tokenizer.nextToken();
    try {
      checksum = Long.parseLong(value);
    } catch (Throwable t) {
      throw new ExNotAValidSharingToken();
    }

      // last element of the token data is optional: "pwd" to mention a password protection
    if (tokenizer.hasMoreTokens()) {
    		String data = tokenizer.nextToken();
    		// Any other value here is ignored, as are all elements after it.
    		if (data.equalsIgnoreCase("pwd")) {
        		passwordProtected = true;
    		}
    }
      
    // the payload starts after the colon
    token_data = sharingTokenString.substring(dataIndex + 1);
    // The length counts UTF-16 chars of the payload, while the checksum below covers its UTF-8
    // bytes.
    if (token_data.length() != payloadLength) {
    	throw new ExNotAValidSharingToken();
    }

    // only here can we compute the crc and compare it to the one provided in the token
    byte[] data = token_data.getBytes(charset);
    CRC32 calculatedChecksum = new CRC32();
    calculatedChecksum.update(data, 0, data.length);
    // CRC32 values lie in 0 to 2^32-1, so a negative checksum in the header never matches.
    if (calculatedChecksum.getValue() != checksum) {
    	throw new ExNotAValidSharingToken();
    }
    return new SharingToken(transportString, host, port, passwordProtected, token_data);
  }

  /**
   * Returns null when the text is not a base 36 number. toByteArray is two's complement, so a
   * value with its top bit set gains a leading zero byte.
   */
  public static byte[] decodeBase36(String s) {
    byte[] bytes = null;
    try {
      BigInteger bigInt = new BigInteger(s, 36);
      bytes = bigInt.toByteArray();
    } catch (Throwable t) {
      /* illegal characters */
    }
    return bytes;
  }
}
