/*
 * Opens a downloaded file by building an ACTION_VIEW intent and starting it at once. Only the APP
 * resource type is handled, as an APK install, and every other type gives null. A missing file or
 * a missing handler is reported to the user with a toast, not an exception.
 */
package com.evvetia.app.common.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.evvetia.app.R;
import com.evvetia.app.AutoWifiApplication;
import com.brarofen.download.rpc.DownloadConstants;

import java.io.File;

public class FileUtil {
    private FileUtil() {
    }

    /**
     * Returns null for an empty path, a null type, a missing file or an unhandled type. For APP
     * the intent is returned even when starting it failed.
     */
    public static Intent getOpenFileIntent(String filePath, DownloadConstants.ResourceType type) {
        if (TextUtils.isEmpty(filePath) || type == null) {
            return null;
        }
        Context context = AutoWifiApplication.getAppContext();
        Intent intent = null;

        File file = new File(filePath);
        if (!file.exists()) {
            Toast.makeText(context, R.string.open_file_not_exist, Toast.LENGTH_SHORT).show();
            return intent;
        }

        Uri uri = getFixedUri(filePath);

        switch (type) {
            case APP:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                // The application context has no activity task, so starting an activity from it
                // needs NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context,
                            String.format(context.getString(R.string.open_resource_failed), file.getName()),
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }
        return intent;
    }
    
    private static Uri getFixedUri(String filePath) {
        Uri uri = Uri.parse(filePath);
        if (uri.getScheme() == null) {
            return Uri.fromFile(new File(filePath));
        }
        return uri;
    }
}
