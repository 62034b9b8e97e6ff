package com.evravik.noralighting.views.fragments.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import com.evravik.noralighting.R;
import com.evravik.noralighting.enums.RemoteButtons;

/**
 * <p/>
 * This class is a dialog to pick a remote button, or none.
 */
public class RemotesPickerDialogFragment extends BaseDialogFragment {
    //Listener
    private RemoteButtonsSelectedListener mListener;

    private int mSelectedButton;

    /**
     * Mandatory empty constructor for the fragment manager to recreate the fragment
     * if necessary
     */
    public RemotesPickerDialogFragment() {
    }

    /**
     * Alternative constructor for providing the current button id and the listener
     *
     * @param selectedButton <p>id of the button currently assigned, 0 for none</p>
     * @param listener       <p>dialog actions listener</p>
     */
    @SuppressLint("ValidFragment")
    public RemotesPickerDialogFragment(int selectedButton, RemoteButtonsSelectedListener listener) {
        mSelectedButton = selectedButton;
        mListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Rows follow the RemoteButtons order: buttons 1 to 4, then no button.
        final RemoteButtons[] buttons = RemoteButtons.values();
        String[] labels = new String[buttons.length];
        int checkedItem = -1;
        for (int i = 0; i < buttons.length; i++) {
            labels[i] = RemoteButtons.getButtonLabel(buttons[i]);
            if (buttons[i].getId() == mSelectedButton) {
                checkedItem = i;
            }
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.assign_a_button)
                .setSingleChoiceItems(labels, checkedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissed before the listener runs, as in AssignRemoteDialogFragment.
                        dismiss();
                        if (mListener != null) {
                            mListener.onButtonSelected(buttons[which].getId());
                        }
                    }
                })
                .create();
    }

    public interface RemoteButtonsSelectedListener {
        void onButtonSelected(int buttonSelected);
    }
}
