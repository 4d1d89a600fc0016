/*
 * Builds a dialog titled with the access point's SSID, with a message given as a resource id. The
 * disconnect button logs a yes and then calls the listener, when one is set, and the cancel button
 * only logs a no. Set the log type string before the dialog is shown, because it is used as soon
 * as the dialog is built.
 */
package com.evvetia.app.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.evvetia.app.R;
import com.evvetia.app.common.util.UMengHelper;
import com.evvetia.app.models.AccessPoint;

/** Asks whether to disconnect from an access point; logs its showing and answer under its type. */
public class DisconnectWifiDialogFragment extends DialogFragment {

    public interface ClickListener {
        void onConfirm();
    }

    private AccessPoint accessPoint;
    private String typeStringForLog;
    private ClickListener clickListener;

    public static DisconnectWifiDialogFragment newInstance(AccessPoint accessPoint, int message) {
        Bundle args = new Bundle();
        args.putInt("message", message);
        DisconnectWifiDialogFragment fragment = new DisconnectWifiDialogFragment();
        fragment.setArguments(args);
        // Only the message id goes in the arguments bundle; the access point is stored directly on
        // the instance.
        fragment.accessPoint = accessPoint;
        return fragment;
    }

    public void setTypeStringForLog(String typeStringForLog) {
        this.typeStringForLog = typeStringForLog;
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This logs each time the dialog is built, with the type string passed exactly as it is
        // set then.
        UMengHelper.logShowDialog(typeStringForLog);
        return new AlertDialog.Builder(getActivity())
                .setTitle(accessPoint == null ? null : accessPoint.ssid)
                .setMessage(getArguments().getInt("message"))
                .setPositiveButton(R.string.disconnect, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The yes is logged before the listener runs, and it is logged even when
                        // no listener is set.
                        UMengHelper.logClickDialogYes(typeStringForLog);
                        if (clickListener != null) {
                            clickListener.onConfirm();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UMengHelper.logClickDialogNo(typeStringForLog);
                    }
                })
                .create();
    }
}
