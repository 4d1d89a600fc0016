/*
 * Tests three parts of PhoenixCachedHttpResponse. The static cache helpers write a buffer to a
 * file and read it back whole or by range. FutureListener is looked up by name and by a stored
 * index. chooseListener decides whether the channel is closed after a write, going by HTTP
 * version, the Connection header and the chunk position. The file tests run in a TemporaryFolder,
 * so each test starts with no cache files.
 */
package com.brarofen.p4.webdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brarofen.p4.webdownload.PhoenixCachedHttpResponse.FutureListener;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.handler.codec.http.DefaultHttpChunk;
import org.jboss.netty.handler.codec.http.DefaultHttpRequest;
import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpChunk;
import org.jboss.netty.handler.codec.http.HttpMethod;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;

import o.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class PhoenixCachedHttpResponseTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private static String text(ChannelBuffer buffer) {
    return buffer.toString(StandardCharsets.US_ASCII);
  }

  @Test
  public void cachedResponseSurvivesWriteAndRangedRead() throws Exception {
    File file = new File(folder.getRoot(), "resource.cache");
    ChannelBuffer content = ChannelBuffers.copiedBuffer("0123456789", StandardCharsets.US_ASCII);
    assertTrue(PhoenixCachedHttpResponse.writeCache(content, file));
    // Writing must leave all 10 bytes readable, so the same buffer can still be sent after it is
    // cached.
    assertEquals(10, content.readableBytes());
    assertEquals("0123456789", text(PhoenixCachedHttpResponse.readCache(file)));
    // The arguments are offset and length. (3, 4) gives bytes 3 to 6, "3456"; (8, 2) ends exactly
    // at the tenth byte. (8, 3) would need an eleventh byte, so it returns null rather than a
    // short buffer.
    assertEquals("3456", text(PhoenixCachedHttpResponse.readCacheRange(file, 3, 4)));
    assertEquals("89", text(PhoenixCachedHttpResponse.readCacheRange(file, 8, 2)));
    assertNull(PhoenixCachedHttpResponse.readCacheRange(file, 8, 3));
  }

  @Test
  public void cacheFailsOnMissingFilesAndDirectories() throws Exception {
    ChannelBuffer content = ChannelBuffers.copiedBuffer("x", StandardCharsets.US_ASCII);
    // A null file gives false instead of throwing.
    assertFalse(PhoenixCachedHttpResponse.writeCache(content, null));
    assertNull(PhoenixCachedHttpResponse.readCache(new File(folder.getRoot(), "missing")));
    File full = folder.newFolder("full");
    new File(full, "child").createNewFile();
    // A directory with a child cannot serve as the cache file, so writing fails and reading gives
    // null. An empty directory is accepted and round-trips "x".
    assertFalse(PhoenixCachedHttpResponse.writeCache(content, full));
    assertNull(PhoenixCachedHttpResponse.readCache(full));
    File empty = folder.newFolder("empty");
    assertTrue(PhoenixCachedHttpResponse.writeCache(content, empty));
    assertEquals("x", text(PhoenixCachedHttpResponse.readCache(empty)));
  }

  @Test
  public void listenerByNameAndByStoredOrdinal() {
    // Lookup matches the lowercase name with underscores. A hyphenated name or null yields null
    // instead of throwing.
    assertSame(FutureListener.CLOSE_ON_FAILURE, FutureListener.findListenerByName("close_on_failure"));
    assertNull(FutureListener.findListenerByName("close-on-failure"));
    assertNull(FutureListener.findListenerByName(null));

    DatabaseHelper.ResourceUris info = new DatabaseHelper.ResourceUris();
    // The stored index picks a FutureListener constant by position; 2 gives NO_OP_LISTENER.
    info.listenerIndex = 2;
    PhoenixCachedHttpResponse response = new PhoenixCachedHttpResponse(ChannelBuffers.EMPTY_BUFFER, info);
    assertSame(FutureListener.NO_OP_LISTENER, response.getListener());
    // Index 3 is rejected in the constructor itself with IndexOutOfBoundsException, not later when
    // the listener is used.
    info.listenerIndex = 3;
    try {
      new PhoenixCachedHttpResponse(ChannelBuffers.EMPTY_BUFFER, info);
      throw new AssertionError("a bad stored listenerIndex was taken");
    } catch (IndexOutOfBoundsException expected) {
      // fails in the constructor
    }
  }

  @Test
  public void chooseListenerFollowsChunksAndKeepAlive() {
    HttpRequest keepAlive = new DefaultHttpRequest(HttpVersion.HTTP_1_1, HttpMethod.GET, "/");
    HttpRequest oldRequest = new DefaultHttpRequest(HttpVersion.HTTP_1_0, HttpMethod.GET, "/");
    HttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK);
    // An HTTP/1.1 request keeps the connection alive by default, so nothing closes. An HTTP/1.0
    // request without a keep-alive header closes it.
    assertSame(FutureListener.NO_OP_LISTENER,
        PhoenixCachedHttpResponse.chooseListener(keepAlive, response, null));
    assertSame(FutureListener.CLOSE,
        PhoenixCachedHttpResponse.chooseListener(oldRequest, response, null));

    HttpResponse closing = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK);
    // "Connection: close" on the response overrides the request's keep-alive.
    closing.headers().set("Connection", "close");
    assertSame(FutureListener.CLOSE,
        PhoenixCachedHttpResponse.chooseListener(keepAlive, closing, null));

    // a middle chunk never closes; the last one goes by the keep-alive rules
    closing.setChunked(true);
    HttpChunk middle = new DefaultHttpChunk(ChannelBuffers.wrappedBuffer(new byte[] {1}));
    assertSame(FutureListener.NO_OP_LISTENER,
        PhoenixCachedHttpResponse.chooseListener(keepAlive, closing, middle));
    // The last chunk ends the message, so the closing response now closes the channel.
    assertSame(FutureListener.CLOSE,
        PhoenixCachedHttpResponse.chooseListener(keepAlive, closing, HttpChunk.LAST_CHUNK));
  }
}
