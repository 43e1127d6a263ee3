/*
 * Keeps normal ViewPager paging while reporting taps and raw touches to listeners held in its own
 * fields, not through View's standard listener handling.
 */
package org.torvitia.generic.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/*
 Allows an onClick listener to be used on the pager. Touches are fed to a GestureDetector in
 onInterceptTouchEvent and the click listener is called from the onSingleTapUp callback.
*/

public class ClickableViewPager extends ViewPager implements GestureDetector.OnGestureListener {

   public GestureDetector gestureDetector;
   public View.OnClickListener onClickListener;
   public View.OnTouchListener onTouchListener;

   public ClickableViewPager(Context context) {
      super(context);
      init();
   }

   public ClickableViewPager(Context context, AttributeSet attrs) {
      super(context, attrs);
      init();
   }

   public void init() {
      // The pager itself is the gesture listener; only onSingleTapUp acts, and the other callbacks
      // do nothing.
      gestureDetector = new GestureDetector(getContext(), this);
   }

   @Override
   public boolean onDown(MotionEvent motionEvent) {
      return false;
   }

   @Override
   public void onShowPress(MotionEvent motionEvent) {
   }

   @Override
   public boolean onSingleTapUp(MotionEvent motionEvent) {
      if (onClickListener != null) {
         onClickListener.onClick(ClickableViewPager.this);
      }
      return false;
   }

   @Override
   public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
      return false;
   }

   @Override
   public void onLongPress(MotionEvent motionEvent) {
   }

   @Override
   public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
      return false;
   }

   /**
    * Stores the listener instead of passing it to View, so View's own click handling gets no
    * listener and clicks come from onSingleTapUp.
    */
   @Override
   public void setOnClickListener(View.OnClickListener onClickListener) {
      this.onClickListener = onClickListener;
   }

   @Override
   public void setOnTouchListener(View.OnTouchListener onTouchListener) {
      this.onTouchListener = onTouchListener;
   }

   @Override
   public boolean onInterceptTouchEvent(MotionEvent motionEvent) {

      // onInterceptTouchEvent sees events before the pager's children, so taps on page content
      // still reach the listener and detector. onTouch's return value is ignored.
      if (onTouchListener != null) {
         onTouchListener.onTouch(ClickableViewPager.this, motionEvent);
      }

      gestureDetector.onTouchEvent(motionEvent);
      // The superclass decides interception, so swipes still page as before.
      return super.onInterceptTouchEvent(motionEvent);
   }

}
