/*
 * Extends the card controller with the review screen's motion and overlay. CardAnimator slides,
 * flips and slides out the front and back frames, a tinted filter layer plays a Lottie animation,
 * and a label shows the deck name. A swipe handled by the animator hides the filter and reveals
 * the back through hideFilterAndShow. setClickableSides limits taps to the side in view.
 * setCardFromData turns a dictionary word into a Card before passing it to setCard.
 */
package com.talleza.app.leitner_box.view;

import android.animation.Animator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.carviewer.HtmlColorUtils;
import com.talleza.app.leitner_box.core.HtmlFormatter;
import com.talleza.app.leitner_box.database2.Card;
import com.talleza.app.leitner_box.dictionary.WordCard;

public class DeckReviewView extends CardViewController {

    private final LinearLayout filterLayout;
    private final TextView deckName;
    private final ClickableLinearLayout frontContainer, backContainer;
    private final FrameLayout backFrame;
    private final FrameLayout frontFrame;
    private final CardAnimator cardAnimator;

    public DeckReviewView(Activity activity, ViewGroup cardHolder) {
        super(activity, cardHolder);
        deckName = cardHolder.findViewById(R.id.txt_deck);
        frontFrame = cardHolder.findViewById(R.id.frameLayout_cardFront);
        backFrame = cardHolder.findViewById(R.id.frameLayout_cardBack);
        // The web views' parents must be ClickableLinearLayout instances, because they are cast
        // here so their child clicks can be toggled later.
        frontContainer = (ClickableLinearLayout) frontWebView.getParent();
        backContainer = (ClickableLinearLayout) backWebView.getParent();
        filterLayout = cardHolder.findViewById(R.id.layout_filter);
        SwipeCallback swipeCallback = this::hideFilterAndShow;
        cardAnimator = new CardAnimator(activity, swipeCallback);

        // The overlay uses the theme colour darkened by 10 percent at alpha 185 of 255, so the
        // card stays partly visible behind it.
        filterLayout.setBackgroundColor(ColorUtils.setAlphaComponent(HtmlColorUtils.darken(ContextCompat.getColor(activity, R.color.litf_color_13), .1f), 185));
    }

    public void hideFilterAndShow() {
        filterLayout.setVisibility(View.INVISIBLE);
        showBack();
    }

    public void slideFrontIn() {
        cardAnimator.slideInFront(frontFrame, backFrame);
    }

    public void slideFrontOut() {
        cardAnimator.slideInFrontFromLeft(frontFrame, backFrame);
    }

    /**
     * Arguments run from the side now shown to the side to reveal.
     */
    public void flipToFront() {
        cardAnimator.flip(backFrame, frontFrame);
    }

    public void flipToBack() {
        cardAnimator.flip(frontFrame, backFrame);
    }

    public FrameLayout getBackFrame() {
        return backFrame;
    }

    public FrameLayout getFrontFrame() {
        return frontFrame;
    }

    public void hideFilter() {
        filterLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Smart mode is the current settings group's automatic pronunciation flag.
     */
    public boolean isSmartMode() {
        return settings.isAutoPron();
    }

    public boolean isSideShown(boolean front) {
        return front ? frontWebView.isShown() : backWebView.isShown();
    }

    public void hideBack() {
        cardAnimator.slideOut(backFrame);
    }


    /**
     * Fills the front with a placeholder message and hides its picture and audio button.
     */
    public void showNoQuestion() {
        frontWebView.loadHtml(HtmlFormatter.buildFlashcardHtml(activity, activity.getResources().getString(R.string.no_question), settings));
        frontImage.setVisibility(View.GONE);
        frontAudioButton.setVisibility(View.GONE);
    }

    public void setClickableSides(boolean isFront) {
        frontImage.setClickable(isFront);
        frontAudioButton.setClickable(isFront);
        frontFrame.setClickable(isFront);
        backImage.setClickable(!isFront);
        backAudioButton.setClickable(!isFront);
        backFrame.setClickable(!isFront);

        // Only web cards let the shown side's container pass clicks on to its children; the hidden
        // side's container never does.
        boolean hasLongClick = isWebCard();

        frontContainer.setChildClickable(isFront && hasLongClick);
        backContainer.setChildClickable(!isFront && hasLongClick);
    }

    public void setDeckName(String deckName_) {
        deckName.setText(deckName_);
    }

    public void hideDeckName() {
        deckName.setVisibility(View.GONE);
    }

    public void playAnimation(OnAnimationFinishedListener listener) {
        filterLayout.setVisibility(View.VISIBLE);
        LottieAnimationView animationView = filterLayout.findViewById(R.id.animation_view);
        // Any running play is stopped before the overlay animation restarts; the listener's onDone
        // fires when it ends.
        animationView.cancelAnimation();
        animationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onDone();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animationView.playAnimation();
    }

    public void setCardFromData(WordCard word) {
        // A null word clears the card but keeps the previous deck's settings.
        if (word == null) {
            super.setCard(null);
        } else {
            // Copies the word's fields onto a fresh Card, so setCard can reload settings when the
            // deck changes.
            Card card = new Card();
            card.setId(word.id);
            card.setFront(word.front);
            card.setBack(word.back);
            card.setImageFront(word.frontImage);
            card.setImageBack(word.backImage);
            card.setAudioFront(word.frontAudio);
            card.setAudioBack(word.backAudio);
            card.setPackageId(word.packageId);
            card.setType(word.type);
            card.setUid(word.uid);
            super.setCard(card);
        }
    }

    public interface OnAnimationFinishedListener {
        void onDone();
    }

    public interface SwipeCallback {
        void onDone();
    }
}
