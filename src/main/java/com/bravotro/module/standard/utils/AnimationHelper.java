/*
 * Static helpers that start view animations: a spin with an image swap, press feedback, a bouncing
 * drop, and scale or translate shows and hides. The interpolators are kept in static fields and
 * shared by every call; the bounce one is built from bounceEase. Most helpers use property
 * animators on the view itself, but rotation uses a RotateAnimation, which only changes how the
 * view is drawn. Helpers that take a ViewPropertyAnimatorListener pass it to the animator, so
 * callers can react when the animation starts or ends.
 */
package com.bravotro.module.standard.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

public class AnimationHelper {

    private static TimeInterpolator bounceInterpolator = input -> bounceEase(input);
    private static LinearOutSlowInInterpolator slowInInterpolator = new LinearOutSlowInInterpolator();
    private static AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
    private static OvershootInterpolator overshootInterpolator = new OvershootInterpolator();

    public static void changeViewImageResource(ImageView imageView, int drawableId) {
        // Rotation is reset to 0 first, so that rotationBy(360) ends at a full turn rather than
        // adding to an angle left by an earlier call.
        imageView.setRotation(0);
        ViewPropertyAnimator translation = imageView.animate().rotationBy(360).setDuration(400)
                .setInterpolator(overshootInterpolator);
        translation.start();
        // The image is swapped 120 ms into the 400 ms spin, so the change happens while the view
        // is turning.
        imageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                imageView.setImageResource(drawableId);
            }
        }, 120);
    }

    /**
     * Always returns true, so as an OnTouchListener it consumes the event and the view's own click
     * handling does not run. Only DOWN, UP and CANCEL animate.
     */
    public static boolean handleViewTouchFeedback(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownAnimation(view);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchUpAnimation(view);
                break;
            default:
                break;
        }
        return true;
    }

    public static void jumpViewAnimation(View view, int height, long duration) {
        // Animates translationY from -height to 0 along the bounce curve. For example, with height
        // 100 the view lands in place at 40% of the duration, rises back to -50 at 60%, lands
        // again at 80%, rises to -25 at 90% and settles at 0.
        ObjectAnimator oa = ObjectAnimator.ofFloat(view, "translationY", -height, 0f);
        oa.setInterpolator(bounceInterpolator);
        oa.setDuration(duration);
        oa.start();
    }

    public static void rotation(View v, float f, float t) {
        // The pivot is the view's horizontal center and bottom edge. fillAfter keeps the end angle
        // after the 50 ms run, because this animation only changes drawing and the view would
        // otherwise snap back.
        RotateAnimation rotateAnimation = new RotateAnimation(f, t, Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(50);
        rotateAnimation.setRepeatCount(0);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        v.startAnimation(rotateAnimation);
    }

    public static void scaleHide(View view, long duration,
                                 ViewPropertyAnimatorListener listener) {
        // The view is set GONE before the scale and alpha animation to 0 starts, and the listener
        // receives that animation's callbacks.
        view.setVisibility(View.GONE);
        ViewCompat.animate(view).scaleX(0.0f).scaleY(0.0f).alpha(0.0f).setDuration(duration).setInterpolator(slowInInterpolator).
                setListener(listener).start();
    }

    public static void scaleHideCall(View view, long duration,
                                     ViewPropertyAnimatorListener listener) {
        view.setVisibility(View.GONE);
        // This works like scaleHide, but the target scale is 1000, so the view grows instead of
        // shrinking while it fades out.
        ViewCompat.animate(view).scaleX(1000.0f).scaleY(1000.0f).alpha(0.0f).setDuration(duration).setInterpolator(slowInInterpolator).
                setListener(listener).start();
    }

    public static void scaleShow(View view, int duration, float... values) {
        // The values are keyframes used by both axes, and the two animators run together over
        // duration ms. For example, 0f, 1.2f, 1f grows from nothing, passes 120% and settles at
        // full size.
        ObjectAnimator va1 = ObjectAnimator.ofFloat(view, "ScaleX", values);
        ObjectAnimator va2 = ObjectAnimator.ofFloat(view, "ScaleY", values);
        AnimatorSet as = new AnimatorSet();
        as.playTogether(va1, va2);
        as.setDuration(duration);
        as.start();
    }

    public static void touchDownAnimation(View v) {
        // Shrinks the view to 88% on press. touchUpAnimation restores 1.0 with the same 300 ms
        // overshoot, and because both go through view.animate(), a release during the press
        // animation takes over from it.
        ViewPropertyAnimator animator = v.animate().scaleX(0.88f).scaleY(0.88f).setDuration(300).setInterpolator(overshootInterpolator);
        animator.start();
    }

    public static void touchUpAnimation(View v) {
        ViewPropertyAnimator animator = v.animate().scaleX(1f).scaleY(1f).setDuration(300).setInterpolator(overshootInterpolator);
        animator.start();
    }

    public static void transform(View view, boolean show, float x, float y, int duration,
                                 ViewPropertyAnimatorListener listener) {
        // Here x and y are absolute translation targets, not offsets. Visibility is set at once,
        // not after the move finishes.
        view.setVisibility(show ? View.VISIBLE : View.GONE);
        ViewCompat.animate(view).translationY(y).translationX(x).setDuration(duration).setListener(listener).
                setInterpolator(slowInInterpolator).start();
    }

    public static void transformX(View view, float x, int duration, ViewPropertyAnimatorListener listener) {
        view.setVisibility(View.VISIBLE);
        ViewCompat.animate(view).translationX(x).setDuration(duration).setListener(listener).
                setInterpolator(slowInInterpolator).start();
    }

    public static void translateHide(View view, ViewPropertyAnimatorListener listener) {
        // With targets of 0,0, translateHide and translateShow move the view back to its
        // untranslated position over 400 ms. They differ only in the visibility they set first.
        AnimationHelper.transform(view, false, 0, 0, 400, listener);
    }

    public static void translateShow(View view, ViewPropertyAnimatorListener listener) {
        AnimationHelper.transform(view, true, 0, 0, 400, listener);
    }

    /**
     * This overload differs from the varargs scaleShow by its third argument. It animates to full
     * scale and full opacity, starting from whatever values the view has at that moment.
     */
    public static void scaleShow(View view, long duration, ViewPropertyAnimatorListener listener) {
        view.setVisibility(View.VISIBLE);
        ViewCompat.animate(view).scaleX(1.0f).scaleY(1.0f).alpha(1.0f).setDuration(duration).setListener(listener).
                setInterpolator(slowInInterpolator).start();
    }

    // Three-part bounce curve: a fall to 1.0 followed by two smaller rebounds.
    private static float bounceEase(float s) {
        // Each piece is a parabola that reaches 1.0 at its ends: 6.25·0.4² = 1.0. The middle piece
        // bottoms out at 0.5 when s is 0.6, the last at 0.75 when s is 0.9, and at s = 1 it
        // returns 25·0.01 + 0.75 = 1.0.
        if (s <= 0.4f) {
            return 6.25f * s * s;
        } else if (s <= 0.8f) {
            float m = s - 0.6f;
            return 12.5f * m * m + 0.5f;
        } else {
            float m = s - 0.9f;
            return 25.0f * m * m + 0.75f;
        }
    }
}
