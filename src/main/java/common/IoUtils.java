package common;

import org.jboss.netty.buffer.ChannelBufferInputStream;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Stream helpers. */
public class IoUtils {

  private static final int BUFFER_SIZE = 8192;

  public static void closeQuietly(Closeable closeable) {
    if (closeable == null) {
      return;
    }
    try {
      closeable.close();
    } catch (IOException ignored) {
      // nothing to do
    }
  }

  /** Copies the whole stream; returns the byte count. */
  public static long copy(InputStream in, OutputStream out) throws IOException {
    return copyRange(in, out, 0, Long.MAX_VALUE);
  }

  /** Skips offset bytes, then copies at most length bytes; returns the byte count copied. */
  public static long copyRange(InputStream in, OutputStream out, long offset, long length)
      throws IOException {
    while (offset > 0) {
      long skipped = in.skip(offset);
      if (skipped <= 0) {
        return 0;
      }
      offset -= skipped;
    }
    byte[] buffer = new byte[BUFFER_SIZE];
    long copied = 0;
    while (copied < length) {
      int n = in.read(buffer, 0, (int) Math.min(buffer.length, length - copied));
      if (n < 0) {
        break;
      }
      out.write(buffer, 0, n);
      copied += n;
    }
    out.flush();
    return copied;
  }

  /** Writes a channel buffer's readable bytes to the output, leaving them readable. */
  public static long writeChannel(ChannelBufferInputStream channel, OutputStream out)
      throws IOException {
    channel.mark(Integer.MAX_VALUE);
    try {
      return copy(channel, out);
    } finally {
      channel.reset();
    }
  }
}
