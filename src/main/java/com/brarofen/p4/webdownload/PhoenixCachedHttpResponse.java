/*
 * Wraps a Netty ChannelBuffer with a FutureListener that decides what happens to the channel once
 * a write of that content completes, and offers static helpers that write a buffer to a cache file
 * and read a file or byte range back into a buffer. A response built from cache takes its listener
 * from the index kept in DatabaseHelper.ResourceUris, mapped through FutureListener.valueOf(int).
 * chooseListener picks a listener for a live response from chunking and keep-alive state.
 */
package com.brarofen.p4.webdownload;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import common.HttpChunks;
import common.IoUtils;
import common.ResponseHolder;
import o.DatabaseHelper;
import o.Logger;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBufferInputStream;
import org.jboss.netty.buffer.ChannelBufferOutputStream;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.handler.codec.http.HttpHeaders;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponse;

public class PhoenixCachedHttpResponse implements ResponseHolder {
  private static final String TAG = "PhoenixCachedHttpResponse";
  private final ChannelBuffer content;
  private final FutureListener listener;
  private DatabaseHelper.ResourceUris cacheInfo;

  /**
   * Each constant overrides operationComplete, so the empty body below is only the default.
   * Ordinals are what ResourceUris.listenerIndex and getListenerOrdinal carry, so reordering or
   * inserting constants changes which listener an existing index selects.
   */
  public enum FutureListener implements ChannelFutureListener {
    CLOSE {
      @Override
      public void operationComplete(ChannelFuture future) {
        future.getChannel().close();
      }
    },
    CLOSE_ON_FAILURE {
      @Override
      public void operationComplete(ChannelFuture future) {
        if (!future.isSuccess()) {
          future.getChannel().close();
        }
      }
    },
    NO_OP_LISTENER {
      @Override
      public void operationComplete(ChannelFuture future) {
        Logger.i(TAG, "No op listener - write finished");
      }
    };

    @Override
    public void operationComplete(ChannelFuture future) {
    }

    /**
     * Matches case-insensitively and returns null for an unknown name, where the built-in
     * valueOf(String) would throw.
     */
    public static FutureListener findListenerByName(String name) {
      for (FutureListener l : values()) {
        if (l.name().equalsIgnoreCase(name)) {
          return l;
        }
      }
      return null;
    }

    /**
     * Overloads the generated valueOf(String) to map an ordinal back; with three constants only 0
     * to 2 are accepted, and anything else throws.
     */
    public static FutureListener valueOf(int ordinal) {
      if (ordinal < 0 || ordinal >= values().length) {
        throw new IndexOutOfBoundsException("Invalid ordinal");
      }
      return values()[ordinal];
    }
  }

  public PhoenixCachedHttpResponse(ChannelBuffer buf, FutureListener listener) {
    content = buf;
    this.listener = listener;
  }

  public PhoenixCachedHttpResponse(ChannelBuffer buf, DatabaseHelper.ResourceUris info) {
    this.content = buf;
    this.listener = FutureListener.valueOf(info.listenerIndex);
    this.cacheInfo = info;
  }

  public DatabaseHelper.ResourceUris getCacheInfo() {
    return this.cacheInfo;
  }

  @Override
  public ChannelBuffer getContent() {
    return content;
  }

  @Override
  public ChannelFutureListener getListener() {
    return listener;
  }

  public int getListenerOrdinal() {
    return listener.ordinal();
  }

  public String getListenerName() {
    return listener.name();
  }

  public static boolean writeCache(ChannelBuffer content, File file) {
    if (file == null) {
      return false;
    }
    Logger.d(TAG, "put cache into file: " + file.getPath());
    // A directory at the path is deleted so a file can be created there; if deletion fails,
    // opening the stream fails and the method returns false.
    if (file.isDirectory()) {
      file.delete();
    }
    if (!file.exists()) {
      try {
        file.createNewFile();
      } catch (IOException e) {
        Logger.i(TAG, "put cache make file error: ", e);
        return false;
      }
    }
    FileOutputStream fo = null;
    ChannelBufferInputStream contentIn = null;
    try {
      // Opening the stream truncates any existing file, so the file ends up holding only this
      // buffer's bytes.
      fo = new FileOutputStream(file);
      contentIn = new ChannelBufferInputStream(content);
      IoUtils.writeChannel(contentIn, fo);
    } catch (FileNotFoundException e) {
      Logger.i(TAG, "put cache file error: ", e);
      return false;
    } catch (IOException e) {
      Logger.i(TAG, "put cache io error: ", e);
      return false;
    } finally {
      IoUtils.closeQuietly(contentIn);
      IoUtils.closeQuietly(fo);
    }
    return true;
  }

  public static ChannelBuffer readCache(File file) {
    if (file == null || !file.exists() || file.isDirectory()) {
      Logger.d(TAG, "get cache from " + (file == null ? "null" : file.getPath()) + ", but file not exists");
      return null;
    }
    // Reads the whole file as the range from 0 to its length.
    return readCacheRange(file, 0, file.length());
  }

  /**
   * A range past the end returns null. For example, a 100-byte file with offset 90 and length 20
   * gives 110 > 100.
   */
  public static ChannelBuffer readCacheRange(File file, long offset, long length) {
    if (file == null || !file.exists() || file.isDirectory() || offset + length > file.length()) {
      Logger.d(TAG, "get cache from " + (file == null ? "null" : file.getPath()) + ", but file not exists");
      return null;
    }
    Logger.d(TAG, "get cache from path: " + file.getPath());

    FileInputStream fi = null;
    ChannelBuffer content = null;
    ChannelBufferOutputStream contentOut = null;
    try {
      fi = new FileInputStream(file);
      // A dynamic buffer grows as copyRange writes into it, so its size need not be known in
      // advance.
      content = ChannelBuffers.dynamicBuffer();
      contentOut = new ChannelBufferOutputStream(content);
      IoUtils.copyRange(fi, contentOut, offset, length);
    } catch (FileNotFoundException e) {
      Logger.i(TAG, "get from cache file error: ", e);
      return null;
    } catch (IOException e) {
      Logger.i(TAG, "get from cache io error: ", e);
      return null;
    } finally {
      IoUtils.closeQuietly(contentOut);
      IoUtils.closeQuietly(fi);
    }
    return content;
  }

  /**
   * Picks the listener for a write: no-op for middle chunks, close when
   * either side is not keep-alive, no-op otherwise.
   */
  public static FutureListener chooseListener(HttpRequest request,
                                      HttpResponse response, Object msg) {
    // A chunked response with a null msg skips this branch and falls to the keep-alive checks.
    if (response.isChunked() && null != msg) {
      if (HttpChunks.isLastChunk(msg)) {
        // Will be using regular listening rules - e.g. for keep alive
        Logger.i(TAG, "Last chunk...using normal closing rules");
      } else {
        Logger.i(TAG, "Using no-op listener on middle chunk");
        return FutureListener.NO_OP_LISTENER;
      }
    }
    // The request is checked before the response. For example, a keep-alive request answered by a
    // response without keep-alive still gets CLOSE from the second check, and a last chunk with
    // both sides keep-alive gets NO_OP_LISTENER.
    if (!HttpHeaders.isKeepAlive(request)) {
      Logger.i(TAG, "Using close listener since request is not keep alive:");
      return FutureListener.CLOSE;
    }
    if (!HttpHeaders.isKeepAlive(response)) {
      Logger.i(TAG, "Using close listener since response is not keep alive:");
      return FutureListener.CLOSE;
    }
    Logger.i(TAG, "Using no-op listener...");
    return FutureListener.NO_OP_LISTENER;
  }
}
