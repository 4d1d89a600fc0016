package lib;

/** Hears a download's status, progress, size and type; called on the download's thread. */
public interface DownloadListener {

  void onStatusChanged(DownloadInfo downloadInfo);

  void onProgressChanged(DownloadInfo downloadInfo);

  void onConfigSizeAchieved(long id, long configSize);

  void onMimeTypeAchieved(long id, String mimeType);
}
