/*
 * Exercises ResponseChannelConverter, which decodes raw HTTP response bytes in a Netty
 * ChannelBuffer into a DefaultHttpResponse and encodes that response back to bytes. One test reads
 * a real response from StubServer over a socket; the body must equal the data file, and encoding
 * must reproduce every byte. The other tests feed hand-written text to cover folded headers,
 * statuses without a body, refused bodies and an over-long status line.
 */
package com.brarofen.p4.webdownload.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.handler.codec.frame.TooLongFrameException;
import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import common.IoUtils;
import stubs.StubServer;

public class ResponseChannelConverterTest {

  /** The raw bytes of one response from the stand-in. */
  static byte[] fetchRaw(String path) throws Exception {
    // A server is started per call and stopped in finally, even when the socket or read fails.
    StubServer stub = StubServer.start();
    try (Socket socket = new Socket("127.0.0.1", stub.port())) {
      OutputStream out = socket.getOutputStream();
      // Connection: close asks the server to end the stream after one response, so reading to the
      // end yields exactly that response.
      out.write(("GET " + path + " HTTP/1.1\r\nHost: m.kugou.com\r\nReferer: http://m.kugou.com/\r\n"
          + "Connection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
      out.flush();
      InputStream in = socket.getInputStream();
      ByteArrayOutputStream raw = new ByteArrayOutputStream();
      IoUtils.copy(in, raw);
      return raw.toByteArray();
    } finally {
      stub.stop();
    }
  }

  private static DefaultHttpResponse decode(String text) throws TooLongFrameException {
    // ISO-8859-1 turns each char into one byte, so the text is the exact wire bytes.
    return ResponseChannelConverter.decode(
        ChannelBuffers.copiedBuffer(text, StandardCharsets.ISO_8859_1));
  }

  @Test
  public void responseFromStandInDecodesWithBodyAndEncodesBackByteForByte() throws Exception {
    byte[] raw = fetchRaw("/static/player.js");
    DefaultHttpResponse response = ResponseChannelConverter.decode(ChannelBuffers.wrappedBuffer(raw));
    assertEquals(200, response.getStatus().getCode());
    byte[] file = Files.readAllBytes(new File(StubServer.DATA, "static/player.js").toPath());
    ChannelBuffer body = response.getContent();
    byte[] bodyBytes = new byte[body.readableBytes()];
    body.getBytes(body.readerIndex(), bodyBytes);
    assertArrayEquals(file, bodyBytes);

    ChannelBuffer encoded = ResponseChannelConverter.encode(response);
    byte[] again = new byte[encoded.readableBytes()];
    encoded.readBytes(again);
    // A byte-for-byte match needs header order, spelling and line endings kept through the round
    // trip.
    assertArrayEquals(raw, again);
  }

  @Test
  public void foldedHeadersAndStatusesWithoutBody() throws Exception {
    // The blank lines before the status line are skipped. The tab-led continuation line folds into
    // "one two". Content-Length 3 keeps "abc" and leaves "def" unread.
    DefaultHttpResponse folded = decode("\r\n\r\nHTTP/1.1 200 OK\r\nX-Long: one\r\n\t two\r\n"
        + "Content-Length: 3\r\n\r\nabcdef");
    assertEquals("one two", folded.headers().get("X-Long"));
    assertEquals("abc", folded.getContent().toString(StandardCharsets.US_ASCII));

    // A 204 with no reason phrase gives an empty phrase and no body, and its Transfer-Encoding
    // header is dropped. Encoding it writes the status line with a trailing space.
    DefaultHttpResponse noContent = decode("HTTP/1.1 204\r\nTransfer-Encoding: chunked\r\n\r\n");
    assertEquals("", noContent.getStatus().getReasonPhrase());
    assertFalse(noContent.headers().contains("Transfer-Encoding"));
    assertFalse(noContent.getContent().readable());
    ChannelBuffer encoded = ResponseChannelConverter.encode(noContent);
    assertEquals("HTTP/1.1 204 \r\n\r\n", encoded.toString(StandardCharsets.US_ASCII));
  }

  @Test
  public void bodiesWithoutFixedAllowedLengthGiveNull() throws Exception {
    // A body without Content-Length is refused, as are Content-Length together with chunked and a
    // length of 104857601. 104857601 is 100 × 1024 × 1024 + 1, so the allowed length is at most
    // 100 MiB.
    assertNull(decode("HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\n\r\nabc"));
    assertNull(decode("HTTP/1.1 200 OK\r\nContent-Length: 3\r\nTransfer-Encoding: chunked\r\n\r\n"));
    assertNull(decode("HTTP/1.1 200 OK\r\nContent-Length: 104857601\r\n\r\n"));
  }

  @Test(expected = TooLongFrameException.class)
  public void statusLineOverLimitThrows() throws Exception {
    StringBuilder reason = new StringBuilder();
    // 13 chars of prefix plus a 1020-char reason make a 1033-char status line, which must exceed
    // the decoder's limit.
    while (reason.length() < 1020) {
      reason.append("x");
    }
    decode("HTTP/1.1 200 " + reason + "\r\n\r\n");
  }
}
