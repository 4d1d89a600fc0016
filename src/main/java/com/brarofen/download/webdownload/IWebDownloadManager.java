/*
 * Contract for a web download manager: getResult takes an HTML string and returns a result holding
 * url, file path and a StatusCode, while cancel takes a URL and returns a boolean.
 */
package com.brarofen.download.webdownload;

public interface IWebDownloadManager {
    
    public final static int DEFAULT_VALUE = 1;
    
    public enum StatusCode {
        PAGE_LOAD_TIMEOUT,
        SRC_FOUND_TIMEOUT,
        SRC_NOT_FOUND,
        OK,
        PAGE_DOWNLOAD_ERROR,
        CANCELLED
    }
    
    public static class WebDownloadResult {
        public String url;
        public String filePath;
        public StatusCode statusCode;
    }
    
    WebDownloadResult getResult(String html);
    boolean cancel(String url);
}
