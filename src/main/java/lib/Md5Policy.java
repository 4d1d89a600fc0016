package lib;

/** Decides whether a finished file's MD5 is computed. */
public interface Md5Policy {

  boolean needToCalculateMd5(DownloadInfo downloadInfo);
}
