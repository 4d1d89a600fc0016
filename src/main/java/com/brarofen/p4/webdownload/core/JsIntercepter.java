/*
 * Holds a process-wide configuration that maps hosts to named script rules and describes how a
 * fetched JavaScript file is rewritten. It serves lookups and rewritten scripts from that
 * configuration. loadConfig, or the static parseInto, fills the fields through parseConfig. The
 * lookup methods and fetchScript read those fields, so a config must be parsed before they are
 * called. fetchScript downloads a script synchronously, substitutes the first match of
 * scriptPattern, and keeps the result per rule id until clearCache. All public instance methods
 * are synchronized on the singleton, and refreshOnlineConfig starts a RefreshConfigTask at most
 * once every ten minutes.
 */
package com.brarofen.p4.webdownload.core;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.brarofen.rpc.http.client.PhoenixHttpClient;
import com.brarofen.rpc.http.request.AbstractHttpRequestBuilder;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import o.RefreshConfigTask;
import o.ApiRequest;
import o.Logger;
import o.WebDownloadUtils;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class JsIntercepter {
  private static final String TAG = JsIntercepter.class.getSimpleName();
  
  private static final String CONFIG_FILE_NAME = "walkman_web.cf";
  // parse sequence
  private List<JsRule> rules;
  /**
   * Rule ids that fetchScript accepts; read from the second config line.
   */
  private String[] keywords;
  /**
   * Regex that must be found somewhere in a script URL; find() is used, so a partial match is
   * enough.
   */
  private String urlPattern;
  private String extra;
  private String scriptPattern;
  /**
   * Replacement text. When more than one group index is configured it is used as a String.format
   * pattern, and the extra captured groups are passed in as its arguments.
   */
  private String scriptReplaceFormat;
  /**
   * The first entry picks the regex group whose text gets replaced; any further entries supply the
   * format arguments in order.
   */
  private Integer[] groupIndexes;
  private static JsIntercepter instance;
  /**
   * Keyed by rule id, so at most one rewritten script is kept per rule; scripts that did not match
   * are never stored.
   */
  private Map<String, CachedScript> scriptCache = new HashMap<String, CachedScript>();
  /**
   * Starting at 0 lets the first refresh pass the interval check.
   */
  private long lastRefreshTime = 0L;
  /**
   * 10 * 60 * 1000 = 600000 ms.
   */
  private static final long MIN_REFRESH_INTERVAL_MS = 10 * 60 * 1000L;
  
  private static final String TAB_SEPARATOR = "\t";
  private static final String COMMA_SEPARATOR = ",";
  private AsyncTask<Void, Void, OnlineJsConfig> refreshTask;
  
  private JsIntercepter(){}
  
  /**
   * The method is synchronized so that concurrent first calls create only one instance.
   */
  public static synchronized JsIntercepter getInstance(){
    if(instance == null){
      instance = new JsIntercepter();
    }
    
    return instance;
  }
  
  /**
   * Gives code outside the class access to the private parser. It takes no lock on t and does not
   * close r; the caller owns the reader.
   */
  public static void parseInto(JsIntercepter t, BufferedReader r) throws IOException{
    t.parseConfig(r);
  }
  
  public synchronized String getRuleIdForUrl(String url){
    try {
      // Hosts are compared by suffix, so a rule with host b.com matches a.b.com; the first
      // matching rule in config order wins. A malformed URL or no match returns null.
      String host = new URL(url).getHost();
      for(JsRule r : rules){
        if(host.endsWith(r.host)){
          return r.name;
        }
      }
    } catch (MalformedURLException e) {
      e.printStackTrace();
    }
    
    return null;
  }
  
  public synchronized String getScriptByName(String name){
    // Returns the script of the first rule whose name matches exactly, or null if none does.
    for(JsRule r : rules){
      if(r.name.equals(name)){
        return r.script;
      }
    }
    
    return null;
  }
  
  private boolean isWhitelisted(String ruleId){
    for(int i = 0; i < keywords.length; i++){
      if(keywords[i].equals(ruleId)) return true;
    }
    
    return false;
  }
  
  private boolean matchesUrlPattern(String url){
    // The pattern is compiled again on every call.
    Pattern pattern = Pattern.compile(urlPattern);
    Matcher matcher = pattern.matcher(url);
    return matcher.find();
  }

  // blocking
  public synchronized String fetchScript(String url, String ruleId, String referer){
    // Both gates must pass: the rule id is listed in keywords and urlPattern is found in the URL.
    // Otherwise nothing is fetched.
    if(!isWhitelisted(ruleId) || !matchesUrlPattern(url)){
      return null;
    }
    
    // Once a rule has a cached script, a request for a different URL under that rule returns null
    // without fetching. Only the first rewritten URL per rule is served until clearCache.
    if(isCached(ruleId)){
      CachedScript script = scriptCache.get(ruleId);
      if(script.url.equals(url)){
        return script.content;
      }else{
        return null;
      }
    }
    
    PhoenixHttpClient client = new PhoenixHttpClient();
    HttpGet request = new HttpGet(url);
    // Sends the page's referer with the request.
    request.addHeader("Referer", referer);
    try {
      HttpResponse response = client.execute(request);
      
      int status = response.getStatusLine().getStatusCode();
      // Only a 200 response body is used; any other status is logged and null is returned.
      if(status == HttpStatus.SC_OK){
        String content = EntityUtils.toString(response.getEntity());
        Logger.debug(TAG, "receive js : " + url);
        Pattern pattern = Pattern.compile(scriptPattern);
        Matcher matcher = pattern.matcher(content);
        Logger.debug(TAG, "has key word " + content.contains("new Audio"));

        
        if(matcher.find()){
          Logger.debug(TAG, "js matches : " + url);
          // With groupIndexes [2], the text of group 2 is replaced by scriptReplaceFormat as-is.
          // With [1, 2, 3], groups 2 and 3 fill the format, and the result replaces the text of
          // group 1. String.replace swaps every occurrence of that text in the script, not only
          // the matched position.
          if(groupIndexes.length <= 1){
            String g = matcher.group(groupIndexes[0]);
          content = content.replace(g, scriptReplaceFormat);
          }else{
            String[] groups = new String[groupIndexes.length - 1];
            for(int i = 0; i < groups.length ; i++){
              groups[i] = matcher.group(groupIndexes[i+1]);
            }
            String replacement = String.format(scriptReplaceFormat, (Object[])groups);
            String g = matcher.group(groupIndexes[0]);
            content = content.replace(g, replacement);
          }
          
          // Only rewritten scripts are cached. A script with no match is returned but fetched
          // again on the next call.
          scriptCache.put(ruleId, new CachedScript(url, content));	
        }
        
        // The content is returned whether or not it was rewritten.
        return content;
      }else{
        Logger.debug(TAG, "http failed on : " + url);
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    
    return null;
  }
  
  private boolean isCached(String ruleId){
    return scriptCache.containsKey(ruleId);
  }
  
  /**
   * Source priority is a file in the app's own storage, then a non-empty stored online config, then
   * the bundled asset. A refresh is requested afterwards even when parsing failed.
   */
  public synchronized void loadConfig(Context context){
    BufferedReader reader = null;
    try{
      File configFile = configFile(context);
      if (configFile.exists()) {
        reader = new BufferedReader(new FileReader(configFile));
      } else {
        // The stored online config is read twice: once to check that it is not empty, and again to
        // parse it.
        if (WebDownloadUtils.hasOnlineConfig(context) && !TextUtils.isEmpty(WebDownloadUtils.readOnlineConfig(context))) {
          reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(WebDownloadUtils.readOnlineConfig(context).getBytes())));
        } else {
          reader = new BufferedReader(new InputStreamReader(context.getAssets().open(CONFIG_FILE_NAME)));
        }
      }
      // A short or malformed config, such as a missing line or a field with fewer than three comma
      // parts, throws inside parseConfig. The exception is caught and logged, and any fields
      // assigned before the failure keep their new values.
      parseConfig(reader);
    }catch(IOException | RuntimeException e){
      e.printStackTrace();
    } finally {
      // The reader is closed whichever source was opened, including after a parse failure.
      if(reader != null){
        try {
          reader.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    refreshOnlineConfig(context);
  }
  
  /**
   * The config file in the app's own storage, where no other app writes; it goes before the stored
   * and the shipped config.
   */
  public static File configFile(Context context) {
    return new File(context.getFilesDir(), CONFIG_FILE_NAME);
  }

  private void parseConfig(BufferedReader reader) throws IOException{
    String line = reader.readLine();
    rules = new ArrayList<JsRule>();
    String[] rulesStrings = line.split(TAB_SEPARATOR);
    for(int i = 0; i < rulesStrings.length; i++){
      String[] props = rulesStrings[i].split(COMMA_SEPARATOR);
      // Each rule needs at least three comma parts; any parts after the third are ignored.
      rules.add(new JsRule(props[0], props[1], props[2]));
    }
    
    line = reader.readLine();
    keywords = line.split(TAB_SEPARATOR);
    line = reader.readLine();
    urlPattern = line;
    line = reader.readLine();
    extra = line;
    line = reader.readLine();
    scriptPattern = line;
    line = reader.readLine();
    String[] props = line.split(TAB_SEPARATOR);
    scriptReplaceFormat = props[0];
    
    String[] indexes = props[1].split(COMMA_SEPARATOR);
    groupIndexes = new Integer[indexes.length];
    for(int i = 0; i < groupIndexes.length; i++){
      groupIndexes[i] = Integer.parseInt(indexes[i]);
    }
  }
  
  public synchronized void refreshOnlineConfig(Context context){
    // Does nothing while a previous refresh task is pending or running.
    if(refreshTask != null && refreshTask.getStatus() != AsyncTask.Status.FINISHED) return;
    long now = System.currentTimeMillis();
    // With lastRefreshTime at T, a call at T + 599999 ms returns early, while a call at T + 600000
    // ms records the new time and starts a task.
    if(now - lastRefreshTime < MIN_REFRESH_INTERVAL_MS){
      return;
    }else{
      lastRefreshTime = now;
    }

    // execute() returns the task itself, which is kept so the next call can check its status.
    refreshTask = new RefreshConfigTask(this, context).execute();
  }
  
  public synchronized void clearCache(){
    scriptCache.clear();
  }
  
  public synchronized String getExtra(){
    return extra;
  }
  
  /**
   * A named rule: host is matched as a URL host suffix, and script is returned by getScriptByName.
   */
  class JsRule{
    private JsRule(String name, String host, String script) {
      this.name = name;
      this.host = host;
      this.script = script;
    }

    public final String name;
    public final String host;
    public final String script;
  }
  
  /**
   * Serializable result type of the refresh task, carrying a version number and a text field.
   */
  public class OnlineJsConfig implements Serializable{
    private static final long serialVersionUID = -2466403237404675810L;
    public int version;
    private OnlineJsConfig(){}
    public String hack;
  }
  
  /**
   * An ApiRequest to a fixed endpoint with a 2000 ms timeout that adds the config version as a
   * parameter.
   */
  public class H5ControlRequest extends ApiRequest{
    
    private static final String VERSION_KEY = "version";
    private static final String URL = "https://api.example/api/v1/h5Control";
    private static final int TIMEOUT_MS = 2000;

    private int version = 0;
    
    public H5ControlRequest(Context context) {
      super(context);
    }

    @Override
    protected String getUrl() {
      return URL;
    }
    
    public H5ControlRequest setVersion(int version){
      this.version = version;
      return this;
    }

    @Override
    protected void setParams(AbstractHttpRequestBuilder.Params p) {
      super.setParams(p);
      // The version is sent as a string and stays 0 unless setVersion was called.
      p.put(VERSION_KEY, String.valueOf(version));
    }
    
    @Override
    protected int getTimeout() {
      return TIMEOUT_MS;
    }
    
  }
    
  /**
   * Pairs a rewritten script with the URL it was fetched from, so fetchScript only serves it for
   * that same URL.
   */
  class CachedScript{
    private CachedScript(String url, String content) {
      this.url = url;
      this.content = content;
    }
    public final String url;
    public final String content;
  }
}
