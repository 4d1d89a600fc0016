/*
 * Sorts a DownloadInfo status into finished or still under way; a failed status counts as neither.
 */
package lib;

/** Reads a DownloadInfo status. */
public class DownloadStatusHelper {

  public static boolean isDownloaded(int status) {
    return status == DownloadInfo.STATUS_SUCCESS;
  }

  public static boolean isDownloading(int status) {
    return status == DownloadInfo.STATUS_PENDING || status == DownloadInfo.STATUS_RUNNING;
  }
}
