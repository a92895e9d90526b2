package app.security;

/**
 * Holds the output buffer that the Base64 encoder writes into.
 */
abstract class EncoderBase {
  /**
   * Base64Encoder.encode sizes this to the exact encoded length before process writes into it.
   */
  public byte[] output;
}
