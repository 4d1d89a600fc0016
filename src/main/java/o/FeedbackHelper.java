/*
 * Shows a dialog with one text field and, when the user taps send, posts the text as a UTF-8 form
 * to the feedback endpoint on a pool thread, then reports the outcome in a toast. The dialog's
 * button hands the text to send. Send gathers every form field on the calling thread before the
 * network work starts. The result comes back to the UI thread through the activity.
 */
package o;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.Toast;

import com.brarofen.base.utils.SystemUtil;
import com.brarofen.base.utils.ThreadPool;
import com.brarofen.rpc.http.client.PhoenixHttpClient;
import com.brarofen.udid.UDIDUtil;
import com.evvetia.app.R;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/** Lets the user write feedback and sends it, with the device id, channel and version, to the app's server. */
public class FeedbackHelper {

  private static final String URL = "http://api.evvetia.com/api/v1/feedback";

  private final Activity activity;

  public FeedbackHelper(Activity activity) {
    this.activity = activity;
  }

  /**
   * Builds and shows the dialog at once; cancel only closes it, and an empty text is still sent.
   */
  public void show() {
    final EditText input = new EditText(activity);
    input.setHint(R.string.feedback_hint);
    new AlertDialog.Builder(activity)
        .setTitle(R.string.menu_feedback)
        .setView(input)
        .setPositiveButton(R.string.feedback_send, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            send(input.getText().toString());
          }
        })
        .setNegativeButton(R.string.cancel, null)
        .show();
  }

  private void send(final String content) {
    final List<NameValuePair> params = new ArrayList<NameValuePair>();
    params.add(new BasicNameValuePair("content", content));
    params.add(new BasicNameValuePair("udid", UDIDUtil.getUdid(activity)));
    params.add(new BasicNameValuePair("channel", ChannelUtils.getChannel(activity)));
    params.add(new BasicNameValuePair("vc", String.valueOf(SystemUtil.getVersionCode(activity))));
    ThreadPool.execute(new Runnable() {
      @Override
      public void run() {
        // Stays false unless the server answers 200, so both an exception and any other status end
        // in the failure toast.
        boolean sent = false;
        try {
          HttpPost post = new HttpPost(URL);
          post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
          HttpResponse response = new PhoenixHttpClient().execute(post);
          sent = response.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
        } catch (Exception e) {
          Logger.w("FeedbackHelper", "feedback not sent", e);
        }
        final int message = sent ? R.string.feedback_sent : R.string.feedback_failed;
        // A toast must be shown on the UI thread, so the message is posted back through the
        // activity.
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
          }
        });
      }
    });
  }
}
