package lib;

/** One download task: where it goes, how far it is, and its status. */
public class DownloadInfo {

  public static final int STATUS_PENDING = 1;
  public static final int STATUS_RUNNING = 2;
  public static final int STATUS_SUCCESS = 3;
  public static final int STATUS_FAILED = 4;

  public long id;
  public String url;
  public String tag;
  public String title;
  /** The file's whole path; fileName is the same path, as progress reports name it. */
  public String filePath;
  public String fileName;
  public long downloaded;
  public long total;
  /** The finished file's MD5 in lower-case hex, where the Md5Policy asked for it. */
  public String md5;
  int status = STATUS_PENDING;

  public int getStatus() {
    return status;
  }
}
