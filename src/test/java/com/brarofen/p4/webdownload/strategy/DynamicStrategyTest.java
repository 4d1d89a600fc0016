/*
 * Exercises DynamicStrategy, which chooses a rule index for a URL and rewrites a raw HTTP response
 * with that rule's modify rules. The rule helper builds UrlRules whose scheme pattern accepts http
 * or https, with host and path patterns, an optional pattern for the action query parameter, and
 * pattern/replacement pairs. getUrlRuleIndexInStrategy scans the rules array in order, and
 * useStrategyOnChannel applies the chosen rule to the buffer. The index -1 means that no rule
 * matched.
 */
package com.brarofen.p4.webdownload.strategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DynamicStrategyTest {

  /**
   * modify is read in pairs, so callers pass an even count; for example, four strings give two
   * ModifyRules.
   */
  private static DynamicStrategy.UrlRules rule(String host, String path, String query,
      String... modify) {
    DynamicStrategy.UrlRules rules = new DynamicStrategy.UrlRules();
    rules.urlPattern = new DynamicStrategy.UrlPattern();
    rules.urlPattern.scheme = "https?";
    rules.urlPattern.host = host;
    rules.urlPattern.path = path;
    if (query != null) {
      rules.urlPattern.queryParams = Collections.singletonMap("action", query);
    }
    rules.cacheModifyRules = new DynamicStrategy.ModifyRules[modify.length / 2];
    for (int i = 0; i < modify.length; i += 2) {
      rules.cacheModifyRules[i / 2] = new DynamicStrategy.ModifyRules();
      rules.cacheModifyRules[i / 2].pattern = modify[i];
      rules.cacheModifyRules[i / 2].replacement = modify[i + 1];
    }
    return rules;
  }

  private static DynamicStrategy strategy(DynamicStrategy.UrlRules... rules) {
    DynamicStrategy strategy = new DynamicStrategy();
    strategy.rules = rules;
    return strategy;
  }

  private static ChannelBuffer response(String body) {
    // Content-Length counts chars, which equals the UTF-8 byte count only because these bodies are
    // ASCII.
    return ChannelBuffers.copiedBuffer("HTTP/1.1 200 OK\r\nContent-Length: " + body.length()
        + "\r\n\r\n" + body, StandardCharsets.UTF_8);
  }

  @Test
  public void rewritesMatchingResponseAndLeavesAnotherAlone() {
    // Modify rules apply in order: "var autoplay=false;" becomes "var autoplay=true;", then "var
    // autoplay=1;". Content-Length must change from 19 to 15 to match the new body.
    DynamicStrategy strategy = strategy(rule("m\\.kugou\\.com", "/static/.*\\.js", null,
        "autoplay=false", "autoplay=true", "true", "1"));
    int index = strategy.getUrlRuleIndexInStrategy("http://m.kugou.com/static/player.js");
    assertEquals(0, index);
    ChannelBuffer rewritten = strategy.useStrategyOnChannel(response("var autoplay=false;"), index);
    assertEquals("HTTP/1.1 200 OK\r\nContent-Length: 15\r\n\r\nvar autoplay=1;",
        rewritten.toString(StandardCharsets.UTF_8));

    int other = strategy.getUrlRuleIndexInStrategy("http://m.kugou.com/index.html");
    assertEquals(-1, other);
    ChannelBuffer origin = response("var autoplay=false;");
    // With index -1 the same buffer object comes back untouched, not a copy.
    assertSame(origin, strategy.useStrategyOnChannel(origin, other));
  }

  @Test
  public void ruleIndexFollowsEachPartOfTheUrl() throws Exception {
    // An empty host or path pattern matches anything. The null entry at index 2 sits before a
    // catch-all rule, to show where the scan stops.
    DynamicStrategy strategy = strategy(rule("a\\.com", "", "play"), rule("", "/b", null),
        null, rule("", "", null));
    assertEquals(0, strategy.getUrlRuleIndexInStrategy("http://a.com/x?action=play"));
    // the query value and the host must match whole, and a listed parameter must be there
    assertEquals(-1, strategy.getUrlRuleIndexInStrategy("http://a.com/x?action=player"));
    assertEquals(-1, strategy.getUrlRuleIndexInStrategy("http://a.com/x"));
    // Rule 0 fails because its host must match whole, and sub.a.com does not. Rule 1 only asks for
    // path /b, so index 1 is chosen.
    assertEquals(1, strategy.getUrlRuleIndexInStrategy("https://sub.a.com/b?action=play"));
    // ftp fails the scheme pattern of both rules ahead of the null entry, so the scan ends without
    // a match.
    assertEquals(-1, strategy.getUrlRuleIndexInStrategy("ftp://a.com/b"));
    // the null rule ends the scan before the catch-all after it
    assertEquals(-1, strategy.getUrlRuleIndexInStrategy("http://c.com/"));

    DynamicStrategy.UrlRules port = rule("", "", null);
    port.urlPattern.port = "8080";
    assertEquals(0, strategy(port).getUrlRuleIndexInStrategy("http://c.com:8080/"));
    // A URL with no explicit port fails a port pattern; no default port is filled in.
    assertEquals(-1, strategy(port).getUrlRuleIndexInStrategy("http://c.com/"));

    // read back from its serialized form, the strategy finds the same rules
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
      out.writeObject(strategy);
    }
    DynamicStrategy read = (DynamicStrategy) new ObjectInputStream(
        new ByteArrayInputStream(bytes.toByteArray())).readObject();
    assertEquals(0, read.getUrlRuleIndexInStrategy("http://a.com/x?action=play"));
    assertEquals(1, read.getUrlRuleIndexInStrategy("https://sub.a.com/b?action=play"));
  }

  @Test
  public void undecodableResponseGivesNull() {
    // This response has no Content-Length, so it cannot be decoded and the result is null. A null
    // result differs from the unchanged buffer that index -1 gives.
    DynamicStrategy strategy = strategy(rule("", "", null, "a", "b"));
    assertNull(strategy.useStrategyOnChannel(
        ChannelBuffers.copiedBuffer("HTTP/1.1 200 OK\r\n\r\nabc", StandardCharsets.UTF_8), 0));
  }
}
