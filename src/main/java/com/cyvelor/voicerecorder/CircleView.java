/*
 * Draws a pulsing level indicator. A centred level bitmap is sized by setScaleFactor, and five
 * rings made from an expanding bitmap grow as updateExpand advances a tick counter. Callers supply
 * both bitmaps, step the animation and trigger redraws. release recycles both bitmaps, and after
 * that nothing is drawn.
 */
package com.cyvelor.voicerecorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;

public class CircleView extends View {
    private Bitmap levelBitmap;
    private Bitmap expandBitmap;
    /**
     * Scale of the level bitmap, kept between BASE_SCALE and higher by setScaleFactor.
     */
    private float scaleFactor = 0.2f;
    private final static float BASE_SCALE = 0.2f;
    private int tick = 0;

    Matrix matrix = new Matrix();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Turns on bitmap filtering so the scaled bitmaps stay smooth.
     */
    PaintFlagsDrawFilter drawFilter=new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG| Paint.FILTER_BITMAP_FLAG);

    public CircleView(Context context) {
        super(context);
        paint.setAntiAlias(true);
    }
    public void release() {
        if(levelBitmap != null && !levelBitmap.isRecycled()) {
            levelBitmap.recycle();
        }
        levelBitmap = null;
        if(expandBitmap != null && !expandBitmap.isRecycled()) {
            expandBitmap.recycle();
        }
        expandBitmap = null;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        // Only levelBitmap is checked, so expandBitmap must be set whenever levelBitmap is.
        if(levelBitmap != null && !levelBitmap.isRecycled()) {
            canvas.setDrawFilter(drawFilter);
            int canvasWidth = getWidth(), canvasHeight = getHeight();
            int width = levelBitmap.getWidth();
            int height = levelBitmap.getHeight();
            matrix.reset();
            matrix.setScale(scaleFactor, scaleFactor);
            // Offsets the scaled bitmap so its centre matches the view's centre.
            matrix.postTranslate((canvasWidth - width * scaleFactor) / 2, (canvasHeight - scaleFactor * height) / 2);
            canvas.drawBitmap(levelBitmap, matrix, paint);
            // The fraction cycles 0, 0.05 … 1.0 every 21 ticks. At tick 10 it is 0.5, which gives
            // ring scales 0.6, 1.0, 1.4, 1.8 and 2.2.
            float tickFraction = 1.0f * (tick % 21) / 20.0f;
            float scale = (1.0f + tickFraction) * BASE_SCALE * 2;
            for(int i=0; i<5; ++i) {
                matrix.reset();
                matrix.setScale(scale, scale);
                matrix.postTranslate((canvasWidth - width * scale) / 2, (canvasHeight - scale * height) / 2);
                canvas.drawBitmap(expandBitmap, matrix, paint);
                // Each ring is 2×BASE_SCALE larger than the one before, so the rings stay evenly
                // spaced while the whole set grows with the tick.
                scale += BASE_SCALE * 2;
            }
        }
    }
    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
    }
    public void updateExpand() {
        // Only advances the counter. The view does not invalidate itself, so the change appears on
        // the next redraw.
        ++tick;
    }
    public void setExpandBitmap(Bitmap expandBitmap) {
        this.expandBitmap = expandBitmap;
    }
    public void setLevelBitmap(Bitmap levelBitmap) {
        this.levelBitmap = levelBitmap;
    }
    public void setScaleFactor(float levelScale) {
        // Maps levelScale linearly: 0 gives 0.2 and 1 gives 0.4.
        this.scaleFactor = BASE_SCALE + levelScale * BASE_SCALE;
    }
}
