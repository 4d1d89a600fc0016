package lib;

/** Decides whether a finished file is kept. */
public interface DownloadFileValidator {

  boolean isDownloadFileValid(DownloadInfo downloadInfo);
}
