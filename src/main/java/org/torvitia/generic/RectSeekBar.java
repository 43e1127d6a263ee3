/*
 * Draws a seek bar as flat stacked rectangles (track, buffered part, thumb, passed part) instead
 * of the platform drawables. A drag changes progress only when it starts on the thumb. onDraw and
 * getThumbHitRect place the thumb with the same formula, so the touch target follows what is
 * drawn. isSelected carries a thumb grab from ACTION_DOWN through MOVE to UP or CANCEL, and each
 * color or buffer setter stores its value and invalidates so the next draw uses it.
 */
package org.torvitia.generic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

public class RectSeekBar extends AppCompatSeekBar {

    public static final int DEFAULT_BACKGROUND_COLOR = Color.argb(200, 255, 255, 255);
    public static final int DEFAULT_PASSED_BACKGROUND_COLOR = Color.argb(200, 51, 181, 229);
    public static final int DEFAULT_THUMB_COLOR = Color.BLACK;
    public static final int DEFAULT_BUFFER_COLOR = Color.GRAY;

    public int bg = DEFAULT_BACKGROUND_COLOR;
    public int pbg = DEFAULT_PASSED_BACKGROUND_COLOR;

    public int thumb = DEFAULT_THUMB_COLOR;
    public int buffer = DEFAULT_BUFFER_COLOR;
    public int grab = Color.RED;

    /**
     * Read as a percentage of the extended track width: 40 fills 40% of it in the buffer color.
     */
    public int bufferPercent = 0;

    public Paint paint;

    public RectSeekBar(Context context) {
        super(context);
    }

    public RectSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RectSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    {
        paint = new Paint();
    }

    /**
     * The thumb center is paddingLeft plus progress/max of the padded width, widened by
     * thumbOffset plus 10 px on each side and spanning the full height. Example: width 300,
     * paddings 20, progress 50 of 100, thumbOffset 8 gives available 260, center 150 and rect 132
     * to 168.
     */
    public Rect getThumbHitRect() {
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int width = getWidth();
        int progress = getProgress();
        int max = getMax();

        int availableWidth = width - paddingRight - paddingLeft;
        int progressWidth = Math.round((progress / (float) max) * availableWidth);
        int startX = paddingLeft + progressWidth;

        Rect rect = new Rect(startX - getThumbOffset() - 10, 0, startX + getThumbOffset() + 10, getHeight());

        return rect;
    }

    /**
     * Does not call super, so only these rectangles appear. Layers are drawn in order. The passed
     * part ends at the thumb's left edge, so it never covers the thumb, and the track extends
     * thumbOffset past each padding edge so a thumb at 0 or max stays on it.
     */
    @Override
    public void onDraw(Canvas canvas) {
        paint.setColor(bg);
        paint.setAntiAlias(true);

        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int width = getWidth();

        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int height = getHeight();

        canvas.drawRect(paddingLeft - getThumbOffset(), paddingTop, width - paddingRight + getThumbOffset(), height - paddingBottom, paint);

        // buffer
        paint.setColor(buffer);
        float bufferFraction = bufferPercent / (float) 100;
        // Example: bufferPercent 40, width 300, paddings 20 and thumbOffset 8 give an extended
        // width of 276; 0.4 times 276 is 110.4, rounded to 110.
        int bWidth = Math.round(bufferFraction * (width - paddingLeft - paddingRight + (getThumbOffset()*2)));

        canvas.drawRect(paddingLeft - getThumbOffset(), paddingTop, paddingLeft - getThumbOffset() + bWidth, height- paddingBottom, paint);

        // thumb
        paint.setColor(thumb);
        int progress = getProgress();
        int max = getMax();

        int availableWidth = width - paddingRight - paddingLeft;
        int progressWidth = Math.round((progress / (float) max) * availableWidth);
        int startX = paddingLeft + progressWidth;

        canvas.drawRect(startX - getThumbOffset(), paddingTop, startX + getThumbOffset(), height - paddingBottom, paint);

        // passed background
        paint.setColor(pbg);
        canvas.drawRect(paddingLeft - getThumbOffset(), paddingTop, startX - getThumbOffset(), height - paddingBottom, paint);
    }

    public boolean isSelected = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that start on the thumb are passed on to the seek bar.
        if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Only a gesture that went down on the thumb gets its UP or CANCEL forwarded. Returning
            // true for the rest consumes the event, so a tap on the track never moves progress.
            if (isSelected) {
                isSelected = false;

                return super.onTouchEvent(event);
            } else {
                return true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int x = Math.round(event.getX());
            int y = Math.round(event.getY());

            // The rounded touch point is tested against the same rectangle the thumb is drawn
            // from.
            Rect hitRect = getThumbHitRect();
            if (hitRect.contains(x, y)) {
                isSelected = true;

                return super.onTouchEvent(event);
            } else {
                return true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (isSelected) {
                return super.onTouchEvent(event);
            } else {
                return true;
            }
        }

        // Any other action, such as an extra pointer going down, is consumed without reaching the
        // seek bar.
        return true;
    }

    /**
     * Overrides the View method so it only recolors the drawn track; the view's own background is
     * left unchanged.
     */
    @Override
    public void setBackgroundColor(int color) {
        bg = color;

        invalidate();
    }

    public void setBufferColor(int buffer) {
        this.buffer = buffer;

        invalidate();
    }

    public void setBufferPercent(int percent) {
        this.bufferPercent = percent;

        invalidate();
    }

    public void setPassedBackgroundColor(int color) {
        this.pbg = color;

        invalidate();
    }

    public void setThumbColor(int color) {
        this.thumb = color;

        invalidate();
    }
}
