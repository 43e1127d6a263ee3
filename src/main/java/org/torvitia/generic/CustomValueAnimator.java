/*
 * Produces a repeating integer sequence from start to stop and hands each value to one
 * AnimatorUpdateListener. start() and cancel() drive a ValueAnimator that sweeps the range over
 * two seconds, restarts endlessly and forwards each animated value. The nested TimerThread is a
 * separate stepping loop that advances the shared position field and posts each value to the main
 * thread.
 */
package org.torvitia.generic;

import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;

/**
 * Mimic ValueAnimator
 */
public class CustomValueAnimator {

    public class TimerThread extends Thread {
        public boolean isRunning = false;
        public Handler handler =  new Handler(Looper.getMainLooper());
        public void cancel() {
            isRunning = false;
        }

        @Override
        public void run() {

            while(isRunning) {
                // Steps one unit every 20 ms and wraps past stop back to start, so with start 0
                // and stop 2 the values run 1, 2, 0, 1, 2.
                position +=1;
                if (position > stop) {
                    position = start;
                }
                // A snapshot is posted because position keeps changing on this thread before the
                // main-thread Runnable runs.
                final int currentPosition = position;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != listener) {
                            listener.onAnimationUpdate(currentPosition);
                        }
                    }
                });

                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }


        }

        @Override
        public void start() {
            isRunning = true;
            super.start();
        }
    }

    public interface AnimatorUpdateListener {
        void onAnimationUpdate(int seconds);
    }

    public AnimatorUpdateListener listener;
    public ValueAnimator animator;

    public int start;
    public int stop;
    public int position;
    public TimerThread timerThread;

    public CustomValueAnimator(int start, int stop) {
        this.start = start;
        this.stop = stop;
        position = start;

        animator = ValueAnimator.ofInt(start, stop);
        animator.setDuration(2000);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (Integer)animation.getAnimatedValue();
                if (listener != null) {
                    listener.onAnimationUpdate(animatedValue);
                }

            }
        });
        // A null interpolator makes ValueAnimator interpolate linearly, so values advance evenly
        // over each 2000 ms cycle.
        animator.setInterpolator(null);
    }

    public void cancel() {
        animator.cancel();
    }

    public void setUpdateListener(AnimatorUpdateListener listener) {
        this.listener = listener;
    }

    public void start() {
        animator.start();
    }
}
