/*
 * Static URL helpers: getScheme returns the text before the first colon, and decodeUrl
 * percent-decodes a URL into raw bytes, then tries a fixed list of charsets in order and returns
 * the first strict decoding that succeeds.
 */
package app.url;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class UrlCodec {

    /**
     * The order sets priority: a byte sequence valid in several charsets is decoded with the
     * earliest one.
     */
    private static List CHARSETS;

    static {
        ArrayList list = new ArrayList();
        list.add(Charset.forName("ISO-2022-JP"));
        list.add(Charset.forName("EUC-JP"));
        list.add(Charset.forName("UTF-8"));
        list.add(Charset.forName("WINDOWS-31J"));
        CHARSETS = Collections.unmodifiableList(list);
    }

  public static final String getScheme(String url) {
      int offset = url == null ? -1 : url.indexOf(':');
      return offset == -1 ? null : url.substring(0, offset);
  }

  public static final String decodeUrl(String url) {
      byte[] decodedUrlBytes = null;
      try {
          // Decoding with ISO-8859-1 and re-encoding maps each character back to one byte, so
          // "%E3%81%82" becomes the three raw bytes. A malformed escape leaves the bytes null.
          decodedUrlBytes = URLDecoder.decode(url, "ISO-8859-1").getBytes("ISO-8859-1");
      } catch (IllegalArgumentException ex) {
      } catch (UnsupportedEncodingException e) {
      }

      if (decodedUrlBytes != null) {
          // try each known charset in order; the first one that decodes cleanly wins
          for (Iterator it = CHARSETS.iterator(); it.hasNext();) {
              // A new decoder reports malformed input by throwing instead of substituting, which
              // is what lets the loop reject a wrong charset.
              CharsetDecoder decoder = ((Charset)it.next()).newDecoder();
              try {
                  return decoder.decode(ByteBuffer.wrap(decodedUrlBytes)).toString();
              } catch (CharacterCodingException e) {
              }
          }
          // When no listed charset fits, the platform default charset is used.
          return new String(decodedUrlBytes);
      }
      return null;
  }
}
