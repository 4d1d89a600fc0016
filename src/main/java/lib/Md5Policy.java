package lib;

/** Whether a finished file's MD5 is computed, before the validator sees the file. */
public interface Md5Policy {

  boolean needToCalculateMd5(DownloadInfo downloadInfo);
}
