package com.evravik.noralighting.views.fragments.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evravik.noralighting.R;
import com.evravik.noralighting.widgets.CustomEditText;
import com.evravik.noralighting.widgets.CustomTextView;

/**
 * <p/>
 * This class is a dialog showing a selectable message with an optional title.
 */
public class MessageSelectableDialogFragment extends BaseDialogFragment {
    //Listener
    private MessageDialogActions mListener;

    //Dialog UI
    private Context context;

    private View content;
    private CustomTextView mTitle;
    private CustomEditText mMessage;
    private CustomTextView mCloseButton;

    private String message;
    private String title;

    /**
     * Mandatory empty constructor for the fragment manager to recreate the fragment
     * if necessary
     */
    public MessageSelectableDialogFragment() {
    }


    /**
     * Alternative constructor for providing the Context, the message and the listener
     *
     * @param androidContext <p>android activity context</p>
     * @param listener       <p>dialog actions listener</p>
     */
    @SuppressLint("ValidFragment")
    public MessageSelectableDialogFragment(Context androidContext, String pMessage, MessageDialogActions listener) {
        // Values are kept only in fields. After recreation through the empty constructor the
        // title, message and listener are null.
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
    public MessageSelectableDialogFragment(Context androidContext, String pTitle, String pMessage, MessageDialogActions listener) {
        mListener = listener;
        context = androidContext;
        message = pMessage;
        title = pTitle;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Same flow as MessageDialogFragment, but the message sits in a CustomEditText so its text
        // can be selected.
        View messageDialog = inflater.inflate(R.layout.dialog_message_selectable, null);

        mMessage = (CustomEditText) messageDialog.findViewById(R.id.message);
        mTitle = (CustomTextView) messageDialog.findViewById(R.id.title);
        mCloseButton = (CustomTextView) messageDialog.findViewById(R.id.close_dialog_button);

        return messageDialog;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A null title or message leaves the layout text, so the single-message constructor keeps
        // the layout's title.
        if (title != null)
            mTitle.setText(title);
        if (message != null)
            mMessage.setText(message);

        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button does not dismiss by itself; with no listener it does nothing.
                if (mListener != null) {
                    mListener.onDialogDismiss(MessageSelectableDialogFragment.this);
                }
            }
        });
    }

    /**
     * Separate from MessageDialogFragment.MessageDialogActions because the callback passes this
     * dialog type.
     */
    public interface MessageDialogActions {
        void onDialogDismiss(MessageSelectableDialogFragment item);
    }
}
