/*
 * Runs HTTP file downloads on the shared thread pool and records each task as JSON in a private
 * preferences file under task_<id>, with the next id under next_id. addTask stores the task and
 * queues download, which moves it through running to success or failed, writing each status back
 * and telling the listener. The in-memory running and canceled sets tie cancel and isDownloading
 * to the live job, so both only see jobs of the current process. Success needs the whole body read
 * and the validator's approval, with an MD5 taken first when the policy asks.
 */
package lib;

import android.content.Context;
import android.content.SharedPreferences;

import com.brarofen.base.utils.ThreadPool;
import com.brarofen.download.listener.NetworkStatusStub;
import com.brarofen.download.rpc.InnerDownloadRequest;
import com.brarofen.rpc.http.client.PhoenixHttpClient;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import common.IoUtils;

/**
 * Downloads files over HTTP on the shared pool. Tasks are kept in a preferences file, so a new
 * process reads them back by tag; a task only runs in the process that added it.
 */
public class DownloadClient {

  private static final String TASKS = "download_tasks";
  private static final int BUFFER = 16 * 1024;

  private final DownloadFileValidator validator;
  private final Md5Policy md5Policy;
  private final NetworkStatusStub networkStatus;
  private final SizeConfirmedListener sizeListener;
  private final SharedPreferences tasks;
  /**
   * Ids whose pool job has not ended; filled before the job is queued, so isDownloading is true as
   * soon as addTask returns.
   */
  private final Set<Long> running = ConcurrentHashMap.newKeySet();
  /**
   * Cancel marks for running ids; the job checks them between writes and they are removed when the
   * job ends.
   */
  private final Map<Long, Boolean> canceled = new ConcurrentHashMap<Long, Boolean>();
  private volatile DownloadListener listener;

  public DownloadClient(Context context, DownloadFileValidator validator, Md5Policy md5Policy,
      NetworkStatusStub networkStatus, SizeConfirmedListener sizeListener) {
    this.validator = validator;
    this.md5Policy = md5Policy;
    this.networkStatus = networkStatus;
    this.sizeListener = sizeListener;
    this.tasks = context.getApplicationContext().getSharedPreferences(TASKS,
        Context.MODE_PRIVATE);
  }

  public void setListener(DownloadListener listener) {
    this.listener = listener;
  }

  /** Keeps the task and starts it; returns its id. */
  public synchronized long addTask(InnerDownloadRequest request) {
    // The method is synchronized, so two calls cannot read the same next_id; ids start at 1, and
    // the counter is committed before the task is saved.
    final DownloadInfo info = new DownloadInfo();
    info.id = tasks.getLong("next_id", 1);
    info.url = request.url;
    info.tag = request.tag;
    info.title = request.title;
    info.filePath = request.filePath;
    info.fileName = request.filePath;
    tasks.edit().putLong("next_id", info.id + 1).commit();
    save(info);
    running.add(info.id);
    ThreadPool.execute(new Runnable() {
      @Override
      public void run() {
        try {
          download(info);
        } finally {
          running.remove(info.id);
          canceled.remove(info.id);
        }
      }
    });
    return info.id;
  }

  public List<DownloadInfo> getDownloadInfos(List<String> tags) {
    List<DownloadInfo> infos = new ArrayList<DownloadInfo>();
    for (Map.Entry<String, ?> entry : tasks.getAll().entrySet()) {
      if (!entry.getKey().startsWith("task_")) {
        continue;
      }
      DownloadInfo info = read((String) entry.getValue());
      // Entries that fail to parse are skipped; an empty tag list yields an empty result.
      if (info != null && tags.contains(info.tag)) {
        infos.add(info);
      }
    }
    return infos;
  }

  /** True while the task runs in this process. */
  public boolean isDownloading(long id) {
    return running.contains(id);
  }

  /** Stops the task, forgets it and removes its file. */
  public void cancel(long id) {
    // Only a job still running is marked; the entry and file are removed in either case, and save
    // ignores marked ids, so a running job cannot write the entry back.
    if (running.contains(id)) {
      canceled.put(id, true);
    }
    DownloadInfo info = read(tasks.getString("task_" + id, null));
    tasks.edit().remove("task_" + id).commit();
    if (info != null) {
      new File(info.filePath).delete();
    }
  }

