/*
 * Shows a horizontal, non-scrolling color picker list with two buttons that switch it between RGB
 * and palette modes. onCreate reads the device type, the RGB flag and the starting color from the
 * arguments bundle, and onCreateView binds the views. onViewCreated then calls setupView, which
 * picks the first mode, builds the adapter and wires the two buttons. The current mode lives in
 * mMode: each button press sets it, restyles both buttons and reconfigures the adapter with the
 * same mColor.
 */
package com.evravik.noralighting.views.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evravik.noralighting.R;
import com.evravik.noralighting.adapters.ColorPickerAdapter;
import com.evravik.noralighting.adapters.layouts.CustomLinearLayoutManager;
import com.evravik.noralighting.enums.TelinkType;
import com.evravik.noralighting.views.fragments.bases.BaseFragment;
import com.evravik.noralighting.views.interfaces.OnBundleNeed;
import com.evravik.noralighting.widgets.CustomButton;

public class ColorPickersFragment extends BaseFragment {

    //region ColorMode
    public enum ColorMode {
        RGB_MODE, PALETTE_MODE
    }

    //endregion

    //region Variables
    private ColorMode mMode;
    private int mColor;
    private TelinkType mType;
    private ColorPickerAdapter mColorPickerAdapter;
    /**
     * Defaults to false, so when no arguments are present the picker opens in palette mode.
     */
    private boolean mColorRGBSet = false;
    /**
     * Only the one-argument constructor sets this. A fragment built through the no-argument
     * constructor keeps it null, and it is passed to the adapter as is.
     */
    private OnBundleNeed mOnBundleNeed;
    //endregion

    //region Views
    private RecyclerView mColorPicker;
    private CustomButton mRGBSwitch;
    private CustomButton mPaletteSwitch;
    //endregion

    //region Intents
    @SuppressLint("ValidFragment")
    public ColorPickersFragment(OnBundleNeed onBundleNeed) {
        this.mOnBundleNeed = onBundleNeed;
    }

    /**
     * Android needs a public no-argument constructor to recreate a fragment. The arguments bundle
     * restores the type and color fields, but not mOnBundleNeed.
     */
    public ColorPickersFragment(){}

    public static ColorPickersFragment newInstance (OnBundleNeed onBundleNeed){
        ColorPickersFragment fragment = new ColorPickersFragment(onBundleNeed);
        // The bundle comes from the caller, so it must hold the "TELINK_TYPE", "IS_COLOR_RGB" and
        // "COLOR" keys that onCreate reads.
        fragment.setArguments(onBundleNeed.getBundle());
        return fragment;
    }
    //endregion

    //region Lifecyle
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Missing keys give Bundle defaults: a null type, false for the RGB flag and 0 for the
            // color.
            mType = (TelinkType) getArguments().getSerializable("TELINK_TYPE");
            mColorRGBSet = getArguments().getBoolean("IS_COLOR_RGB");
            mColor = getArguments().getInt("COLOR");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_color_pickers, container, false);

        //region Views
        mColorPicker = v.findViewById(R.id.color_picker);
        mPaletteSwitch = v.findViewById(R.id.palette_switch);
        mRGBSwitch = v.findViewById(R.id.rgb_switch);
        //endregion

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupView();
    }

    private void setupView(){

        // For example, IS_COLOR_RGB true opens in RGB_MODE, and false or absent opens in
        // PALETTE_MODE.
        mMode = mColorRGBSet ? ColorMode.RGB_MODE : ColorMode.PALETTE_MODE;

        CustomLinearLayoutManager manager = new CustomLinearLayoutManager(getActivity());
        // Scrolling is turned off on the custom manager, so the user cannot scroll the picker row.
        manager.setScrollEnabled(false);
        manager.setReverseLayout(false);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mColorPicker.setLayoutManager(manager);
        mColorPicker.setHasFixedSize(true);
        // Styles the buttons from the mMode chosen above, so it must run after that assignment.
        setupModeSwitch();

        mColorPickerAdapter = new ColorPickerAdapter(getActivity(), mListener, mOnBundleNeed, mType);
        mColorPicker.setAdapter(mColorPickerAdapter);

        // Passes the starting mode and the color read from the arguments.
        mColorPickerAdapter.configPicker(mMode, mColor);

        mPaletteSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mColor is never updated in this class, so switching modes always reconfigures
                // with the initial color.
                mMode = ColorMode.PALETTE_MODE;
                setupModeSwitch();
                mColorPickerAdapter.configPicker(mMode, mColor);
            }
        });

        mRGBSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMode = ColorMode.RGB_MODE;
                setupModeSwitch();
                mColorPickerAdapter.configPicker(mMode, mColor);
            }
        });
    }

    private void setupModeSwitch(){
        // The selected button gets the selector background and blue text, and the other button
        // loses its background and turns gray.
        if (mMode == ColorMode.PALETTE_MODE) {
            mPaletteSwitch.setBackground(getResources().getDrawable(R.mipmap.switch_selector));
            mPaletteSwitch.setTextColor(getResources().getColor(R.color.colorBlueIcons));
            mRGBSwitch.setBackground(null);
            mRGBSwitch.setTextColor(getResources().getColor(R.color.colorGrayMedium));
        }else if (mMode == ColorMode.RGB_MODE){
            mRGBSwitch.setBackground(getResources().getDrawable(R.mipmap.switch_selector));
            mRGBSwitch.setTextColor(getResources().getColor(R.color.colorBlueIcons));
            mPaletteSwitch.setBackground(null);
            mPaletteSwitch.setTextColor(getResources().getColor(R.color.colorGrayMedium));
        }
    }
    //endregion

}
