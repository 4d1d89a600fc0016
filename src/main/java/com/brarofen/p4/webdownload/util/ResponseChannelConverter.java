/*
 * Parses a complete HTTP response held in a ChannelBuffer into a DefaultHttpResponse, and
 * serializes one back into a buffer, so a response can be edited as headers and content between
 * the two calls. decode walks the buffer once: leading control bytes, the status line, the header
 * block, then a body sized by Content-Length. A chunked body, a body of unknown length or one over
 * MAX_CONTENT_LENGTH gives null. encode writes the status line, headers and blank line, then
 * appends the content. decode advances the reader index of the buffer it is given.
 */
package com.brarofen.p4.webdownload.util;

import java.io.UnsupportedEncodingException;
import java.nio.ByteOrder;
import java.util.Map;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.handler.codec.frame.TooLongFrameException;
import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpConstants;
import org.jboss.netty.handler.codec.http.HttpHeaders;
import org.jboss.netty.handler.codec.http.HttpMessage;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;

public class ResponseChannelConverter {
  private ResponseChannelConverter() {
  }

  private static final int INITIAL_PART_COUNT = 3;
  private static final int MAX_INITIAL_LINE_LENGTH = 1024;
  /**
   * 100 MiB, which is 104,857,600 bytes; a larger declared body makes decode return null.
   */
  private static final int MAX_CONTENT_LENGTH = 100 * 1024 * 1024;


  public static DefaultHttpResponse decode(ChannelBuffer responsebuffer)
      throws TooLongFrameException {
    State state = State.SKIP_CONTROL_CHARS;
    DefaultHttpResponse currentMessage = null;
    // No case ends with break and state always starts at SKIP_CONTROL_CHARS, so the cases run top
    // to bottom as consecutive parsing steps; the switch only fixes their order.
    switch (state) {
      case SKIP_CONTROL_CHARS:
        skipControlCharacters(responsebuffer);
        // state 前进
      case READ_INITIAL: {
        String[] initialLine = splitInitialLine(readLine(responsebuffer,
            MAX_INITIAL_LINE_LENGTH));

        if (initialLine.length < INITIAL_PART_COUNT) {
          return null;
        }
        currentMessage = createResponse(initialLine);
      }
      case READ_HEADER: {
        State nextState = readHeaders(responsebuffer, currentMessage);
        if (nextState == State.SKIP_CONTROL_CHARS) {
          // These status codes carry no body, so the method returns before any content is read.
          currentMessage.removeHeader("Transfer-Encoding");
          return currentMessage;
        } else {
          long contentLength = HttpHeaders.getContentLength(
              currentMessage, -1L);
          switch (nextState) {

            case READ_FIXED_LENGTH_CONTENT:
              // Execution falls through to the body read only when the declared length is within
              // the cap and the body is not chunked.
              if (contentLength > MAX_CONTENT_LENGTH
                  || HttpHeaders.isTransferEncodingChunked(currentMessage)) {
                return null;
              }
              break;
            case READ_VARIABLE_LENGTH_CONTENT:
              // Without Content-Length the body length cannot be taken from the buffer, so no
              // response is produced.
              return null;
            default:
              throw new IllegalStateException("Unexpected state: " + nextState);
          }
        }
      }
      case READ_FIXED_LENGTH_CONTENT: {
        readFixedLengthContent(responsebuffer, currentMessage);
      }
    }
    return currentMessage;
  }

  /**
   * Splits on the first two whitespace runs and keeps the rest trimmed. "HTTP/1.1 200 OK" gives
   * aEnd 8, bStart 9, bEnd 12, cStart 13 and cEnd 15, so {"HTTP/1.1", "200", "OK"}. "HTTP/1.1 200"
   * has cStart and cEnd both 12 and yields an empty third part. A reason phrase such as "Not
   * Found" keeps its inner space.
   */
  private static String[] splitInitialLine(String sb) {
    int aStart;
    int aEnd;
    int bStart;
    int bEnd;
    int cStart;
    int cEnd;

    aStart = skipWhitespace(sb, 0);
    aEnd = findWhitespace(sb, aStart);

    bStart = skipWhitespace(sb, aEnd);
    bEnd = findWhitespace(sb, bStart);

    cStart = skipWhitespace(sb, bEnd);
    cEnd = lastNonWhitespaceIndex(sb);

    if (cEnd <= cStart) {
      return new String[] { sb.substring(aStart, aEnd),
          sb.substring(bStart, bEnd), "" };
    }

    return new String[] { sb.substring(aStart, aEnd),
        sb.substring(bStart, bEnd), sb.substring(cStart, cEnd) };
  }

  private static int skipWhitespace(String sb, int offset) {
    int i;
    for (i = offset; i < sb.length(); i++) {
      if (!Character.isWhitespace(sb.charAt(i))) {
        break;
      }
    }
    return i;
  }

  private static int findWhitespace(String sb, int offset) {
    int i;
    for (i = offset; i < sb.length(); i++) {
      if (Character.isWhitespace(sb.charAt(i))) {
        break;
      }
    }
    return i;
  }

