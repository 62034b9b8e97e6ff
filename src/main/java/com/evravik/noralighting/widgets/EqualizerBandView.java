/*
 * Draws one equalizer band as a solid-colored bitmap whose height scales with the given level,
 * then slides the band image down by the same distance. setUp inflates view_equalizer_band and
 * binds mBand, which each paint call then replaces and animates.
 */
package com.evravik.noralighting.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evravik.noralighting.R;

public class EqualizerBandView extends RelativeLayout {

	private ImageView mBand;
	
	public EqualizerBandView(Context context) {
		super(context);
		setUp();
	}

	public EqualizerBandView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		setUp();
	}

	public EqualizerBandView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setUp();
	}

	private void setUp() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		addView(inflater.inflate(R.layout.view_equalizer_band, this, false));
		mBand = (ImageView) findViewById(R.id.band);
	}
	
	/**
	 * Pixels per level unit, used for both the bitmap height and the slide distance: level 4 gives
	 * a 20x60 bitmap and a 60-pixel slide.
	 */
	private static final int HEIGHT_MULIPLY_CONSTANT = 15;
	
	public void paint(int height, int color) {
		Bitmap bmp = null;
		// Bitmap.createBitmap rejects a height of zero, so for levels of zero or below bmp stays
		// null and the image is cleared.
		if (height > 0) {
			bmp = Bitmap.createBitmap(20, HEIGHT_MULIPLY_CONSTANT*height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);
			// Fills the whole bitmap with the color, so the band is solid whatever the rounded
			// rectangle covers.
			canvas.drawColor(color);
	        Paint paint = new Paint();
	        paint.setStyle(Paint.Style.FILL);
	        paint.setColor(color);
	        paint.setAntiAlias(true);
	        
	        int padding = 50;
	        
	        RectF r1 = new RectF(padding, padding, (canvas.getWidth()-padding), (canvas.getHeight()-padding));

	        float rx1 = 10;
	        float ry1 = 10;

	        canvas.drawRoundRect(r1, rx1, ry1, paint);
		}
		mBand.setImageBitmap(bmp);
		// Resetting the offset first makes every call animate from 0 to 15 times the level over
		// 700 ms, instead of starting from where the previous animation stopped.
		mBand.setTranslationY(0);
		mBand
			.animate()
			.translationY(HEIGHT_MULIPLY_CONSTANT*height)
			.setDuration(700)
			.setInterpolator(new FastOutLinearInInterpolator())
			.start();
	}
}
