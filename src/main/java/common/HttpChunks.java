package common;

import org.jboss.netty.handler.codec.http.HttpChunk;

/** Chunk checks for messages written to a channel. */
public class HttpChunks {

  /** True only for the chunk that ends a chunked body. */
  public static boolean isLastChunk(Object msg) {
    return msg instanceof HttpChunk && ((HttpChunk) msg).isLast();
  }
}
