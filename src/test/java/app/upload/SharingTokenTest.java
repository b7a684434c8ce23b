/*
 * Builds tokens by hand in the form shown above and checks that SharingToken.parse reads host,
 * port, payload and the password flag from them, treats the bare, scheme-prefixed and
 * query-parameter forms as equal, and rejects tokens whose checksum, length or text do not fit.
 */
package app.upload;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import arc.mf.data.mover.token.ExNotAValidSharingToken;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import org.junit.jupiter.api.Test;

/** Tokens are base 36 of "arcio:transport,host,port,len,crc[,pwd]:payload". */
class SharingTokenTest {

  static String make(String header, String payload) {
    // Signum 1 reads the UTF-8 bytes as a positive number, which is then written in base 36.
    return new BigInteger(1, ("arcio:" + header + ":" + payload).getBytes(StandardCharsets.UTF_8)).toString(36);
  }

  static long crc(String payload) {
    CRC32 c = new CRC32();
    c.update(payload.getBytes(StandardCharsets.UTF_8));
    return c.getValue();
  }

  @Test
  void parsesTokenAndLinkForms() throws Throwable {
    String payload = "share:42";
    // The length field is 8, the character count of "share:42", and the trailing pwd marks the
    // token as password-protected.
    String token = make("http,127.0.0.1,8080," + payload.length() + "," + crc(payload) + ",pwd", payload);
    SharingToken t = SharingToken.parse(token);
    assertEquals("127.0.0.1", t.getHost());
    assertEquals(8080, t.getPort());
    assertEquals(payload, t.getPayload());
    assertTrue(t.isPasswordProtected());
    assertEquals(t, SharingToken.parse("arcio://" + token));
    assertEquals(t, SharingToken.parse("http://127.0.0.1/open?token=" + token));
    assertTrue(SharingToken.isValidToken(token));
  }

  @Test
  void rejectsBadChecksumLengthAndText() throws Throwable {
    String payload = "share:42";
    String header = "http,127.0.0.1,8080," + payload.length() + ",";
    // The checksum is off by one, with everything else valid.
    assertThrows(ExNotAValidSharingToken.class, () -> SharingToken.parse(make(header + (crc(payload) + 1), payload)));
    assertThrows(ExNotAValidSharingToken.class,
        () -> SharingToken.parse(make("http,127.0.0.1,8080,3," + crc(payload), payload)));
    assertThrows(ExNotAValidSharingToken.class, () -> SharingToken.parse("not a token!"));
    // Without the trailing field the same token parses and is not password-protected.
    assertFalse(SharingToken.parse(make(header + crc(payload), payload)).isPasswordProtected());
  }
}
