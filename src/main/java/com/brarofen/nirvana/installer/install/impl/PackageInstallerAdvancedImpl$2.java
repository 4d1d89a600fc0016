package com.brarofen.nirvana.installer.install.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brarofen.nirvana.installer.install.InstallCallback;

/**
 * One-shot receiver for a single install session; it forwards the broadcast with the captured
 * session id and callback.
 */
class PackageInstallerAdvancedImpl$2 extends BroadcastReceiver {
    final /* synthetic */ PackageInstallerAdvancedImpl this$0;
    final /* synthetic */ int val$sessionId;
    final /* synthetic */ InstallCallback val$wrapper;

    PackageInstallerAdvancedImpl$2(PackageInstallerAdvancedImpl this$0, int sessionId, InstallCallback wrapper) {
        this.this$0 = this$0;
        this.val$sessionId = sessionId;
        this.val$wrapper = wrapper;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Unregistering first means only the first broadcast delivered here is handled.
        this.this$0.context.unregisterReceiver(this);
        PackageInstallerAdvancedImpl.handleReceivedResult(this.this$0, intent, this.val$sessionId, this.val$wrapper);
    }
}