  /**
   * Reads until the first byte that is neither an ISO control character nor whitespace, then steps
   * the reader index back one so that this byte begins the status line. Running out of readable
   * bytes throws from readUnsignedByte.
   */
  private static void skipControlCharacters(ChannelBuffer buffer) {
    char c = (char) buffer.readUnsignedByte();
    while (true) {
      if (Character.isISOControl(c)) {
        c = (char) buffer.readUnsignedByte();
      } else if (Character.isWhitespace(c)) {
        c = (char) buffer.readUnsignedByte();
      } else {
        break;
      }
    }
    buffer.readerIndex(buffer.readerIndex() - 1);
  }

  /**
   * Returns the line without its terminator and accepts CRLF or a bare LF. After a CR the next
   * byte is consumed; if it is not LF it is dropped and reading goes on. More than maxLineLength
   * content bytes throw TooLongFrameException, so a status line keeps at most 1024 characters.
   */
  private static String readLine(ChannelBuffer buffer, int maxLineLength)
      throws TooLongFrameException {
    StringBuilder sb = new StringBuilder(64);
    int lineLength = 0;
    while (true) {
      byte nextByte = buffer.readByte();
      if (nextByte == HttpConstants.CR) {
        nextByte = buffer.readByte();
        if (nextByte == HttpConstants.LF) {
          return sb.toString();
        }
      } else if (nextByte == HttpConstants.LF) {
        return sb.toString();
      } else {
        if (lineLength >= maxLineLength) {
          throw new TooLongFrameException("An HTTP line is larger than "
              + maxLineLength + " bytes.");
        }
        lineLength++;
        sb.append((char) nextByte);
      }
    }
  }

  private static DefaultHttpResponse createResponse(String[] initialLine) {
    // A non-numeric status code makes Integer.valueOf throw NumberFormatException, which
    // useStrategyOnChannel catches like any other exception.
    return new DefaultHttpResponse(HttpVersion.valueOf(initialLine[0]),
        new HttpResponseStatus(Integer.valueOf(initialLine[1]), initialLine[2]));
  }

  /**
   * Returns an exclusive end index: "ab  " gives 2, and an all-whitespace or empty string gives 0.
   */
  private static int lastNonWhitespaceIndex(String sb) {
    int i;
    for (i = sb.length(); i > 0; i--) {
      if (!Character.isWhitespace(sb.charAt(i - 1))) {
        break;
      }
    }
    return i;
  }

  enum State {
    SKIP_CONTROL_CHARS(), READ_INITIAL(), READ_HEADER(), READ_VARIABLE_LENGTH_CONTENT(), READ_FIXED_LENGTH_CONTENT();
  }

  /**
   * Unlike readLine it has no length limit, and a CR that is not followed by LF keeps the next
   * character in the line.
   */
  private static String readRawLine(ChannelBuffer responsebuffer) {
    StringBuilder sb = new StringBuilder(64);
    while (true) {
      char c = (char) responsebuffer.readByte();
      switch (c) {
        case '\r':
          c = (char) responsebuffer.readByte();
          // skip next
          if (c == '\n') {
            return sb.toString();
          }
          sb.append(c);
          break;
        case '\n':
          return sb.toString();
        default:
          sb.append(c);
      }
    }
  }

  /**
   * An empty first line means no headers, and the message keeps the headers it had; otherwise they
   * are cleared and rebuilt. A line starting with space or tab continues the previous header and
   * is joined with one space, so "X-A: 1" then "\t2" gives X-A = "1 2". A header is added only
   * when the next new header or the blank line appears, which is why the last one is added after
   * the loop. The returned state tells decode how to read the body.
   */
  private static State readHeaders(ChannelBuffer responsebuffer,
      DefaultHttpResponse message) {
    String line = readRawLine(responsebuffer);
    String name = null;
    String value = null;
    if (line.length() != 0) {
      message.clearHeaders();
      do {
        char firstChar = line.charAt(0);
        if (name != null && (firstChar == ' ' || firstChar == '\t')) {
          value = value + ' ' + line.trim();
        } else {
          if (name != null) {
            message.addHeader(name, value);
          }
          String[] header = splitHeaderLine(line);
          name = header[0];
          value = header[1];
        }

        line = readRawLine(responsebuffer);
      } while (line.length() != 0);
      if (name != null) {
        message.addHeader(name, value);
      }
    }
    if (isContentAlwaysEmpty(message)) {
      return State.SKIP_CONTROL_CHARS;
    } else if (HttpHeaders.getContentLength(message, -1L) >= 0) {
      return State.READ_FIXED_LENGTH_CONTENT;
    } else {
      return State.READ_VARIABLE_LENGTH_CONTENT;
    }
  }

