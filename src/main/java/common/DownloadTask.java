package common;

import com.brarofen.p4.webdownload.WebDownloadActivity;

/** The test screen's download: its page's media, fetched through the screen's manager. */
public class DownloadTask implements Runnable {

  private final WebDownloadActivity activity;

  public DownloadTask(WebDownloadActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    WebDownloadActivity.MyWebDownloadManager.getInstance(activity)
        .download(WebDownloadActivity.PAGE_URL, null);
  }
}
