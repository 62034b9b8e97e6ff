/*
 * Shows a list of lighting scenes in a RecyclerView, followed by one footer row, and lets the user
 * open a scene, switch it on or off, or delete it. populateList merges each new scene list into
 * mScenes, matching scenes by address, then rebuilds mRows as those scenes plus one footer, which
 * is always the last row. The binding code reads rows from mRows, and the switch and delete
 * handlers change the same SceneView objects held in mScenes. A later populateList call therefore
 * overwrites the local on/off state with the status the scenes report. Scene details, membership
 * checks and removal all go through the scene presenter from the BaseHomeMvp listener.
 */
package com.evravik.noralighting.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evravik.noralighting.R;
import com.evravik.noralighting.adapters.holders.TelinkViewHolder;
import com.evravik.noralighting.enums.TelinkType;
import com.evravik.noralighting.helpers.ListOperator;
import com.evravik.noralighting.helpers.NavigationHelper;
import com.evravik.noralighting.managers.TrackingManager;
import com.evravik.noralighting.peripherals.telink.TelinkScene;
import com.evravik.noralighting.views.activities.BaseActivity;
import com.evravik.noralighting.views.fragments.SceneDetailFragmentV2;
import com.evravik.noralighting.views.fragments.dialogs.MessageYesNoDialogFragment;
import com.evravik.noralighting.views.interfaces.BaseHomeMvp;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class CurrentScenesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // The items to display in your RecyclerView
    @NonNull
    private List<SceneView> mScenes = new ArrayList<>();
    /**
     * Rows in display order: the SceneView entries of mScenes followed by one FooterView.
     * getItemCount and getItemViewType read it directly.
     */
    private List<Object> mRows = new ArrayList<>();
    private static final String TAG = CurrentScenesAdapter.class.getSimpleName();
    private static final int HEADER = 100;
    private static final int TELINK = 101;
    private static final int FOOTER = 102;
    /**
     * Used to inflate rows and read resources. The name, switch and delete clicks cast it to
     * BaseActivity, so it must be one for those clicks to work.
     */
    private Context mContext;
    /**
     * Supplies the scene presenter used for detail bundles, membership checks and removal.
     */
    private BaseHomeMvp mMvpListener;

    public CurrentScenesAdapter(Context context, BaseHomeMvp mvpListener) {
        this.mContext = context;
        this.mMvpListener = mvpListener;
    }

    public void populateList(List<TelinkScene> scenes) {
        // mRows is rebuilt on every call, but mScenes carries over between calls. Scenes already
        // known keep their place, new ones are appended in name order after them, and scenes no
        // longer given are dropped.
        this.mRows = new ArrayList<>();
        List<SceneView> currentScenes = new ArrayList<>();
        // Example: with mScenes holding B and C and the input A and C, A is not found and is
        // appended, C is refreshed in place, and retainAll drops B. The rows become C, A, footer.
        scenes = ListOperator.sortScenesByName(scenes);
        for (final TelinkScene scene : scenes) {
            // A fresh wrapper is built for each scene only to look up an existing entry. Equality
            // is by address, so it matches the old wrapper even when the TelinkScene object is a
            // new one.
            SceneView currentScene = new SceneView(scene, scene.getStatus().isPower(),
                    scene.getStatus().isOnline());
            currentScenes.add(currentScene);

            if (!this.mScenes.contains(currentScene)) {
                this.mScenes.add(currentScene);
            } else {
                // The power state, the online flag and the scene object are refreshed here.
                this.mScenes.get(this.mScenes.indexOf(currentScene)).setTurnedOn(scene.getStatus().isPower());
                this.mScenes.get(this.mScenes.indexOf(currentScene)).setOnline(scene.getStatus().isOnline());
                this.mScenes.get(this.mScenes.indexOf(currentScene)).setScene(scene);
            }
        }
        // retainAll also compares by address, so an entry survives only if some scene in this call
        // has the same address.
        this.mScenes.retainAll(currentScenes);
        this.mRows.addAll(this.mScenes);
        mRows.add(new FooterView());
        // The whole list is redrawn because positions may have shifted.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the footer type gets its own layout; every other type is inflated as a scene row.
        if (viewType == FOOTER) {
            View itemView = LayoutInflater.from(mContext)
                    .inflate(R.layout.row_home_footer, parent, false);
            return new FooterViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(mContext)
                    .inflate(R.layout.row_telink_v2, parent, false);
            return new TelinkViewHolder(itemView, TelinkType.SCENE);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Footer rows need no binding, so only scene rows are filled in.
        if (getItemViewType(position) == TELINK) {
            final SceneView scene = (SceneView) this.mRows.get(position);
            final TelinkViewHolder sceneViewHolder = (TelinkViewHolder) holder;
            sceneViewHolder.name.setText(scene.getScene().getName());
            sceneViewHolder.name.setTextColor(mContext.getResources().getColor(R.color.colorTextGray));
            // Offline scenes show their name in a lighter gray.
            if (scene.isOnline()) {
                sceneViewHolder.name.setTextColor(mContext.getResources().getColor(R.color.colorTextGray));
            } else {
                sceneViewHolder.name.setTextColor(mContext.getResources().getColor(R.color.colorGrayLight));
            }
            sceneViewHolder.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The detail bundle is fetched from the presenter by the scene's address at
                    // click time, not when the row is bound.
                    NavigationHelper.replaceFragment((BaseActivity) mContext, R.id.main_container,
                            SceneDetailFragmentV2.newInstance(
                                    mMvpListener.getScenePresenter()
                                            .getSceneBundle(scene.getScene().getAddress())), true);
                }
            });

            // A scene the presenter reports as having no existing members shows a no-member icon
            // instead of a toggle, and cannot be switched from this row.
            if (mMvpListener.getScenePresenter().hasExistingMembers(scene.getScene())) {
                if (scene.isTurnedOn()) {
                    sceneViewHolder.telinkSwitch.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.toggle_on));
                } else {
                    sceneViewHolder.telinkSwitch.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.toggle_off));
                }
                sceneViewHolder.telinkSwitch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The toggle flips the wrapper's local state and changes the image at
                        // once, without waiting for a status report. Turning on asks the scene for
                        // its last configuration rather than a fixed one.
                        if (scene.isTurnedOn()) {
                            scene.setTurnedOn(false);
                            scene.getScene().turnOff();
                            sceneViewHolder.telinkSwitch.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.toggle_off));
                        } else {
                            scene.setTurnedOn(true);
                            scene.getScene().turnOnLastConfiguration();
                            sceneViewHolder.telinkSwitch.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.toggle_on));
                        }
                        // Each tap is tracked under the same event, whichever way it switched.
                        TrackingManager.getInstance().trackEvent(mContext, "app_event_scenes_on_off", null);
                    }
                });
            } else {
                sceneViewHolder.telinkSwitch.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.no_member));
                // A recycled row may still hold the toggle of the scene it showed before.
                sceneViewHolder.telinkSwitch.setOnClickListener(null);
            }

            sceneViewHolder.swipeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final MessageYesNoDialogFragment dialogFragment = new MessageYesNoDialogFragment(mContext,
                            mContext.getString(R.string.please_confirm),
                            mContext.getString(R.string.delete_scene),
                            mContext.getString(R.string.no_cancel),
                            mContext.getString(R.string.yes_delete),
                            new MessageYesNoDialogFragment.MessageDialogConfirmActions() {
                                @Override
                                public void onDialogAction(MessageYesNoDialogFragment fragment) {
                                    fragment.dismiss();
                                    // Read before the presenter refreshes the list, after which the
                                    // row has no position until it is laid out again.
                                    int removedPosition = sceneViewHolder.getAdapterPosition();
                                    // The presenter removes the scene first. The same scene is
                                    // then taken out of both local lists by address, so the
                                    // adapter matches without a repopulate.
                                    mMvpListener.getScenePresenter().removeSceneOnHome(scene.getScene());
                                    mScenes.remove(scene);
                                    // Iterate over a copy so rows can be removed from mRows meanwhile
                                    List<Object> rows = new ArrayList<>(mRows);
                                    for (Iterator iterator = rows.iterator(); iterator.hasNext(); ) {
                                        Object row = iterator.next();

                                        if (row instanceof SceneView && row.equals(scene)) {
                                            mRows.remove(row);
                                        }
                                    }
                                    // Only the one position is announced, so the footer and the
                                    // other rows keep their views.
                                    notifyItemRemoved(removedPosition);
                                    // The swipe layout is closed without smooth animation after a
                                    // delete, and smoothly on cancel.
                                    sceneViewHolder.swipeLayout.close(false);
                                }

                                @Override
                                public void onDialogCancel() {
                                    sceneViewHolder.swipeLayout.close(true);
                                }
                            });
                    // The dialog is shown through the activity's support fragment manager under a
                    // fixed tag.
                    dialogFragment.show(((BaseActivity) mContext).getSupportFragmentManager(), "DELETE_ROW_DIALOG");
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mRows.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (mRows.get(position) instanceof FooterView) {
            return FOOTER;
        } else {
            return TELINK;
        }
    }

    /**
     * Wraps a TelinkScene with the power and online state to draw. Identity is the scene address,
     * so a wrapper stays the same list entry across refreshes even when the scene object is
     * replaced.
     */
    private class SceneView implements Comparable<SceneView> {

        TelinkScene scene;
        boolean isTurnedOn = false;
        boolean isOnline = false;

        SceneView(TelinkScene scene, boolean isTurnedOn, boolean isOnline) {
            this.scene = scene;
            this.isTurnedOn = isTurnedOn;
            this.isOnline = isOnline;
        }

        TelinkScene getScene() {
            return this.scene;
        }

        public void setScene(TelinkScene scene) {
            this.scene = scene;
        }

        boolean isTurnedOn() {
            return isTurnedOn;
        }

        void setTurnedOn(boolean turnedOn) {
            isTurnedOn = turnedOn;
        }

        public boolean isOnline() {
            return isOnline;
        }

        void setOnline(boolean online) {
            isOnline = online;
        }

        @Override
        public int compareTo(@NonNull SceneView scene) {
            // Orders by address bytes, compared one by one as signed values. When one address is a
            // prefix of the other, the shorter one comes first.
            return ByteBuffer.wrap(this.scene.getAddress()).compareTo(ByteBuffer.wrap(scene.getScene().getAddress()));
        }

        @Override
        public boolean equals(Object o) {
            // Two wrappers are equal when both address arrays hold the same bytes. The argument is
            // cast to SceneView, which is why the delete handler checks the row type first.
            return Arrays.equals(this.scene.getAddress(), ((SceneView) o).getScene().getAddress());
        }
    }

    /**
     * Marker object for the footer row; it holds no data.
     */
    private class FooterView {
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View view) {
            super(view);
        }
    }
}
