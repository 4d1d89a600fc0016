package common;

import android.os.RemoteException;

import o.Logger;

/** Submits one URL to a manager's service, logging a failure under the task's name. */
abstract class SubmitTask<M> implements Runnable {

  final M manager;
  final String url;

  SubmitTask(M manager, String url) {
    this.manager = manager;
    this.url = url;
  }

  @Override
  public void run() {
    try {
      submit();
    } catch (RemoteException e) {
      Logger.w(getClass().getSimpleName(), "submit failed: " + url, e);
    }
  }

  abstract void submit() throws RemoteException;
}
