package app.security;

import java.io.UnsupportedEncodingException;

public class Base64Encoder {
  /**
   * Performs Base64 encoding on the {@code input} bytes.
   *
   * @param input
   *            the input to encode
   * @param flags
   *            the flags to use during encoding
   * @return the encoded string
   */
  public static String encode(byte[] input, int flags) {
    // Sizes the output exactly, because the whole array becomes the string. For example, 4 input
    // bytes give 8 chars with padding and 6 without.
    try {
      int length = input.length;
      Encoder encoder = new Encoder(flags, null);
      int len = (length / 3) * 4;
      if (encoder.doPadding) {
        if (length % 3 > 0) {
          len += 4;
        }
      } else {
        switch (length % 3) {
          case 1:  len += 2; break;
          case 2:  len += 3; break;
        }
      }
      // Adds one line end per 57 input bytes (76 chars), e.g. 3 for 117 bytes. Empty input gets
      // none and encodes to an empty string.
      if (encoder.breakLines && length > 0) {
        len += (((length-1) / 57) + 1) * (encoder.useCrLf? 2: 1);
      }
      encoder.output = new byte[len];
      encoder.process(input, 0, length, true);
      return new String(encoder.output, "US-ASCII");
    } catch (UnsupportedEncodingException uee) {
      // Every Java platform supports US-ASCII, so this is unreachable.
      throw new AssertionError(uee);
    }
  }
}
