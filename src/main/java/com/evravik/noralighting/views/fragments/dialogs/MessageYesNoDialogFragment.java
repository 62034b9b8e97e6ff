package com.evravik.noralighting.views.fragments.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * <p/>
 * This class is a dialog asking the user to confirm or cancel, with an optional title.
 */
public class MessageYesNoDialogFragment extends BaseDialogFragment {
    //Listener
    private MessageDialogConfirmActions mListener;

    private String title;
    private String message;
    private String cancelText;
    private String confirmText;

    /**
     * Mandatory empty constructor for the fragment manager to recreate the fragment
     * if necessary
     */
    public MessageYesNoDialogFragment() {
    }

    /**
     * Alternative constructor for providing the Context, the texts and the listener
     *
     * @param androidContext <p>android activity context</p>
     * @param listener       <p>dialog actions listener</p>
     */
    @SuppressLint("ValidFragment")
    public MessageYesNoDialogFragment(Context androidContext, String pTitle, String pMessage, String pCancelText,
                                      String pConfirmText, MessageDialogConfirmActions listener) {
        // The values are kept only in fields; the dialog itself is built on the host activity.
        mListener = listener;
        title = pTitle;
        message = pMessage;
        cancelText = pCancelText;
        confirmText = pConfirmText;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // An empty title hides the title area.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The cancel button closes the dialog by itself before telling the listener.
                        if (mListener != null) {
                            mListener.onDialogCancel();
                        }
                    }
                })
                .setPositiveButton(confirmText, null)
                .create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Replaces the button's own click handling, so confirming does not close the
                // dialog: dismissal is left to the listener.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mListener != null) {
                            mListener.onDialogAction(MessageYesNoDialogFragment.this);
                        }
                    }
                });
            }
        });

        return dialog;
    }

    /**
     * Back or a touch outside the dialog counts as the cancel button.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mListener != null) {
            mListener.onDialogCancel();
        }
    }

    public interface MessageDialogConfirmActions {
        void onDialogAction(MessageYesNoDialogFragment dialog);

        void onDialogCancel();
    }
}
