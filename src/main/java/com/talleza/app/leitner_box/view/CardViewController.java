/*
 * Binds one flashcard to a two-sided card layout, where each side has a web view for text, an
 * image view and an audio button, and adds text-to-speech. setCard stores the card and, when its
 * deck differs from the last one seen, loads that deck's settings group. That group then drives
 * HTML rendering, picture-only mode and the speech language. Callers render a side with showFront
 * or showBack, its picture with refreshFront or refreshBack, and its audio button with the update
 * methods. Tapped images open a full preview, and tapped audio buttons play the file in a dialog.
 */
package com.talleza.app.leitner_box.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talleza.app.leitner_box.AudioPlayer;
import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.carviewer.CardWebView;
import com.talleza.app.leitner_box.core.AppConstants;
import com.talleza.app.leitner_box.core.AppSettings;
import com.talleza.app.leitner_box.core.BitmapUtils;
import com.talleza.app.leitner_box.core.CardTemplate;
import com.talleza.app.leitner_box.core.FormatUtils;
import com.talleza.app.leitner_box.core.HtmlFormatter;
import com.talleza.app.leitner_box.core.FileUtils;
import com.talleza.app.leitner_box.anki.SoundPlayer;
import com.talleza.app.leitner_box.database2.Card;
import com.talleza.app.leitner_box.database2.SettingsGroup;
import com.talleza.app.leitner_box.schedule.BoxRecordStore;
import com.talleza.app.leitner_box.schedule.CardStore;
import com.talleza.app.leitner_box.schedule.SettingsManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;

public class CardViewController {

    /**
     * Set by setCard when the deck changes, so the next speak call switches the speech engine to
     * the new settings' language.
     */
    private boolean languageChanged;
    protected final CardWebView frontWebView, backWebView;
    protected final ImageView frontAudioButton, backAudioButton;
    protected final Activity activity;
    protected Bitmap frontBitmap, backBitmap;
    protected Card card = new Card();
    protected SettingsGroup settings;
    protected final ImageView frontImage, backImage;
    protected int imageWidth, imageHeight;
    private TextToSpeech tts;
    protected SoundPlayer soundPlayer;
    protected final CardTemplate imagePreview;
    /**
     * Deck of the last card passed to setCard; starting at -1 makes the first real card load its
     * deck's settings.
     */
    private int deckId = -1;

    protected AudioPlayer player;

    public CardViewController(final Activity activity, final ViewGroup cardHolder) {
        this.activity = activity;

        frontWebView = cardHolder.findViewById(R.id.web_view_front);
        backWebView = cardHolder.findViewById(R.id.web_view_back);

        frontImage = cardHolder.findViewById(R.id.img_card_front);
        backImage = cardHolder.findViewById(R.id.img_card_back);
        frontAudioButton = cardHolder.findViewById(R.id.img_audio_front);
        backAudioButton = cardHolder.findViewById(R.id.img_audio_back);

        // Both web views share this one SoundPlayer, which release frees.
        soundPlayer = new SoundPlayer(new WeakReference<>(activity), frontWebView);
        frontWebView.setSoundPlayer(soundPlayer);
        backWebView.setSoundPlayer(soundPlayer);

        settings = SettingsManager.getMainSetting();
        // Inline pictures are bounded to a square 56 dp narrower than the screen; for example, if
        // getScreenWidth gives 1080 and dpToPx(56) gives 168, both bounds are 912.
        imageWidth = imageHeight = FormatUtils.getScreenWidth() - FormatUtils.dpToPx(56);
        imagePreview = new CardTemplate(activity);
        frontImage.setOnClickListener(createClickListener(true));
        backImage.setOnClickListener(createClickListener(false));
        frontAudioButton.setOnClickListener(this::playFrontAudio);
        backAudioButton.setOnClickListener(this::playBackAudio);
        // The engine starts asynchronously, and onTtsInit sets its first language once it is
        // ready.
        tts = new TextToSpeech(activity, this::onTtsInit);
    }

