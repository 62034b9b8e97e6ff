package com.evravik.noralighting.views.fragments.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evravik.noralighting.R;
import com.evravik.noralighting.widgets.CustomTextView;

/**
 * <p/>
 * This class is a dialog showing a message with an optional title.
 */
public class MessageDialogFragment extends BaseDialogFragment {
    //Listener
    private MessageDialogActions mListener;

    //Dialog UI
    private Context context;

    private View content;
    private CustomTextView mTitle;
    private CustomTextView mMessage;
    private CustomTextView mCloseButton;

    private String message;
    private String title;

    /**
     * Mandatory empty constructor for the fragment manager to recreate the fragment
     * if necessary
     */
    public MessageDialogFragment() {
    }


    /**
     * Alternative constructor for providing the Context, the message and the listener
     *
     * @param androidContext <p>android activity context</p>
     * @param listener       <p>dialog actions listener</p>
     */
    @SuppressLint("ValidFragment")
    public MessageDialogFragment(Context androidContext, String pMessage, MessageDialogActions listener) {
        // The message and listener are kept only in fields. A fragment recreated through the empty
        // constructor shows the layout's default texts, and its close button does nothing.
        mListener = listener;
        context = androidContext;
        message = pMessage;
    }

    /**
     * Alternative constructor for providing the Context, the title, the message and the listener
     *
     * @param androidContext <p>android activity context</p>
     * @param listener       <p>dialog actions listener</p>
     */
    @SuppressLint("ValidFragment")
    public MessageDialogFragment(Context androidContext, String pTitle, String pMessage, MessageDialogActions listener) {
        // A null title or message leaves the matching view with its layout text.
        mListener = listener;
        context = androidContext;
        message = pMessage;
        title = pTitle;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters on the layout root are ignored.
        View messageDialog = inflater.inflate(R.layout.dialog_message, null);

        mMessage = (CustomTextView) messageDialog.findViewById(R.id.message);
        mTitle = (CustomTextView) messageDialog.findViewById(R.id.title);
        mCloseButton = (CustomTextView) messageDialog.findViewById(R.id.close_dialog_button);

        return messageDialog;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Null checks let the single-message constructor keep the layout's title.
        if (title != null)
            mTitle.setText(title);
        if (message != null)
            mMessage.setText(message);

        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissal is left to the listener; without one the dialog cannot be closed by
                // this button.
                if (mListener != null) {
                    mListener.onDialogDismiss(MessageDialogFragment.this);
                }
            }
        });
    }

    public interface MessageDialogActions {
        void onDialogDismiss(MessageDialogFragment item);
    }
}
