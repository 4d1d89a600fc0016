/*
 * Matches a URL against an ordered array of serializable rules and applies the matching rule's
 * pattern/replacement pairs to a raw HTTP response held in a ChannelBuffer. Callers first get an
 * index from getUrlRuleIndexInStrategy and then pass it to useStrategyOnChannel. That method
 * decodes the bytes with ResponseChannelConverter, hands the pairs to ResponseRewriter.rewrite and
 * encodes the response back to bytes; a negative index returns the buffer untouched.
 */
package com.brarofen.p4.webdownload.strategy;

import android.net.Uri;
import android.text.TextUtils;

import com.brarofen.p4.webdownload.util.ResponseChannelConverter;

import java.io.Serializable;
import java.util.Map;
import java.util.regex.Pattern;

import o.ResponseRewriter;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.handler.codec.http.DefaultHttpResponse;

public class DynamicStrategy implements Serializable {
  private static final long serialVersionUID = 3353060445264365017L;
  public String version;
  public String identity;
  public UrlRules[] rules;

  /**
   * Returns the first rule that matches, so array order sets priority; a null entry ends the
   * search with -1, and rules after it are never tried.
   */
  public int getUrlRuleIndexInStrategy(String url) {
    for (int i = 0, len = rules.length; i < len; i++) {
      if (rules[i] == null) {
        return -1;
      }
      if (urlMatchPattern(url, rules[i].urlPattern)) {
        return i;
      }
    }
    return -1;
  }

  private boolean urlMatchPattern(String url, UrlPattern pattern) {
    Uri uri = Uri.parse(url);
    if (!stringMatch(uri.getScheme(), pattern.scheme)) {
      return false;
    }
    if (!stringMatch(uri.getHost(), pattern.host)) {
      return false;
    }
    if (!stringMatch(String.valueOf(uri.getPort()), pattern.port)) {
      return false;
    }
    if (!stringMatch(uri.getPath(), pattern.path)) {
      return false;
    }
    // Every listed parameter must be present and match, while query parameters not named in the
    // map are ignored.
    if (pattern.queryParams != null) {
      for (Map.Entry<String, String> entry : pattern.queryParams.entrySet()) {
        String value = uri.getQueryParameter(entry.getKey());
        if (value == null) {
          return false;
        }
        if (!stringMatch(value, entry.getValue())) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * An empty or null pattern accepts anything; otherwise matches() must cover the whole input, so
   * "cdn" does not match host "a.cdn.com" but ".*cdn.*" does.
   */
  private boolean stringMatch(String input, String pattern) {
    if (TextUtils.isEmpty(pattern)) {
      return true;
    }
    Pattern thePattern = Pattern.compile(pattern);
    return thePattern.matcher(input).matches();
  }

  public ChannelBuffer useStrategyOnChannel(ChannelBuffer originChannel, int ruleIndex) {
    if (ruleIndex < 0) {
      return originChannel;
    }
    UrlRules rule = this.rules[ruleIndex];
    try {
      DefaultHttpResponse response = ResponseChannelConverter.decode(originChannel);
      String[] patterns = new String[rule.cacheModifyRules.length];
      String[] replacements = new String[rule.cacheModifyRules.length];
      for (int i = 0, len = rule.cacheModifyRules.length; i < len; i++) {
        patterns[i] = rule.cacheModifyRules[i].pattern;
        replacements[i] = rule.cacheModifyRules[i].replacement;
      }
      // Patterns and replacements are paired by index, in the order the rule lists them.
      ResponseRewriter.rewrite(response, null, patterns, replacements);
      return ResponseChannelConverter.encode(response);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Reached only after an exception, so in that case callers get null rather than the original
    // buffer.
    return null;
  }

  static class UrlPattern implements Serializable {

    private static final long serialVersionUID = 1L;

    public String scheme;
    public String host;
    public String port;
    public String path;
    public Map<String, String> queryParams;
  }

  static class ModifyRules implements Serializable {

    private static final long serialVersionUID = 7961580763247613853L;

    public String pattern;
    public String replacement;
  }

  public static class UrlRules implements Serializable {

    private static final long serialVersionUID = 3189826099000823323L;

    UrlRules() {};

    public UrlPattern urlPattern;
    public ModifyRules[] cacheModifyRules;
  }
}
