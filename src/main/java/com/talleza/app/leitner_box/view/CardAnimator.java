/*
 * Plays the card transitions for a review screen. Property animator sets flip cards in and out,
 * and view animations slide cards sideways. Each animation is loaded once in the constructor and
 * reused, so every call retargets the same shared instances. Only the two outgoing slide
 * animations report back, through the callback's onDone, once the old card has left.
 */
package com.talleza.app.leitner_box.view;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.talleza.app.leitner_box.R;

/**
 * Loads and runs card transition animations.
 */
class CardAnimator {

    final private AnimatorSet flipDownOutSet, flipUpInSet, flipFrontSet;
    final private Animation moveOutAnim, moveInAnim, moveOutLeftAnim, moveInLeftAnim;

    public CardAnimator(Context context, DeckReviewView.SwipeCallback callback) {
        flipDownOutSet = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.card_flip_down_out);
        flipUpInSet = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.card_flip_up_in);
        flipFrontSet = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.flip_front);
        moveOutAnim = AnimationUtils.loadAnimation(context, R.anim.move_out);
        moveInAnim = AnimationUtils.loadAnimation(context, R.anim.move_in);
        moveOutLeftAnim = AnimationUtils.loadAnimation(context, R.anim.move_out_to_left);
        moveInLeftAnim = AnimationUtils.loadAnimation(context, R.anim.move_in_to_left);

        // notifies the callback when an outgoing card has left
        Animation.AnimationListener listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // One listener serves both outgoing slides, so this fires at the end of a
                // rightward or leftward exit alike, including the exit started by slideOut. The
                // incoming slides and the flip sets have no listener.
                callback.onDone();
            }
        };

        moveOutAnim.setAnimationListener(listener);
        moveOutLeftAnim.setAnimationListener(listener);
    }

    public void flip(final View flipInView, final View flipOutView) {
        // Clears any slide still attached to the incoming view so it does not run against the flip
        // animator; both flip sets then start together.
        flipInView.clearAnimation();

        flipDownOutSet.setTarget(flipOutView);
        flipUpInSet.setTarget(flipInView);
        flipDownOutSet.start();
        flipUpInSet.start();
    }

    public void slideInFront(final View frontView, final View oldView) {
        // The front flip runs as a property animator at the same time as the slide-in view
        // animation on the same view, while the old view slides out.
        flipFrontSet.setTarget(frontView);
        oldView.startAnimation(moveOutAnim);
        flipFrontSet.start();
        frontView.startAnimation(moveInAnim);
    }

    public void slideInFrontFromLeft(final View frontView, final View oldView) {
        flipFrontSet.setTarget(frontView);
        oldView.startAnimation(moveOutLeftAnim);
        flipFrontSet.start();
        frontView.startAnimation(moveInLeftAnim);
    }

    public void slideOut(final View oldView) {
        oldView.startAnimation(moveOutAnim);
    }
}
