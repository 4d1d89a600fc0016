package com.evvetia.app.common.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/** Share intents and the chooser that sends them. */
public class ShareProvider {

    /** A text share of the content followed by the link; no link, no link line. */
    public static Intent getWechatUrlShareIntent(String title, String content, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(url) ? content : content + "\n" + url);
        return intent;
    }

    public static void showShareChooserDialog(Context context, Intent intent) {
        Intent chooser = Intent.createChooser(intent, intent.getStringExtra(Intent.EXTRA_TITLE));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
