/*
 * Draws a ring-shaped progress indicator whose colour fades in along a sweep gradient. Each pass
 * paints a pie wedge with a SweepGradient, then erases an inner disk at 90% of the radius, leaving
 * a ring one tenth of the radius thick. In determinate mode the wedge starts at the top and covers
 * progress/maxProgress of a full turn. In indeterminate mode a fixed quarter wedge is turned by
 * the progress value, which the animator set up in setIndeterminate feeds through setProgress.
 * Every setter stores its value and invalidates.
 */
package org.torvitia.generic.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import org.torvitia.generic.CustomValueAnimator;

public class CircularProgressBar extends View {

   public int progress = 50;
   public int maxProgress = 100;
   public boolean isIndeterminate = false;
   public int primaryForegroundColor = Color.RED;
   public Paint paint;
   public CustomValueAnimator animator;

   public CircularProgressBar(Context context) {
      super(context);
      init();
   }

   public CircularProgressBar(Context context, AttributeSet attrs) {
      super(context, attrs);
      init();
   }

   public CircularProgressBar(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      init();
   }

   public boolean getIndeterminate() {
      return isIndeterminate;
   }

   public void init() {
      // The view draws into its own software layer, so the CLEAR passes below erase pixels of that
      // layer and let whatever is behind the view show through the ring's hole.
      setLayerType(View.LAYER_TYPE_SOFTWARE, null);
      paint = new Paint();
      paint.setAntiAlias(true);
      paint.setDither(true);
      paint.setStyle(Paint.Style.FILL);
   }

   @Override
   public void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      int smallestWidth = Math.min(
            getWidth() - getPaddingRight(),
            getHeight() - getPaddingBottom());

      // maxProgress must be non-zero; with the defaults, 50/100 gives 0.5, a half ring.
      float percent = progress / (float) maxProgress;

      RectF bounds = new RectF(
            getPaddingLeft(),
            getPaddingTop(),
            smallestWidth,
            smallestWidth
      );

      int radius = Math.round(bounds.width() / 2f);

      if (isInEditMode()) {

         // Static full ring as a preview in the layout editor.

         paint.setColor(primaryForegroundColor);
         canvas.save();
         // Sweep angles start at three o'clock, so turning by -90 puts the fully transparent start
         // of the gradient at twelve o'clock.
         canvas.rotate(-90f, bounds.centerX(), bounds.centerY());
         SweepGradient indeterminateGradient = new SweepGradient(bounds.centerX(), bounds.centerY(),
               Color.argb(
               0,
               Color.red(primaryForegroundColor),
               Color.green(primaryForegroundColor),
               Color.blue(primaryForegroundColor)
               ), primaryForegroundColor
         );
         paint.setShader(indeterminateGradient);
         canvas.drawArc(bounds, 0f, 360f, true, paint);
         paint.setShader(null);
         canvas.restore();

         paint.setColor(Color.TRANSPARENT);
         paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
         canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius * 0.9f, paint);

         paint.setXfermode(null);

      } else {

         paint.setColor(Color.TRANSPARENT);
         paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
         canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, paint);
         paint.setXfermode(null);
         paint.setColor(primaryForegroundColor);

         canvas.save();

         if (isIndeterminate) {
            // The wedge start moves with progress: 0 puts it at nine o'clock, 50 at three o'clock
            // and 100 back at nine o'clock.
            canvas.rotate(-180f + (360f * percent), bounds.centerX(), bounds.centerY());
         } else {
            canvas.rotate(-90f, bounds.centerX(), bounds.centerY());
         }

         int[] colors = new int[]{Color.argb(0,
               Color.red(primaryForegroundColor),
               Color.green(primaryForegroundColor),
               Color.blue(primaryForegroundColor)
         ), primaryForegroundColor};

         float[] positions;

         if (isIndeterminate) {
            positions = new float[]{0.0f, 0.25f};
         } else {
            // The gradient reaches full colour exactly at the wedge's end. For example, 25%
            // progress gives 0.25, matching a 90-degree sweep.
            positions = new float[]{0.0f, percent};
         }

         SweepGradient indeterminateGradient = new SweepGradient(bounds.centerX(), bounds.centerY(),
               colors,
               positions
         );
         paint.setShader(indeterminateGradient);
         // useCenter true draws a filled pie slice; the inner clear below turns it into an arc of
         // the ring.
         canvas.drawArc(bounds, 0f, isIndeterminate ? 90f : 360f * percent, true, paint);
         paint.setShader(null);
         canvas.restore();

         // Clear the inner circle to leave a ring
         paint.setColor(Color.TRANSPARENT);
         paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
         canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius * 0.9f, paint);

         paint.setXfermode(null);
      } // <-- if (isInEditMode)
   }

   public void setIndeterminate(boolean isIndeterminate) {
      this.isIndeterminate = isIndeterminate;
      // Any running animator is stopped and progress reset to 0 before a new one may start, so two
      // animators never drive setProgress at once.
      if (animator != null) {
         animator.cancel();
         animator = null;
         setProgress(0);
      }

      if (this.isIndeterminate) {
         // Values 0 to 100 map to one full turn of the wedge only while maxProgress is 100.
         animator = new CustomValueAnimator(0, 100);

         animator.setUpdateListener(new CustomValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(int newValue) {
               setProgress(newValue);
            }
         });
         animator.start();
      }
   }

   public void setMaxProgress(int maxProgress) {
      this.maxProgress = maxProgress;
      invalidate();
   }

   public void setPrimaryForegroundColor(int color) {
      primaryForegroundColor = color;
      invalidate();
   }

   public void setProgress(int progress) {
      this.progress = progress;
      invalidate();
   }
}
