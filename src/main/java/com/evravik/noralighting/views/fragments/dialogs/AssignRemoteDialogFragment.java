/*
 * Dialog offering four remote buttons plus a no-remote choice; each choice dismisses the dialog
 * first and then reports the matching RemoteButtons value to the listener given in the
 * constructor. The close button does not dismiss anything itself but tells the listener through
 * onDialogDismiss. Views are looked up in onCreateView and wired in onViewCreated, which relies on
 * that order. The listener is only set by the two-argument constructor, so an instance built with
 * the empty constructor reports no choice.
 */
package com.evravik.noralighting.views.fragments.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evravik.noralighting.R;
import com.evravik.noralighting.enums.RemoteButtons;
import com.evravik.noralighting.widgets.CustomButton;

/**
 * <p/>
 * This class is a dialog to assign a remote button.
 */
public class AssignRemoteDialogFragment extends BaseDialogFragment {
    //Listener
    private AssignButtonListener mListener;

    //Context
    private Context context;

    //Remote Buttons
    private View mButtonOne;
    private View mButtonTwo;
    private View mButtonThree;
    private View mButtonFour;

    //No Remote
    private CustomButton mAssignNoButton;

    //Close button
    private View mCloseButton;

    /**
     * Mandatory empty constructor for the fragment manager to recreate the fragment
     * if necessary
     */
    public AssignRemoteDialogFragment() {
    }


    /**
     * Alternative constructor for providing the Context and the listener
     *
     * @param androidContext <p>android activity context</p>
     */
    @SuppressLint("ValidFragment")
    public AssignRemoteDialogFragment(Context androidContext, AssignButtonListener listener) {
        // Held only in fields, not in arguments, so a dialog recreated by the fragment manager
        // through the empty constructor has neither value.
        mListener = listener;
        context = androidContext;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout_* attributes on the layout's root element are
        // not applied against a container.
        View remoteDialog = inflater.inflate(R.layout.dialog_assign_a_button, null);

        //Remote buttons
        mButtonOne = remoteDialog.findViewById(R.id.remote_button_one);
        mButtonTwo = remoteDialog.findViewById(R.id.remote_button_two);
        mButtonThree = remoteDialog.findViewById(R.id.remote_button_three);
        mButtonFour = remoteDialog.findViewById(R.id.remote_button_four);

        //No remote button
        mAssignNoButton = (CustomButton) remoteDialog.findViewById(R.id.assign_no_remote);

        //Close button
        mCloseButton = remoteDialog.findViewById(R.id.close_dialog_button);

        return remoteDialog;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //Setup listeners to the buttons
        //Button One
        mButtonOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the null check means the dialog closes even when no listener
                // is set.
                dismiss();
                if (mListener != null) {
                    // The dialog itself is passed so one listener can tell which dialog instance
                    // made the choice.
                    mListener.onRemoteSelected(RemoteButtons.BUTTON_1, AssignRemoteDialogFragment.this);
                }
            }
        });

        mButtonTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mListener != null) {
                    mListener.onRemoteSelected(RemoteButtons.BUTTON_2, AssignRemoteDialogFragment.this);
                }
            }
        });

        mButtonThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mListener != null) {
                    mListener.onRemoteSelected(RemoteButtons.BUTTON_3, AssignRemoteDialogFragment.this);
                }
            }
        });

        mButtonFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mListener != null) {
                    mListener.onRemoteSelected(RemoteButtons.BUTTON_4, AssignRemoteDialogFragment.this);
                }
            }
        });

        mAssignNoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mListener != null) {
                    // NO_BUTTON goes through the same callback as the four buttons, so the
                    // listener handles the no-remote choice as one more value.
                    mListener.onRemoteSelected(RemoteButtons.NO_BUTTON, AssignRemoteDialogFragment.this);
                }
            }
        });

        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener the close button does nothing, because this branch never
                // calls dismiss().
                if (mListener != null) {
                    mListener.onDialogDismiss(AssignRemoteDialogFragment.this);
                }
            }
        });
    }

    /**
     * onRemoteSelected arrives after the dialog has been dismissed; onDialogDismiss arrives from
     * the close button with the dialog still shown.
     */
    public interface AssignButtonListener {
        void onRemoteSelected(RemoteButtons button, AssignRemoteDialogFragment item);

        void onDialogDismiss(AssignRemoteDialogFragment item);
    }
}
