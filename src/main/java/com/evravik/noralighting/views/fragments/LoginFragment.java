/*
 * Builds the sign-in screen. The fields are checked locally before the username and password go to
 * the onboarding presenter, and the sign-up button hands navigation to that presenter. Forgot
 * password chains three dialogs around CognitoManager.passwordRecovery: one asks for the username,
 * one tells the user the recovery code was sent, and one collects that code with a new password.
 * The continuation returned by Cognito is held in the closures until the last dialog submits.
 * Loading and message views come from the inherited mListener.
 */
package com.evravik.noralighting.views.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ForgotPasswordContinuation;
import com.evravik.noralighting.R;
import com.evravik.noralighting.helpers.StringsHelper;
import com.evravik.noralighting.managers.BLEManager.CallbackContext;
import com.evravik.noralighting.managers.CognitoManager;
import com.evravik.noralighting.managers.TrackingManager;
import com.evravik.noralighting.views.fragments.dialogs.ChangePasswordDialogFragment;
import com.evravik.noralighting.views.fragments.dialogs.ForgotPasswordDialogFragment;
import com.evravik.noralighting.views.fragments.dialogs.MessageDialogFragment;
import com.evravik.noralighting.widgets.CustomButton;
import com.evravik.noralighting.widgets.CustomEditText;
import com.evravik.noralighting.widgets.OnBoardingFieldView;

public class LoginFragment extends OnBoardingFragment
{
	private CustomButton mSignInButton;
	private CustomEditText mUsernameView;
	private OnBoardingFieldView mPasswordView;
	private View mForgotPasswordView;
	private View mSignUpButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The view references are cached here because setListeners, called from onViewCreated,
		// uses them all.
		View view = inflater.inflate(R.layout.fragment_login_v2, container, false);
		mSignInButton = view.findViewById(R.id.sign_in_button);
		mUsernameView = view.findViewById(R.id.username);
		mPasswordView = view.findViewById(R.id.password);
		mForgotPasswordView = view.findViewById(R.id.forgot_password);
		mSignUpButton = view.findViewById(R.id.sign_up_button);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		TrackingManager.getInstance().trackEvent(getActivity(), "app_screen_login", null);
		setListeners();
	}

	private void setListeners()
	{
		mPasswordView.enablePasswordMode(true);
		mPasswordView.setInputIconListener();
		mPasswordView.setInputListener(new OnBoardingFieldView.OnBoardingInputListener()
		{
			@Override
			public void onInputChanged(String value)
			{
				// The icon shows the current masking state: none for empty input, eye_closed while
				// the password is masked, and eye_open while it is visible.
				if (value == null || value.isEmpty())
				{
					mPasswordView.setInputIcon(0);
				}
				else
				{
					if (mPasswordView.passwordModeEnabled)
					{
						mPasswordView.setInputIcon(R.mipmap.eye_closed);
					}
					else
					{
						mPasswordView.setInputIcon(R.mipmap.eye_open);
					}
				}
			}
		});
		mSignUpButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				mListener.getOnBoardingPresenter().goToRegisterView();
			}
		});
		mSignInButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if(validateFields())
				{
					// The username is taken from the edit text's editable content, and the
					// password from the field's own input value.
					mListener.getOnBoardingPresenter().performLogin(String.valueOf(mUsernameView.getEditableText()),
							mPasswordView.getInputValue());
				}
			}
		});
		mForgotPasswordView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				new ForgotPasswordDialogFragment(new ForgotPasswordDialogFragment.ForgotPasswordDialogActions()
				{
					@Override
					public void onRecoveryRequested(String userName, final ForgotPasswordDialogFragment fragment)
					{
						mListener.showLoadingView();
						fragment.dismiss();
						// The username dialog is dismissed before the request starts, so only the
						// loading view is on screen until a callback fires.
						CognitoManager.getInstance().passwordRecovery(getActivity(),
								userName,
								new CallbackContext<ForgotPasswordContinuation>()
								{
									@Override
									public void onError(String message)
									{
										mListener.hideLoadingView();
										mListener.showMessageByString(message);
									}

									@Override
									public void onSuccess()
									{
										mListener.hideLoadingView();
										mListener.showMessageByString(getString(R.string.password_successfully_changed));
									}

									@Override
									public void sendResultData(final ForgotPasswordContinuation continuation)
									{
										// sendResultData delivers the continuation once a code is
										// needed. The loading view is hidden, and the user is told
										// the code was sent before being asked for it.
										mListener.hideLoadingView();
										new MessageDialogFragment(getActivity(), "", getString(R.string.recovery_password_sended),
												new MessageDialogFragment.MessageDialogActions()
												{
													@Override
													public void onDialogDismiss(MessageDialogFragment fragment)
													{
														fragment.dismiss();
														// The change-password dialog opens only after the
														// info dialog is dismissed, so the user sees the
														// notice first.
														new ChangePasswordDialogFragment(new ChangePasswordDialogFragment.ChangePasswordDialogActions()
														{
															@Override
															public void onRecoveryRequested(String code, String password,
																	ChangePasswordDialogFragment fragment)
															{
																// Code and password must be set on the continuation
																// before continueTask submits them. The loading view
																// shown here is hidden only by this flow's callback
																// handlers.
																mListener.showLoadingView();
																continuation.setPassword(password);
																continuation.setVerificationCode(code);
																continuation.continueTask();
																fragment.dismiss();
															}

															@Override
															public void onDialogDismiss(ChangePasswordDialogFragment fragment)
															{
																fragment.dismiss();
															}
														}).show(getActivity().getSupportFragmentManager(), "CHANGE_PASSWORD_DIALOG");
													}
												}).show(getActivity().getSupportFragmentManager(), "FORGOT_PASSWORD_DIALOG");
									}
								});
					}
				}).show(getActivity().getSupportFragmentManager(), "FORGOT-PASSWORD-DIALOG");
			}
		});
	}

	/**
	 * The username is checked first, so a bad username gives only the username toast. For example,
	 * a valid username with an empty password shows enter_your_password and returns false. With
	 * both filled, the password error is cleared and the method returns true.
	 */
	private boolean validateFields()
	{
		if(StringsHelper.validateField(mUsernameView.getText()))
		{
			if(mPasswordView.getInputValue() == null || mPasswordView.getInputValue().isEmpty())
			{
				Toast.makeText(getActivity(), R.string.enter_your_password, Toast.LENGTH_SHORT).show();
				return false;
			}
			else
			{
				mPasswordView.setError(null);
				return true;
			}
		}
		else
		{
			Toast.makeText(getActivity(), "Please enter your Username first", Toast.LENGTH_SHORT).show();
			return false;
		}
	}
}
