/*
 * Music-mode toggle shown as one clickable icon that swaps between on and off images. setUp
 * inflates the layout and installs the click handler. Each click flips state, derives isOn from
 * it, redraws the icon, shows a toast and reports the new value to the listener.
 */
package com.evravik.noralighting.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evravik.noralighting.R;

public class MusicSwitch extends LinearLayout {
	
	/**
	 * Called with the new value after each click, once the icon and the toast have been updated.
	 */
	public interface OnStartMusicListener {
		public void onSwitchStateChanged(boolean status);
	}

	private boolean isOn = false;
    /**
     * 0 means off and 1 means on; setupMusicSwitch and the click handler both keep it in step with
     * isOn.
     */
    private int state = 0;
	
	private ImageView mSwitchIcon;
	
	private OnStartMusicListener mMusicListener;
	
	public MusicSwitch(Context context) {
		super(context);
		setUp();
	}

	public MusicSwitch(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		setUp();
	}


	public MusicSwitch(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setUp();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public MusicSwitch(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        setUp();
    }
	
	/**
	 * Call this before the icon can be clicked, because the click handler calls mMusicListener
	 * without a null check. It stores the listener and status, then sets the icon to show that
	 * status.
	 */
	public void setupMusicSwitch(boolean status, OnStartMusicListener musicListener) {
		mMusicListener = musicListener;
		isOn = status;
		state = status ? 1 : 0; 
		mSwitchIcon.setImageDrawable(isOn ? getContext().getResources().getDrawable(R.mipmap.music_on) : getContext().getResources().getDrawable(R.mipmap.music_off));
	}

	private void setUp() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		addView(inflater.inflate(R.layout.view_music_switch, this, false));
		mSwitchIcon = (ImageView) findViewById(R.id.switch_icon);
		// isOn is still false at this point, so the icon shows music_off until setupMusicSwitch
		// gives a status.
		mSwitchIcon.setImageDrawable(isOn ? getContext().getResources().getDrawable(R.mipmap.music_on) : getContext().getResources().getDrawable(R.mipmap.music_off));
		mSwitchIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (state == 0) {
					state = 1;
				} else {
					state = 0;
				}

				isOn = (state == 1);

				switchIcon();

				mMusicListener.onSwitchStateChanged(isOn);
			}
		});
	}

	private void switchIcon() {
		mSwitchIcon.setImageDrawable(isOn ? getContext().getResources().getDrawable(R.mipmap.music_on) : getContext().getResources().getDrawable(R.mipmap.music_off));
		// The toast appears only on clicks, not when setupMusicSwitch sets the starting status.
		Toast.makeText(getContext(), isOn ? "Music Mode turned ON" : "Music Mode turned OFF", Toast.LENGTH_SHORT).show();
	}
}
