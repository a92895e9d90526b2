package app.security;

import android.util.Base64;

/**
 * Base64 encoder state for Base64Encoder: the option fields come from the android.util.Base64
 * flag bits, and process hands the encoding to android.util.Base64.
 */
class Encoder extends EncoderBase {
  public final boolean doPadding;
  public final boolean breakLines;
  public final boolean useCrLf;
  private final int flags;

  public Encoder(int flags, byte[] output) {
    this.output = output;
    this.flags = flags;
    // Padding and wrapping are on unless their bit is set; CRLF is the reverse, off unless set.
    doPadding = (flags & Base64.NO_PADDING) == 0;
    breakLines = (flags & Base64.NO_WRAP) == 0;
    useCrLf = (flags & Base64.CRLF) != 0;
  }

  /**
   * Encodes {@code len} bytes of {@code input} from {@code offset} into {@code output}, which the
   * caller sized for them; the whole input is encoded at once, as if {@code finish} were true.
   */
  public void process(byte[] input, int offset, int len, boolean finish) {
    // finish is ignored. output must hold encoded.length bytes, e.g. 3 input bytes give 4
    // characters plus a line break unless NO_WRAP.
    byte[] encoded = Base64.encode(input, offset, len, flags);
    System.arraycopy(encoded, 0, output, 0, encoded.length);
  }
}
