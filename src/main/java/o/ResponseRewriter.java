package o;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.handler.codec.http.HttpHeaders;
import org.jboss.netty.handler.codec.http.HttpResponse;

import java.nio.charset.Charset;

/** Rewrites a response's body with regular expressions. */
public class ResponseRewriter {

  private static final String DEFAULT_CHARSET = "UTF-8";

  /**
   * Applies patterns[i] with replacements[i] to the whole body, in order, and sets Content-Length
   * to the new body's size. A null charset reads and writes the body as UTF-8.
   */
  public static void rewrite(HttpResponse response, String charset, String[] patterns,
      String[] replacements) {
    Charset cs = Charset.forName(charset == null ? DEFAULT_CHARSET : charset);
    ChannelBuffer content = response.getContent();
    String body = content.toString(cs);
    for (int i = 0; i < patterns.length; i++) {
      body = body.replaceAll(patterns[i], replacements[i]);
    }
    ChannelBuffer rewritten = ChannelBuffers.copiedBuffer(body, cs);
    response.setContent(rewritten);
    HttpHeaders.setContentLength(response, rewritten.readableBytes());
  }
}