    /**
     * Each call builds a new player and keeps it in the field, so releasePlayer frees the latest
     * one.
     */
    private void startAudio(String filePath) {
        player = new AudioPlayer(activity, filePath);
        player.showPlayDialog();
        player.togglePlayback();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void speakUtterance(String text) {
        // The instance hash code serves as the utterance id; QUEUE_FLUSH drops any speech still
        // queued, so only the newest text is heard.
        String utteranceId = hashCode() + "";
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
    }

    /**
     * Form of speak used below API 21, passing the utterance id through a parameter map.
     */
    private void speakLegacy(String text) {
        HashMap<String, String> params = new HashMap<>();
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, params);
    }

    private View.OnClickListener createClickListener(boolean isFront) {
        return view -> showCardImage(isFront, view);
    }

    /**
     * Tapped images are decoded within a screen-width square, larger than the inline bound, and
     * shown through the preview. Names starting with "X_" are read as raw bytes and decoded by
     * decodeScaledBytes; other names are decoded from their path.
     */
    private void showCardImage(boolean isFront, View view) {
        String fileName = isFront ? card.getImageFront() : card.getImageBack();
        File file = new File(AppConstants.imagesPath, fileName);
        int screenWidth = FormatUtils.getScreenWidth();

        Bitmap bitmap;

        if (fileName.startsWith("X_")){
            byte[] bytes = FileUtils.readBytes(AppConstants.imagesPath + fileName);
            bitmap = BitmapUtils.decodeScaledBytes(bytes, screenWidth, screenWidth);
        } else {
            bitmap = BitmapUtils.decodeSampledBitmap(file.getAbsolutePath(), screenWidth, screenWidth);
        }
        imagePreview.showImage(view, bitmap);
    }

    private void playFrontAudio(View view) {
        startAudio(AppConstants.audiosPath + card.getAudioFront());
    }

    private void playBackAudio(View view) {
        startAudio(AppConstants.audiosPath + card.getAudioBack());
    }

    /**
     * Any status other than ERROR applies the app-wide TTS language; later per-deck changes are
     * applied in speak.
     */
    private void onTtsInit(int status) {
        if (status != TextToSpeech.ERROR) {
            Locale locale = new Locale(AppSettings.getTtsLang());
            tts.setLanguage(locale);
        }
    }

    private void recycleBitmaps() {
        if (frontBitmap != null && !frontBitmap.isRecycled()) {
            frontBitmap.recycle();
        }

        if (backBitmap != null && !backBitmap.isRecycled()) {
            backBitmap.recycle();
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
        }
    }

