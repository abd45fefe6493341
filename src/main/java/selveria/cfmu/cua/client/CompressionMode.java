package selveria.cfmu.cua.client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * Compression modes available client-side (project-specific!).
 * <p>
 */
public enum CompressionMode {

  /**
   * Do not compress.
   */
  NONE((byte) 0),

  /**
   * Compress using ZIP/DEFLATE.
   */
  DEFLATE((byte) 1);
  
  /**
   * Wire code for the mode; valueOf(byte) maps it back.
   */
  public final byte value;

  CompressionMode(byte value) {
    this.value = value;
  }

  /**
   * Return the matching instance for the given byte value.
   * @param value given byte code in {0,1}.
   * @return one of NONE or DEFLATE, or null for any other value.
   */
  public static CompressionMode valueOf(byte value) {
    // Unknown codes return null instead of throwing, so callers must check for null.
    CompressionMode mode = null;
    if (NONE.value == value) {
      mode = NONE;
    } else if (DEFLATE.value == value) {
      mode = DEFLATE;
    }
    
    return mode;
  }
  
  /**
   * Get effective compression mode for given mode and size of uncompressed array.
   * @param mode requested compression mode.
   * @param threshold size above which to actually compress the array.
   * @param size size of the input byte array, in bytes.
   * @return one of NONE or given mode, based on threshold and size.
   */
  public static CompressionMode getEffectiveMode(CompressionMode mode,
    int threshold,
    int size) {
    // Strictly greater: with threshold 1024, a size of 1024 stays NONE and 1025 uses the requested
    // mode.
    return (size > threshold) ? mode : NONE;
  }
  
  /**
   * Deflate the given byte array using the zip/deflate algorithm.
   * @param bytes the byte array to be deflated.
   * @return a new array, produced by the deflation process, and resulting conversion to byte array.
   * @throws IOException
   */
  public static byte[] deflate(byte[] bytes) throws IOException {
    byte[] deflated = null;
    // Null and empty input are returned as the same reference, not compressed, so output may alias
    // the input.
    if ((bytes != null) && (bytes.length != 0)) {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DeflaterOutputStream dos = new DeflaterOutputStream(baos);
      dos.write(bytes);
      // finish flushes the remaining compressed data and trailer before toByteArray; without it
      // the output would be truncated.
      dos.finish();
      dos.close();
      deflated = baos.toByteArray();
    } else {
      deflated = bytes;
    }
    
    return deflated;
  }
  
  /**
   * Inflate the given byte array using the zip/inflate algorithm.
   * @param bytes the byte array to be inflated.
   * @return a new array, produced by the inflation process, and resulting conversion to byte array.
   * @throws IOException
   */
  public static byte[] inflate(byte[] bytes) throws IOException {
    byte[] inflated = null;
    if ((bytes != null) && (bytes.length != 0)) {
      ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
      InflaterInputStream iis = new InflaterInputStream(bais);
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
  
      // Reads one byte at a time until end of stream (-1); a corrupt input makes read throw an
      // IOException.
      int read = iis.read();
      for (; read > -1; read = iis.read()) {
        baos.write(read);
      }
      baos.close();

      inflated = baos.toByteArray(); 
    } else {
      // Null and empty input pass through unchanged, mirroring deflate.
      inflated = bytes;
    }
    
    return inflated;
  }
}