  /**
   * The name ends at the first colon or whitespace, and the value starts after the first colon and
   * is trimmed at both ends. "Content-Length: 42" gives nameEnd 14, colonEnd 15 and valueStart 16,
   * so {"Content-Length", "42"}; "X-Empty:" gives an empty value.
   */
  private static String[] splitHeaderLine(String sb) {
    int length = sb.length();
    int nameStart;
    int nameEnd;
    int colonEnd;
    int valueStart;
    int valueEnd;

    nameStart = skipWhitespace(sb, 0);
    for (nameEnd = nameStart; nameEnd < length; nameEnd++) {
      char ch = sb.charAt(nameEnd);
      if (ch == ':' || Character.isWhitespace(ch)) {
        break;
      }
    }

    for (colonEnd = nameEnd; colonEnd < length; colonEnd++) {
      if (sb.charAt(colonEnd) == ':') {
        colonEnd++;
        break;
      }
    }

    valueStart = skipWhitespace(sb, colonEnd);
    if (valueStart == length) {
      return new String[] { sb.substring(nameStart, nameEnd), "" };
    }

    valueEnd = lastNonWhitespaceIndex(sb);
    return new String[] { sb.substring(nameStart, nameEnd),
        sb.substring(valueStart, valueEnd) };
  }

  protected static boolean isContentAlwaysEmpty(HttpMessage msg) {
    if (msg instanceof HttpResponse) {
      HttpResponse res = (HttpResponse) msg;
      int code = res.getStatus().getCode();
      // 1xx responses carry no body, except a 101 that is not a WebSocket handshake
      if (code >= 100 && code < 200) {
        return code != 101 || res.containsHeader("Sec-WebSocket-Accept");
      }
      switch (code) {
        case 204:
        case 205:
        case 304:
          return true;
        default:
          break;
      }
    }
    return false;
  }

  /**
   * The target buffer is sized to Content-Length and readBytes fills all of it, so fewer remaining
   * bytes than declared throw instead of giving a short body; bytes past the declared length stay
   * unread.
   */
  private static void readFixedLengthContent(ChannelBuffer responsebuffer,
      DefaultHttpResponse message) {
    long length = HttpHeaders.getContentLength(message, -1L);
    assert length <= Integer.MAX_VALUE;
    ChannelBuffer content = ChannelBuffers.buffer((int) length);
    responsebuffer.readBytes(content);
    message.setContent(content);
  }

  /**
   * An absent or unreadable content buffer leaves only the head; otherwise the head and content
   * are combined with wrappedBuffer into one buffer.
   */
  public static ChannelBuffer encode(HttpResponse res)
      throws UnsupportedEncodingException {
    ChannelBuffer buf = ChannelBuffers.dynamicBuffer(ByteOrder.BIG_ENDIAN,
        MAX_INITIAL_LINE_LENGTH);
    encodeInitialLine(buf, res);
    encodeHeaders(buf, res);
    // This CRLF closes the header block; without it the content would be read as one more header
    // line.
    buf.writeByte(HttpConstants.CR);
    buf.writeByte(HttpConstants.LF);
    ChannelBuffer content = res.getContent();
    if (content == null || !content.readable()) {
      return buf;
    } else {
      return ChannelBuffers.wrappedBuffer(new ChannelBuffer[] { buf, content });
    }
  }

  private static void encodeInitialLine(ChannelBuffer buf, HttpMessage response)
      throws UnsupportedEncodingException {
    HttpResponse res = (HttpResponse) response;
    // Writes for example "HTTP/1.1 200 OK\r\n"; encoding as ASCII turns any non-ASCII character
    // into '?'.
    buf.writeBytes(res.getProtocolVersion().toString().getBytes("ASCII"));
    buf.writeByte(HttpConstants.SP);
    buf.writeBytes(String.valueOf(res.getStatus().getCode()).getBytes("ASCII"));
    buf.writeByte(HttpConstants.SP);
    buf.writeBytes(String.valueOf(res.getStatus().getReasonPhrase()).getBytes(
        "ASCII"));
    buf.writeByte(HttpConstants.CR);
    buf.writeByte(HttpConstants.LF);
  }

  /**
   * ASCII is a standard charset every Java platform provides, so UnsupportedEncodingException is
   * not expected here and is wrapped in an unchecked Error.
   */
  private static void encodeHeaders(ChannelBuffer buf, HttpMessage message) {
    try {
      for (Map.Entry<String, String> h : message.getHeaders()) {
        encodeHeader(buf, h.getKey(), h.getValue());
      }
    } catch (UnsupportedEncodingException e) {
      Error error = new Error();
      error.initCause(e);
      throw error;
    }
  }

  /**
   * Each header entry becomes its own "Name: value\r\n" line, in the order getHeaders yields them.
   */
  private static void encodeHeader(ChannelBuffer buf, String header,
      String value) throws UnsupportedEncodingException {
    buf.writeBytes(header.getBytes("ASCII"));
    buf.writeByte(HttpConstants.COLON);
    buf.writeByte(HttpConstants.SP);
    buf.writeBytes(value.getBytes("ASCII"));
    buf.writeByte(HttpConstants.CR);
    buf.writeByte(HttpConstants.LF);
  }
}
