/*
 * Builds an alert dialog from four string resource ids kept in the arguments bundle: a title, a
 * message and two button labels. The positive button calls onConfirm and the negative button calls
 * onCancel on the listener, when one is set.
 */
package com.evvetia.app.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/** A dialog with a title, a message and two buttons, reporting which one was pressed. */
public class ConfirmAndCancelDialogFragment extends DialogFragment {

    public interface ClickListener {
        void onConfirm();

        void onCancel();
    }

    private ClickListener clickListener;

    /**
     * The ids go in the arguments under the keys title, message, yes and no, which onCreateDialog
     * reads back, so create the dialog through this factory.
     */
    public static ConfirmAndCancelDialogFragment newInstance(int title, int message, int yes, int no) {
        Bundle args = new Bundle();
        args.putInt("title", title);
        args.putInt("message", message);
        args.putInt("yes", yes);
        args.putInt("no", no);
        ConfirmAndCancelDialogFragment fragment = new ConfirmAndCancelDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getInt("title"))
                .setMessage(args.getInt("message"))
                .setPositiveButton(args.getInt("yes"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // AlertDialog buttons close the dialog on their own, so with no listener
                        // set a press only closes it.
                        if (clickListener != null) {
                            clickListener.onConfirm();
                        }
                    }
                })
                .setNegativeButton(args.getInt("no"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (clickListener != null) {
                            clickListener.onCancel();
                        }
                    }
                })
                .create();
    }
}
