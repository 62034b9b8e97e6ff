/*
 * Home screen activity that hosts fragments in a main container and lazily creates the presenters
 * its screens use, attaching itself to each as their view. It routes the back key by the kind of
 * fragment shown and runs runtime permission requests for location and audio. Location answers go
 * to the fixture presenter and audio answers to the music presenter, either from checkPermissions
 * when the permission is already granted or otherwise from onRequestPermissionsResult. Back
 * presses on a detail fragment are published on a subject that one subscriber at a time,
 * registered through subscribeToBackFromDetailHandler, can react to.
 */
package com.evravik.noralighting.views.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.evravik.noralighting.R;
import com.evravik.noralighting.enums.Permissions;
import com.evravik.noralighting.helpers.NoraSchedulersHelper;
import com.evravik.noralighting.managers.datacontainers.ProcessItem;
import com.evravik.noralighting.presenters.DetailPresenter;
import com.evravik.noralighting.presenters.FixturePresenter;
import com.evravik.noralighting.presenters.MusicPresenter;
import com.evravik.noralighting.presenters.ProfilePresenter;
import com.evravik.noralighting.presenters.ScenePresenter;
import com.evravik.noralighting.presenters.TimerPresenter;
import com.evravik.noralighting.presenters.ZonePresenter;
import com.evravik.noralighting.views.fragments.ProfileFragment;
import com.evravik.noralighting.views.fragments.bases.BaseHomeFragment;
import com.evravik.noralighting.views.fragments.bases.BaseTelinkDetailFragment;
import com.evravik.noralighting.views.interfaces.BaseHomeMvp;
import com.evravik.noralighting.views.interfaces.FixtureMvpBase;
import com.evravik.noralighting.views.interfaces.ProfileMvp;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

public class BaseHomeActivity extends BaseNavigationActivity implements BaseHomeMvp, FixtureMvpBase, ProfileMvp {

    /**
     * Request codes matched in onRequestPermissionsResult; a result with any other code is
     * ignored.
     */
    private static final int AUDIO_PERMISSION = 101;
    private static final int LOCATION_PERMISSION = 102;
    /**
     * Passed as the last argument of the ProcessItem published on each back press from a detail
     * fragment.
     */
    private static final String ON_BACK_PRESSED_FROM_DETAIL = "ON_BACK_PRESSED_FROM_DETAIL";
    private FixturePresenter mFixturePresenter;
    private DetailPresenter mDetailPresenter;
    private ZonePresenter mZonePresenter;
    private ScenePresenter mScenePresenter;
    private ProfilePresenter mProfilePresenter;
    private TimerPresenter mTimerPresenter;
    private MusicPresenter mMusicPresenter;
    /**
     * Hot subject: an event emitted while nobody is subscribed is dropped and is not replayed to a
     * later subscriber.
     */
    private PublishSubject<ProcessItem<String>> mHandleBackDetailSubject;
    /**
     * Current back-event subscription, kept so that the next subscribe call can dispose it.
     */
    private Disposable mBackDetailDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        // getFixturePresenter creates and attaches the fixture presenter here, so setUpPresenters
        // below finds it non-null and only attaches it again.
        getFixturePresenter().checkPermissions();

        setUpPresenters();

