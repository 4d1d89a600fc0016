package lib;

/** Hears when a download's size is known. */
public interface SizeConfirmedListener {

  void onSizeConfirmed(DownloadInfo downloadInfo);
}
