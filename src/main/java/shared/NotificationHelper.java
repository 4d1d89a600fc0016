package shared;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.os.Build;

/**
 * Posts the app's notifications, on one channel, through the NotificationManager; the service
 * they stand for (null when it isn't running) takes no part in posting them.
 */
public class NotificationHelper {
  private static final String CHANNEL = "status";

  private final Context context;
  private final NotificationManager manager;

  public NotificationHelper(Context context, Service service) {
    this.context = context;
    manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
  }

  public void show(int id, Notification notification, String tag) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      manager.createNotificationChannel(new NotificationChannel(CHANNEL,
          context.getApplicationInfo().loadLabel(context.getPackageManager()),
          NotificationManager.IMPORTANCE_LOW));
      notification = Notification.Builder.recoverBuilder(context, notification)
          .setChannelId(CHANNEL).build();
    }
    manager.notify(tag, id, notification);
  }

  public void cancelAll() {
    manager.cancelAll();
  }
}