        // The subject is created only at the end of onCreate; a subscribeToBackFromDetailHandler
        // call made before this point would find it null.
        mHandleBackDetailSubject = PublishSubject.create();
    }

    @Override
    public void onBackPressed() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.main_container);
        // On the two root screens, back closes the activity directly instead of popping any
        // fragment back stack.
        if (currentFragment instanceof BaseHomeFragment || currentFragment instanceof ProfileFragment) {
            finish();
        } else if (currentFragment instanceof BaseTelinkDetailFragment) {
            // Published before the default handling pops the detail; the consumer, observed on the
            // main thread, runs on a later main-thread turn after this method returns.
            mHandleBackDetailSubject.onNext(new ProcessItem<>(true, null, null, ON_BACK_PRESSED_FROM_DETAIL));
            super.onBackPressed();
        } else {
            // Any other fragment, or no fragment at all, gets the default back handling.
            super.onBackPressed();
        }
    }

    @Override
    public void subscribeToBackFromDetailHandler(Consumer<ProcessItem<String>> consumer) {
        // Each call replaces the previous subscriber, which is disposed, and a subscriber takes
        // one back event only: only the detail shown last acts on its back. Consumers always run
        // on the main thread.
        if (mBackDetailDisposable != null) {
            mBackDetailDisposable.dispose();
        }
        // After its one event the subscription completes; the stored disposable stays set, and
        // disposing it later has no further effect.
        mBackDetailDisposable = mHandleBackDetailSubject
            .take(1)
            .subscribeOn(NoraSchedulersHelper.observeOnSchedulerSingle())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(consumer);
    }

    /**
     * Reuses presenters that already exist by attaching this view again and creates the others;
     * only the fixture and profile presenters are set up here, and the rest are set up on the
     * first getter call.
     */
    private void setUpPresenters() {
        if (mFixturePresenter != null) {
            mFixturePresenter.attachView(this);
        } else {
            setupFixturePresenter();
        }

        if (mProfilePresenter != null) {
            mProfilePresenter.attachView(this);
        } else {
            setupProfilePresenter();
        }
    }

    private void setupDetailPresenter() {
        mDetailPresenter = new DetailPresenter();
        mDetailPresenter.attachView(this);
    }

    private void setupFixturePresenter() {
        mFixturePresenter = new FixturePresenter();
        mFixturePresenter.attachView(this);
    }

    private void setupProfilePresenter() {
        mProfilePresenter = new ProfilePresenter();
        mProfilePresenter.attachView(this);
        // Runs only when the profile presenter is first created, after it has been attached to
        // this view.
        mProfilePresenter.setupUserAttributes();
    }

    private void setupZonePresenter() {
        mZonePresenter = new ZonePresenter();
        mZonePresenter.attachView(this);
    }

    private void setupScenePresenter() {
        mScenePresenter = new ScenePresenter();
        mScenePresenter.attachView(this);
    }

    private void setupTimerPresenter() {
        mTimerPresenter = new TimerPresenter();
        mTimerPresenter.attachView(this);
    }

    private void setupMusicPresenter() {
        mMusicPresenter = new MusicPresenter();
        mMusicPresenter.attachView(this);
    }

    @Override
    public DetailPresenter getDetailPresenter() {
        // Each presenter getter creates its presenter on the first call and returns the same
        // instance afterwards; setup attaches this activity as the view before the presenter is
        // returned.
        if (mDetailPresenter == null) {
            setupDetailPresenter();
        }
        return mDetailPresenter;
    }

    @Override
    public FixturePresenter getFixturePresenter() {
        if (mFixturePresenter == null) {
            setupFixturePresenter();
        }
        return mFixturePresenter;
    }

    @Override
    public ZonePresenter getZonePresenter() {
        if (mZonePresenter == null) {
            setupZonePresenter();
        }
        return mZonePresenter;
    }

    @Override
    public ScenePresenter getScenePresenter() {
        if (mScenePresenter == null) {
            setupScenePresenter();
        }
        return mScenePresenter;
    }

    @Override
    public ProfilePresenter getProfilePresenter() {
        if (mProfilePresenter == null) {
            setupProfilePresenter();
        }
        return mProfilePresenter;
    }

    @Override
    public TimerPresenter getTimerPresenter() {
        if (mTimerPresenter == null) {
            setupTimerPresenter();
        }
        return mTimerPresenter;
    }

    @Override
    public MusicPresenter getMusicPresenter() {
        if (mMusicPresenter == null) {
            setupMusicPresenter();
        }
        return mMusicPresenter;
    }

    @Override
    public void checkPermissions(Permissions permission) {
        // A permission value with no case here does nothing. In each case, a permission that is
        // already granted is reported to the presenter at once as true, with no request made;
        // otherwise the request goes out with the enum's id as request code, and the answer
        // arrives in onRequestPermissionsResult.
        switch (permission) {
            case LOCATION_PERMISSION:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        // No rationale is shown; the request is made again
                        ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            Permissions.LOCATION_PERMISSION.getId());
                    } else {
                        ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            Permissions.LOCATION_PERMISSION.getId());
                    }
                } else {
                    mFixturePresenter.permissionsGranted(true);
                }
            break;

            case AUDIO_PERMISSION:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                        // No rationale is shown; the request is made again
                        ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.RECORD_AUDIO},
                            Permissions.AUDIO_PERMISSION.getId());
                    } else {
                        ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.RECORD_AUDIO},
                            Permissions.AUDIO_PERMISSION.getId());
                    }
                } else {
                    mMusicPresenter.permissionsGranted(true);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // requestCode is matched against this class's int constants.
        switch (requestCode) {
            case LOCATION_PERMISSION:
                // Only the first entry is checked, since each request asks for a single
                // permission. An empty result array, which Android returns when the request is
                // interrupted, counts as a denial: the presenter gets false and an error message
                // is shown.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mFixturePresenter.permissionsGranted(true);
                } else {
                    mFixturePresenter.permissionsGranted(false);
                    showMessageByString(getString(R.string.allow_location_permissions_error));
                }

                break;
            case AUDIO_PERMISSION:
                // Same rule as for location, reported to the music presenter with the audio error
                // message.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mMusicPresenter.permissionsGranted(true);
                } else {
                    mMusicPresenter.permissionsGranted(false);
                    showMessageByString(getString(R.string.allow_audio_permissions_error));
                }
                break;
        }
    }
}
