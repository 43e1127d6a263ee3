/*
 * Draws a solid circle in the given colour and, while a finger is down, a half-transparent glow
 * circle over it. A press starts a short animator that drives setGlowRadiusPercent from 0.9 to
 * 1.0. Each update stores the fraction and invalidates, so onDraw repaints the glow at that share
 * of the radius. Release or cancel stops the animator and sets the glow back to 0, which draws it
 * with zero radius.
 */
package org.torvitia.generic.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class CircularGlowButton extends View {

   public int primaryForegroundColor = Color.RED;
   /**
    * Fraction of the radius used for the glow circle; it is 0 at rest, so no glow shows.
    */
   public float glowRadiusPercent = 0.0f;
   public Paint paint;
   public ValueAnimator animator;

   public CircularGlowButton(Context context) {
      super(context);
      init();
   }

   public CircularGlowButton(Context context, AttributeSet attrs) {
      super(context, attrs);
      init();
   }

   public CircularGlowButton(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      init();
   }

   public void init() {
      setLayerType(View.LAYER_TYPE_SOFTWARE, null);
      paint = new Paint();
      paint.setAntiAlias(true);
      paint.setDither(true);
      paint.setStyle(Paint.Style.FILL);
   }

   @Override
   public void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      // The circle fits the smaller side. For example, a 200x120 view without padding gives bounds
      // 0..120 and a radius of 60, so the solid circle is 54 and the glow grows from 54 to 60.
      int smallestWidth = Math.min(
            getWidth() - getPaddingRight(),
            getHeight() - getPaddingBottom());

      RectF bounds = new RectF(
            getPaddingLeft(),
            getPaddingTop(),
            smallestWidth,
            smallestWidth
      );

      int radius = Math.round(bounds.width() / 2f);
      paint.setColor(primaryForegroundColor);

      canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius * 0.9f, paint);

      // Same colour at alpha 127, about half opacity, so the solid circle shows through the glow.
      paint.setColor(Color.argb(
            127,
            Color.red(primaryForegroundColor),
            Color.green(primaryForegroundColor),
            Color.blue(primaryForegroundColor)
      ));

      canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius * glowRadiusPercent, paint);
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {

      super.onTouchEvent(event);

      if (event.getAction() == MotionEvent.ACTION_DOWN) {
         // Runs once for 100 ms, then the glow stays at full radius until release or cancel.
         animator = ValueAnimator.ofFloat(0.9f, 1f);
         animator.setDuration(100);
         animator.setRepeatCount(0);
         animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
               float progress = (float) animation.getAnimatedValue();
               setGlowRadiusPercent(progress);
            }
         });
         animator.setInterpolator(new AccelerateDecelerateInterpolator());
         animator.start();
      } else if (event.getAction() == MotionEvent.ACTION_UP
            || event.getAction() == MotionEvent.ACTION_CANCEL) {
         if (animator != null) {
            animator.cancel();
            animator = null;
            setGlowRadiusPercent(0f);
         }
      }
      // Returning true keeps the rest of the gesture, including ACTION_UP, coming to this view.
      return true;
   }

   public void setGlowRadiusPercent(float percent) {
      glowRadiusPercent = percent;
      invalidate();
   }


   public void setPrimaryForegroundColor(int color) {
      primaryForegroundColor = color;
      invalidate();
   }
}
