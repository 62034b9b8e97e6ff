/*
 * Drives a Telink light from sound or from random party effects and publishes the data behind each
 * effect to one RxJava subscriber. In music mode, microphone audio is pitch-detected on a
 * dispatcher thread, and the handler only stores pitch, probability and the raw buffer in fields.
 * Every 150 ms a timer reads those fields, publishes the buffer and maps the pitch to an RGB
 * colour that is sent to the light on the UI thread. In party mode, one timer sets random palette
 * colours while a self-rescheduling one-shot timer publishes 16 random floats. Each disable method
 * stops its timers and restores the light's stored colour or brightness/temperature and its power
 * state.
 */
package com.evravik.noralighting.managers;

import android.graphics.Color;

import be.tarsos.dsp.AudioDispatcher;
import be.tarsos.dsp.AudioEvent;
import be.tarsos.dsp.AudioProcessor;
import be.tarsos.dsp.io.android.AudioDispatcherFactory;
import be.tarsos.dsp.pitch.PitchDetectionHandler;
import be.tarsos.dsp.pitch.PitchDetectionResult;
import be.tarsos.dsp.pitch.PitchProcessor;

import com.evravik.noralighting.helpers.NoraSchedulersHelper;
import com.evravik.noralighting.helpers.TelinkPresetBrighTempHelper;
import com.evravik.noralighting.managers.datacontainers.ProcessItem;
import com.evravik.noralighting.peripherals.telink.Telink;
import com.evravik.noralighting.peripherals.telink.TelinkEntity;
import com.evravik.noralighting.views.activities.BaseActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MusicManager extends BaseManager {

	/**
	 * These two bounds split the pitch probability three ways. Values above the high bound are
	 * kept. Values between the bounds, inclusive, reset the kept volume to 0. Values below the low
	 * bound leave the previous kept volume unchanged.
	 */
	private static final float MINIMUM_VOLUME_TOLERANCE_LOW = 0.80f;
	private static final float MINIMUM_VOLUME_TOLERANCE_HIGH = 0.816f;
	private static final String TAG = "MusicManager";
	private static final int FREQUENCY = 44100;
	private static final int BUFFER_SIZE = 2048;
	private static final long RANDOM_VOLUME_PLUS = 0;

	private static MusicManager instance;
	public boolean isMusicModeEnabled = false;
	public boolean isPartyModeEnabled = false;

	private AudioProcessor audioProcessor;
	private AudioDispatcher dispatcher;
	private Timer mAudioTimer;
	private TimerTask mAudioTask;
	private PublishSubject<ProcessItem<float[]>> mMusicPublishSubject;
	private PublishSubject<ProcessItem<float[]>> mPartyPublishSubject;
	private Disposable mMusicDisposable;
	private Disposable mPartyDisposable;
	private TelinkEntity mTelinkEntity;
	/**
	 * mFrequency and mVolume are written by the audio dispatcher thread and read by the timer
	 * thread; the mLast fields hold the last accepted values that setColor receives.
	 */
	private float mLastFrequency = 0f;
	private float mLastVolume = 0f;
	private float mFrequency = 0f;
	private float mVolume = 0f;
	private float[] mAudioBuffer;

	private float mCurrentPartyValue;
	private float mLastPartyValue;

	/**
	 * The party task picks colours at random from this palette. It needs at least two distinct
	 * entries, or the loop that avoids repeating the last index never ends.
	 */
	private int[] mPalette = new int[] {16711680, 65280, 255, 16776960, 16747520, 8388736};
	private int lastColorIndex;
	/**
	 * Intervals in milliseconds that are picked at random in party mode.
	 */
	private int[] mPartyIntervals = new int[]{250, 500, 750, 1000, 1250};
	private int mPartyInterval;
	private int colorIndex;
	private int mCommandInterval;

	private TimerTask mPartyRandomTask;
	private Timer mPartyRandomTimer;
	private long mPeriod;

	private MusicManager() {
	}

	public static MusicManager getInstance() {
		if (instance == null) {
			instance = new MusicManager();
			// Both subjects are created together with the instance, so consumers can subscribe
			// before any mode starts.
			instance.createPublicSubject();
		}
		return instance;
	}

	private void createPublicSubject() {
		mMusicPublishSubject = PublishSubject.create();
		mPartyPublishSubject = PublishSubject.create();
	}

	/**
	 * Disposes any party subscription first, so at most one of the two subscriptions set up here
	 * is live at a time. Consumers run on the Android main thread.
	 */
	public void subscribeToMusicSubject(Consumer<ProcessItem<float[]>> consumer) {
		unsubscribeToPartySubject();
		mMusicDisposable = mMusicPublishSubject.subscribeOn(NoraSchedulersHelper.observeOnSchedulerSingle())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(consumer);
	}

	public void subscribeToPartySubject(Consumer<ProcessItem<float[]>> consumer) {
		unsubscribeToMusicSubject();
		mPartyDisposable = mPartyPublishSubject
				.subscribeOn(NoraSchedulersHelper.observeOnSchedulerSingle())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(consumer);
	}

	public void unsubscribeToMusicSubject() {
		if (mMusicDisposable != null) {
			mMusicDisposable.dispose();
		}
	}

	public void unsubscribeToPartySubject() {
		if (mPartyDisposable != null) {
			mPartyDisposable.dispose();
		}
	}

	public void enableMusicMode(BaseActivity context, TelinkEntity telinkEntity) {
		// Captures the default microphone at FREQUENCY samples per second in buffers of
		// BUFFER_SIZE samples, with no overlap between buffers.
		dispatcher = AudioDispatcherFactory.fromDefaultMicrophone(FREQUENCY, BUFFER_SIZE, 0);
		this.mTelinkEntity = telinkEntity;
		isMusicModeEnabled = true;
		isPartyModeEnabled = false;
		PitchDetectionHandler handler = new PitchDetectionHandler() {
			@Override
			public void handlePitch(PitchDetectionResult pitchDetectionResult, AudioEvent audioEvent) {
				mFrequency = pitchDetectionResult.getPitch();
				// The detection probability is used as the volume measure.
				mVolume = pitchDetectionResult.getProbability();
				mAudioBuffer = audioEvent.getFloatBuffer();
			}
		};

		mAudioTimer = new Timer("MUSIC_TIMER");
		mAudioTask = new TimerTask() {
			@Override
			public void run() {
				// A pitch of -1 means no pitch was found, so the previous frequency is kept. For
				// volume, 0.9 is kept, 0.81 becomes 0, and 0.5 or 0 leave the previous value
				// unchanged.
				if (mFrequency != -1) {
					mLastFrequency = mFrequency;
				}
				if (mVolume != 0f) {
					if (mVolume > MINIMUM_VOLUME_TOLERANCE_HIGH) {
						mLastVolume = mVolume;
					} else if (mVolume >= MINIMUM_VOLUME_TOLERANCE_LOW && mVolume <= MINIMUM_VOLUME_TOLERANCE_HIGH) {
						// not loud enough, discard
						mLastVolume = 0;
					}
				}

				// mAudioBuffer can still be null if the timer fires before the first audio event
				// arrives.
				mMusicPublishSubject.onNext(new ProcessItem<>(true, null, null, mAudioBuffer));
				setColor(context, mLastFrequency,mLastVolume);
			}
		};


		// The first run happens immediately, then one run every 150 ms on the timer's own thread.
		mAudioTimer.schedule(mAudioTask, 0, 150);
		audioProcessor = new PitchProcessor(PitchProcessor.PitchEstimationAlgorithm.FFT_YIN, FREQUENCY, BUFFER_SIZE, handler);
		dispatcher.addAudioProcessor(audioProcessor);
		// The dispatcher's run loop blocks on this new thread until stop is called.
		new Thread(dispatcher, "Audio Dispatcher").start();
	}

	public void disableMusicMode(BaseActivity activity) {
		// Must only follow enableMusicMode; otherwise the timer and dispatcher fields are null
		// here.
		mAudioTimer.purge();
		mAudioTimer.cancel();
		mAudioTimer = null;
		dispatcher.stop();
		dispatcher.removeAudioProcessor(audioProcessor);
		dispatcher = null;
		isMusicModeEnabled = false;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Restores the stored RGB colour if one was set, otherwise the stored white/yellow
				// brightness and temperature, then reapplies the stored power state.
				if (mTelinkEntity.getStatus().isColorSet()) {
					mTelinkEntity.setColor(Color.argb(
							1,
							mTelinkEntity.getStatus().getRed(),
							mTelinkEntity.getStatus().getGreen(),
							mTelinkEntity.getStatus().getBlue()));
				} else {
					mTelinkEntity.setBightnessAndTemperature(
							Telink.translateWYLevelsColor(
									TelinkPresetBrighTempHelper.getRealTemperature(mTelinkEntity.getStatus().getTemperature()),
									TelinkPresetBrighTempHelper.getRealBrightness(mTelinkEntity.getStatus().getBrightness() * 100 / 140)
							)
					);
				}
				if (mTelinkEntity.getStatus().isPower()) {
					mTelinkEntity.turnOn();
				} else {
					mTelinkEntity.turnOff();
				}
			}
		});
	}

	public void enablePartyMode(TelinkEntity telinkEntity) {

		this.mTelinkEntity = telinkEntity;
		isPartyModeEnabled = true;
		isMusicModeEnabled = false;

		mAudioTimer = new Timer("PARTY_TIMER");

		mAudioTask = new TimerTask() {
			@Override
			public void run() {
				// Redraws until the index differs from the previous one, so consecutive commands
				// never repeat a colour.
				colorIndex = new Random().nextInt(mPalette.length);
				while (colorIndex == lastColorIndex) {
					colorIndex = new Random().nextInt(mPalette.length);
				}

				telinkEntity.setColor(mPalette[colorIndex]);
				lastColorIndex = colorIndex;

				mCommandInterval = mPartyIntervals[new Random().nextInt(mPartyIntervals.length)];
			}
		};

		mCommandInterval = mPartyIntervals[new Random().nextInt(mPartyIntervals.length)];
		// The first command is sent immediately, then repeats at the interval chosen just above.
		mAudioTimer.schedule(mAudioTask, 0, mCommandInterval);
		generateRandomPartyValue();
	}

	public void disablePartyMode(BaseActivity activity) {
		mAudioTimer.purge();
		mAudioTimer.cancel();
		mAudioTimer = null;
		// Locks the same monitor as the task's reschedule block. Once the field is null, the chain
		// stops because the task only reschedules while it is non-null.
		synchronized (this) {
			mPartyRandomTimer.purge();
			mPartyRandomTimer.cancel();
			mPartyRandomTimer = null;
		}
		isPartyModeEnabled = false;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mTelinkEntity.getStatus().isColorSet()) {
					mTelinkEntity.setColor(Color.argb(
							1,
							mTelinkEntity.getStatus().getRed(),
							mTelinkEntity.getStatus().getGreen(),
							mTelinkEntity.getStatus().getBlue()));
				} else {
					mTelinkEntity.setBightnessAndTemperature(
							Telink.translateWYLevelsColor(
									TelinkPresetBrighTempHelper.getRealTemperature(mTelinkEntity.getStatus().getTemperature()),
									TelinkPresetBrighTempHelper.getRealBrightness(mTelinkEntity.getStatus().getBrightness() * 100 / 140)
							)
					);
				}
				if (mTelinkEntity.getStatus().isPower()) {
					mTelinkEntity.turnOn();
				} else {
					mTelinkEntity.turnOff();
				}
			}
		});
	}

	/**
	 * Each timer runs once after 500 ms, and its task publishes and then creates a new timer
	 * through this same method, forming a chain.
	 */
	public void generateRandomPartyValue() {
		mPartyRandomTimer = new Timer("PARTY_GENERATOR_TIMER");

		mPartyRandomTask = new TimerTask() {
			@Override
			public void run() {

				List<Float> values = new ArrayList<>();
				// Fills 16 random floats, each different from the value drawn just before it,
				// including the last value of the previous batch.
				for (int i = 0; i < 16; i++) {
					mCurrentPartyValue =
							new Random().nextFloat();
					while (mCurrentPartyValue == mLastPartyValue || mCurrentPartyValue > 1.0f) {
						mCurrentPartyValue =
								new Random().nextFloat();
					}
					values.add(mCurrentPartyValue);
					mLastPartyValue = mCurrentPartyValue;
				}

				final float[] partyValues = new float[16];
				int index = 0;
				for (float value : values) {
					partyValues[index] = value;
					index++;
				}

				mPartyInterval = mPartyIntervals[new Random().nextInt(mPartyIntervals.length)];

				// Publishes before rescheduling, so a subscriber receives one batch about every
				// 500 ms plus the task's run time.
				mPartyPublishSubject.onNext(new ProcessItem<>(true, null, null, partyValues));
				// one-shot timer: reschedule with a fresh timer, unless disablePartyMode has run
				synchronized (MusicManager.this) {
					if (mPartyRandomTimer != null) {
						mPartyRandomTimer.cancel();
						generateRandomPartyValue();
					}
				}
			}
		};

		mPartyInterval = mPartyIntervals[new Random().nextInt(mPartyIntervals.length)];
		// The timer runs once with no period; the repeat comes only from the chain.
		mPartyRandomTimer.schedule(mPartyRandomTask, 500);
	}

	/**
	 * Maps pitch in Hz, clamped to 0–1600, onto a blue-green-red ramp when the volume is above
	 * 0.1, and sends black otherwise. At 150 Hz the result is red 0, green 0.5, blue 0.5. At 1000
	 * Hz it is red 250/600≈0.42, green ≈0.58, blue 0.
	 */
	private void setColor(BaseActivity activity, float frequency, float volume) {
		if (volume > 0.1) {
			if (frequency > 1600) {
				frequency = 1600;
			}
			float red = 0, blue = 0, green = 0;
			if (frequency <= 0) {
				// A pitch of zero or below is raised to a tiny positive value, which falls in the
				// pure-blue range.
				frequency = 0.000001f;
			}

			if (frequency > 750) {
				if (frequency < 1350) {
					red = (frequency - 750) / 600;
				} else if (frequency >= 1350) {
					red = 1;
				}
			} else {
				red = 0;
			}

			if (frequency > 50) {
				if (frequency < 250) {
					green = (frequency - 50) / 200;
				} else if (frequency >= 250 && frequency <= 750) {
					green = 1;
				} else if (frequency < 1350) {
					green = 1 - ((frequency - 750) / 600);
				} else {
					green = 0;
				}
			} else {
				green = 0;
			}

			if (frequency < 250) {
				if (frequency <= 50) {
					blue = 1;
				} else {
					blue = 1 - ((frequency - 50) / 200);
				}
			} else {
				blue = 0;
			}
			float finalR = red;
			float finalG = green;
			float finalB = blue;

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Each channel is scaled to 0–255 and truncated; for example, 0.42 gives 107.
					mTelinkEntity.setColor(Color.argb(1,
							(int) (finalR * 255),
							(int) (finalG * 255),
							(int) (finalB * 255)));
				}
			});
		} else {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Sending black when it is quiet keeps the light dark instead of holding the
					// last colour.
					mTelinkEntity.setColor(Color.BLACK);
				}
			});
		}
	}
}