  private void download(DownloadInfo info) {
    // Without a connection the task fails at once and no request is made.
    if (networkStatus.getCurrentNetWorkStatus()
        == NetworkStatusStub.NetworkStatus.NETWORK_NO_CONNECTION) {
      changeStatus(info, DownloadInfo.STATUS_FAILED);
      return;
    }
    changeStatus(info, DownloadInfo.STATUS_RUNNING);
    PhoenixHttpClient client = new PhoenixHttpClient();
    InputStream in = null;
    OutputStream out = null;
    boolean done = false;
    try {
      HttpResponse response = client.execute(new HttpGet(info.url));
      HttpEntity entity = response.getEntity();
      if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK || entity == null) {
        changeStatus(info, DownloadInfo.STATUS_FAILED);
        return;
      }
      // Content length is negative when unknown, so the size is only reported when positive.
      info.total = entity.getContentLength();
      if (info.total > 0) {
        sizeListener.onSizeConfirmed(info);
        if (listener != null) {
          listener.onConfigSizeAchieved(info.id, info.total);
        }
      }
      Header type = entity.getContentType();
      if (type != null && listener != null) {
        listener.onMimeTypeAchieved(info.id, type.getValue());
      }
      File file = new File(info.filePath);
      file.getParentFile().mkdirs();
      in = entity.getContent();
      out = new FileOutputStream(file);
      byte[] buffer = new byte[BUFFER];
      int n;
      while ((n = in.read(buffer)) > 0) {
        // Checked before each write, so a cancel stops the copy within one 16 KB buffer; returning
        // here still runs the finally block.
        if (canceled.containsKey(info.id)) {
          return;
        }
        out.write(buffer, 0, n);
        info.downloaded += n;
        if (listener != null) {
          listener.onProgressChanged(info);
        }
      }
      // Reached only after the stream ends; any IOException leaves done false and the task fails
      // below.
      done = true;
    } catch (IOException e) {
      done = false;
    } finally {
      IoUtils.closeQuietly(in);
      IoUtils.closeQuietly(out);
      // Each download builds its own client, so its connection manager is shut down here.
      client.getConnectionManager().shutdown();
    }
    // A cancel that lands after the copy has finished still deletes the file and skips the status
    // change.
    if (canceled.containsKey(info.id)) {
      new File(info.filePath).delete();
      return;
    }
    if (done && md5Policy.needToCalculateMd5(info)) {
      info.md5 = md5(new File(info.filePath));
    }
    // A failed or rejected download loses its file before the failed status is saved.
    if (done && validator.isDownloadFileValid(info)) {
      changeStatus(info, DownloadInfo.STATUS_SUCCESS);
    } else {
      new File(info.filePath).delete();
      changeStatus(info, DownloadInfo.STATUS_FAILED);
    }
  }

  private void changeStatus(DownloadInfo info, int status) {
    info.status = status;
    // Saved before notifying, so a listener that reads the preferences sees the new status.
    save(info);
    if (listener != null) {
      listener.onStatusChanged(info);
    }
  }

  private synchronized void save(DownloadInfo info) {
    // Canceled tasks are never written, so an entry removed by cancel stays removed.
    if (canceled.containsKey(info.id)) {
      return;
    }
    try {
      JSONObject json = new JSONObject().put("id", info.id).put("url", info.url)
          .put("tag", info.tag).put("title", info.title).put("filePath", info.filePath)
          .put("downloaded", info.downloaded).put("total", info.total)
          .put("status", info.status);
      tasks.edit().putString("task_" + info.id, json.toString()).commit();
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Returns null for a missing entry or malformed JSON; fileName is rebuilt from filePath, and tag
   * and title fall back to null.
   */
  private static DownloadInfo read(String json) {
    if (json == null) {
      return null;
    }
    try {
      JSONObject object = new JSONObject(json);
      DownloadInfo info = new DownloadInfo();
      info.id = object.getLong("id");
      info.url = object.getString("url");
      info.tag = object.optString("tag", null);
      info.title = object.optString("title", null);
      info.filePath = object.getString("filePath");
      info.fileName = info.filePath;
      info.downloaded = object.getLong("downloaded");
      info.total = object.getLong("total");
      info.status = object.getInt("status");
      return info;
    } catch (JSONException e) {
      return null;
    }
  }

  private static String md5(File file) {
    InputStream in = null;
    try {
      MessageDigest digest = MessageDigest.getInstance("MD5");
      in = new FileInputStream(file);
      byte[] buffer = new byte[BUFFER];
      int n;
      while ((n = in.read(buffer)) > 0) {
        digest.update(buffer, 0, n);
      }
      // Pads to 32 hex digits because BigInteger drops leading zeros: a digest whose first byte is
      // 0x0a would otherwise print without its leading 0.
      return String.format("%032x", new BigInteger(1, digest.digest()));
    } catch (IOException | NoSuchAlgorithmException e) {
      // A read error or a missing algorithm gives null, which leaves info.md5 unset for the
      // validator.
      return null;
    } finally {
      IoUtils.closeQuietly(in);
    }
  }
}
