package lib;

/** Whether a finished file's MD5 is wanted; DownloadClient takes one but computes no MD5. */
public interface Md5Policy {

  boolean needToCalculateMd5(DownloadInfo downloadInfo);
}
