/*
 * Shows an upgrade prompt built from an UpgradeResponse. newInstance stores the response in the
 * fragment's arguments, and onCreateDialog reads it back to build the title and the positive
 * button's action. Because the response lives in the arguments Bundle, it is still there when the
 * system recreates the fragment.
 */
package com.brarofen.satellite.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.brarofen.upgradesdk.UpgradeResponse;
import com.evvetia.app.R;

/** Tells of a new version and, when the user agrees, opens where it is to be had. */
public class UpgradeDialogFragment extends DialogFragment {

  public static UpgradeDialogFragment newInstance(UpgradeResponse response) {
    Bundle args = new Bundle();
    // This key must match the one read in onCreateDialog.
    args.putSerializable("response", response);
    UpgradeDialogFragment fragment = new UpgradeDialogFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final UpgradeResponse response = (UpgradeResponse) getArguments().getSerializable("response");
    return new AlertDialog.Builder(getActivity())
        .setTitle(getString(R.string.upgrade_title, response.getVersionName()))
        .setPositiveButton(R.string.upgrade_now, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Passes the response's URL to whichever app handles ACTION_VIEW for it. The negative
            // button has no listener, so it only dismisses the dialog.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response.getUrl())));
          }
        })
        .setNegativeButton(R.string.upgrade_later, null)
        .create();
  }
}