    private boolean loadImage(ImageView imageView, Bitmap bitmap, String imageName) {
        // The view is cleared and hidden first, so a card without a picture never shows the
        // previous card's image.
        imageView.setImageDrawable(null);
        imageView.setVisibility(View.GONE);
        // Returns true only when the name is non-empty, the file exists in the images folder and
        // decoding does not throw; callers use that result to decide on picture-only mode.
        boolean imageExists = imageName != null && !imageName.isEmpty();
        if (imageExists) {
            File imageFile = new File(AppConstants.imagesPath, imageName);
            boolean fileExists = imageFile.exists();
            if (fileExists) {
                try {
                    imageView.setVisibility(View.VISIBLE);
                    if (imageName.startsWith("X_")) {
                        byte[] bytes = FileUtils.readBytes(AppConstants.imagesPath + imageName);
                        imageView.setImageBitmap(BitmapUtils.decodeScaledBytes(bytes, imageWidth, imageHeight));
                    } else {
                        imageView.setImageBitmap(BitmapUtils.decodeSampledBitmap(imageFile.getAbsolutePath(), imageWidth, imageHeight));
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebContent(CardWebView webView, Card card, boolean showBack) {
        // showBack selects the back text; otherwise the front text is used.
        String content = showBack ? card.getBack() : card.getFront();

        // type 5 cards are rendered as full HTML pages with JavaScript enabled
        if (card.getType() == 5) {
            webView.setJavaScriptEnabled(true);
            String cardPath = CardStore.getCardFilename(card.getUid());
            // The last two flags tell the template whether this is the front side and whether the
            // UI is in night mode.
            webView.loadBaseHtml(HtmlFormatter.buildCardHtml(activity, content, cardPath, settings, !showBack, isNightMode()));
        } else {
            try {
                webView.setJavaScriptEnabled(false);
                // Other cards get the plain flashcard template with scripts off; a failure while
                // building it is printed and leaves the view as it was.
                webView.loadHtml(HtmlFormatter.buildFlashcardHtml(activity, content, settings));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The text is stripped of HTML tags and trimmed before speaking; any exception from the engine
     * is printed and swallowed.
     */
    public void speak(final String text) {
        if (languageChanged) {
            tts.setLanguage(new Locale(settings.getTtsLang()));
            languageChanged = false;
        }

        final String txt = FormatUtils.stripHtmlTags(text).trim();

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                speakUtterance(txt);
            } else {
                //noinspection deprecation
                speakLegacy(txt);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCard(Card card) {
        this.card = card;

        // A null card keeps the old settings and deck id, and only a card from another deck
        // triggers a lookup. For example, moving from deck 3 to deck 7 reads deck 7's box level
        // and loads the settings group with that id.
        if (card != null && card.getPackageId() != deckId) {
            int boxLevel = BoxRecordStore.getBoxLevel(deckId = card.getPackageId());
            settings = SettingsManager.getById(boxLevel);
            languageChanged = true;
        }
    }

    public final String getUserAgent() {
        return frontWebView.getSettings().getUserAgentString();
    }

    /**
     * Type 5 marks cards rendered as full HTML pages with scripts, matching the branch in
     * loadWebContent.
     */
    public final boolean isWebCard() {
        return (card != null && card.getType() == 5);
    }

    public boolean isNightMode() {
        // Masks the night bits of the current configuration's uiMode.
        return (activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Frees the dialog player from the last audio tap and the web views' sound player; the speech
     * engine stays alive until shutdown.
     */
    public void release() {
        releasePlayer();
        soundPlayer.release();
    }

    public void shutdown() {
        tts.shutdown();
        recycleBitmaps();
    }

    public void showBack() {
        // Without a card there is nothing to render, so the back is left as it is.
        if (card == null)
            return;

        loadWebContent(backWebView, card, true);

        // The back web view is made visible after loading only if it is not already shown.
        if (!backWebView.isShown()) {
            backWebView.setVisibility(View.VISIBLE);
        }
    }

    public void updateBackAudioButton() {
        // A file name whose file is missing hides the button, as no name does.
        if (!card.getAudioBack().isEmpty()) {
            File file = new File(AppConstants.audiosPath, card.getAudioBack());
            backAudioButton.setVisibility(file.exists() ? View.VISIBLE : View.GONE);
        } else {
            backAudioButton.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the same rule as the back button. It needs a non-null card and audio name, and shows
     * the button only when the named file exists in the audio folder.
     */
    public void updateFrontAudioButton() {
        if (!card.getAudioFront().isEmpty()) {
            File file = new File(AppConstants.audiosPath, card.getAudioFront());
            frontAudioButton.setVisibility(file.exists() ? View.VISIBLE : View.GONE);
        } else {
            frontAudioButton.setVisibility(View.GONE);
        }
    }

    public void refreshBack() {
        if (backBitmap != null && !backBitmap.isRecycled()) {
            backBitmap.recycle();
        }

        // In picture-only mode a loaded picture hides the back text; when no picture loads, the
        // web view keeps its current visibility.
        if (loadImage(backImage, backBitmap, card.getImageBack())) {

            if (settings.isJustPic()) {
                backWebView.setVisibility(View.GONE);
            }
        }
    }

    public void refreshFront() {
        if (frontBitmap != null && !frontBitmap.isRecycled()) {
            frontBitmap.recycle();
        }

        // Mirrors refreshBack for the front side.
        if (loadImage(frontImage, frontBitmap, card.getImageFront())) {

            if (settings.isJustPic()) {
                frontWebView.setVisibility(View.GONE);
            }
        }
    }

    public void showFront() {
        // Requires a card to have been set, because it is read here without a null check.
        loadWebContent(frontWebView, card, false);

        if (!frontWebView.isShown()) {
            frontWebView.setVisibility(View.VISIBLE);
        }
    }
}
