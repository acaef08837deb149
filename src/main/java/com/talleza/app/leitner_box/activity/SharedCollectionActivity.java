/*
 * Shows a shared collection fetched from the server, with two random sample cards, lets a
 * logged-in user like it, and downloads it into local storage. onCreate binds the views and calls
 * loadCollectionDetails. When that succeeds, it fills the details, checks the like state and calls
 * loadSampleCards, which binds each card view and fetches images through loadSampleMedia at once.
 * Audio is fetched only on tap, written to a cache temp file and played through playAudio. The
 * download button follows the downloaded flag, which is read from LitfFilesDatabase at creation
 * and set on completion. FileDownloader callbacks drive the progress panel using totalCardCount,
 * which onTotalSize sets.
 */
package com.talleza.app.leitner_box.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.talleza.app.leitner_box.AudioPlayer;
import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.carviewer.CardWebView;
import com.talleza.app.leitner_box.core.AccountManager;
import com.talleza.app.leitner_box.core.BitmapUtils;
import com.talleza.app.leitner_box.core.FormatUtils;
import com.talleza.app.leitner_box.core.HtmlFormatter;
import com.talleza.app.leitner_box.core.PersianCalendar;
import com.talleza.app.leitner_box.core.FileUtils;
import com.talleza.app.leitner_box.core.StringUtils;
import com.talleza.app.leitner_box.core.Strings;
import com.talleza.app.leitner_box.core.Toaster;
import com.talleza.app.leitner_box.database.CollectionDatabase;
import com.talleza.app.leitner_box.database.LitfFilesDatabase;
import com.talleza.app.leitner_box.schedule.SettingsManager;
import com.talleza.app.leitner_box.database2.SettingsGroup;
import com.talleza.app.leitner_box.dialog.DialogHelper;
import com.talleza.app.leitner_box.dictionary.WordEntry;
import com.talleza.app.leitner_box.dictionary.sync.CollectionDetail;
import com.talleza.app.leitner_box.dictionary.sync.MediaRef;
import com.talleza.app.leitner_box.dictionary.sync.MediaStats;
import com.talleza.app.leitner_box.dictionary.sync.RemoteCard;
import com.talleza.app.leitner_box.util.web.ApiClient;
import com.talleza.app.leitner_box.util.web.ConnectivityInterceptor;
import com.talleza.app.leitner_box.util.web.ErrorMessages;
import com.talleza.app.leitner_box.util.web.FileDownloader;
import com.talleza.app.leitner_box.util.web.LitemanApi;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every server call is enqueued with Retrofit, whose Android callbacks run on the main thread. So
 * no response can touch a view before onCreate returns, even though loadCollectionDetails is
 * called before the download views are looked up.
 */
public class SharedCollectionActivity extends MAppActivity {

    private TextView collectionNameView;
    private TextView creatorNameView;
    private TextView ratingView;
    private TextView publishDateView;
    private TextView versionView;
    private TextView fileSizeView;
    private TextView cardsNumberView;
    private TextView descriptionView;
    private ImageView likeIcon;
    private AVLoadingIndicatorView detailsLoader;
    private LinearLayout detailsLayout;
    private TextView imagesNumberView;
    private TextView audiosNumberView;
    private RelativeLayout downloadStatLayout;
    private TextView downloadProgressText;
    private TextView downloadPercentText;
    private ProgressBar downloadProgressBar;
    private Button downloadButton;

    /**
     * Null until the first download starts. onStopDownloadClicked checks for null, so a stop tap
     * before any download does nothing.
     */
    private FileDownloader downloadTask;

    /**
     * Replaced by each playAudio call, so it holds only the newest player, which is the one
     * onPause releases.
     */
    private AudioPlayer audioPlayer;

    /**
     * The main settings with the font size forced to 16 in onCreate. It is passed to the HTML
     * builder for every sample card face.
     */
    private SettingsGroup styleSettings;

    /**
     * Read from the "COLLECTION_UUID" intent extra. It keys every server request, the local
     * hasFile lookup and the LitfCardsActivity launch.
     */
    private String collectionUuid;
    /**
     * Decides what the download button does: true opens the local cards, false starts a download.
     * It becomes true after a completed download.
     */
    private boolean downloaded;
    /**
     * Set by onTotalSize and used as the divisor for the percent text. It stays 0 until the
     * downloader reports a total.
     */
    private int totalCardCount;
    /**
     * Bounds both sides of sample images: screen width minus 60dp in pixels. For example, a
     * 1080px-wide screen at density 3 gives 1080 - 180 = 900.
     */
    private int imageSize;

    /**
     * Holds exactly two views in layout order. A view's position picks which random card it shows
     * and gives the 1-based number in its temp audio file names.
     */
    private List<CardView> sampleCards;

    /**
     * Receives the base64-decoded payload from loadSampleMedia. It is invoked only for a
     * successful response with a non-null body.
     */
    private interface ByteCallback {
        void onBytesLoaded(byte[] bytes);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shared_collection);
        initActionBar(R.layout.actionbar_title);
        setActionBarTitle(getResources().getString(R.string.collection_spec));
        // The uuid must be read before loadCollectionDetails and the LitfFilesDatabase lookup
        // below, both of which depend on it.
        collectionUuid = getIntent().getExtras().getString("COLLECTION_UUID");
        styleSettings = SettingsManager.getMainSetting();
        // The size is set before any sample card HTML is built, so both faces of every sample card
        // use it.
        styleSettings.setFontSize(16);

        collectionNameView = findViewById(R.id.txt_collection_name);
        creatorNameView = findViewById(R.id.txt_creator_name);
        ratingView = findViewById(R.id.txt_collection_rating);
        publishDateView = findViewById(R.id.txt_publish_date);
        versionView = findViewById(R.id.txt_collection_version);
        fileSizeView = findViewById(R.id.txt_file_size);
        cardsNumberView = findViewById(R.id.txt_cards_number);
        descriptionView = findViewById(R.id.txt_collection_desc);
        imagesNumberView = findViewById(R.id.txt_images_number);
        audiosNumberView = findViewById(R.id.txt_audios_number);
        detailsLoader = findViewById(R.id.progress_details_loader);
        detailsLayout = findViewById(R.id.layout_details);

        likeIcon = findViewById(R.id.img_collection_like);
        likeIcon.setOnClickListener(v -> onLikeClicked(v));

        CardView sample1 = findViewById(R.id.sample_card_1);
        CardView sample2 = findViewById(R.id.sample_card_2);


        // Adding sample1 first pairs it with the first random card and with suffix 1 in its temp
        // audio file names.
        sampleCards = new ArrayList<>();
        sampleCards.add(sample1);
        sampleCards.add(sample2);

        collectionNameView.setTypeface(G.appTypeface);

        // The details stay hidden behind the loader until a detail response succeeds. On failure
        // only the loader is hidden.
        detailsLayout.setVisibility(View.GONE);
        LinearLayout.LayoutParams loaderParams = (LinearLayout.LayoutParams) detailsLoader.getLayoutParams();
        // Posting defers the margin calculation until the loader has been laid out. Before that,
        // getTop on the view and its parents would read zero.
        detailsLoader.post(() -> centerDetailsLoader(loaderParams));

        imageSize = FormatUtils.getScreenWidth() - FormatUtils.dpToPx(60);

        loadCollectionDetails();

        downloadStatLayout = findViewById(R.id.layout_download_stat);
        downloadStatLayout.setVisibility(View.GONE);
        downloadProgressText = findViewById(R.id.txt_download_progress);
        downloadPercentText = findViewById(R.id.txt_download_percent);
        downloadProgressBar = findViewById(R.id.progressBar_download_collection);

        LitfFilesDatabase litfFilesDatabase = new LitfFilesDatabase(this);
        // A stored file for this uuid means the collection was downloaded before, so the button is
        // relabelled to show it instead.
        downloaded = litfFilesDatabase.hasFile(collectionUuid);
        downloadButton = findViewById(R.id.btn_download_collection);
        if (downloaded) {
            downloadButton.setText(getResources().getString(R.string.show));
        }
        downloadButton.setOnClickListener(v -> onDownloadButtonClicked(v));
        ImageView stopDownloadButton = findViewById(R.id.img_stop_download_collection);
        stopDownloadButton.setOnClickListener(v -> onStopDownloadClicked(v));
    }

    /**
     * Fetches the collection metadata. A success with errorCode -1 fills every detail view and
     * then chains the like check and the sample request. Any other outcome shows a toast and hides
     * the loader, leaving the details hidden.
     */
    private void loadCollectionDetails() {
        ApiClient.getService(LitemanApi.class)
                .getCollectionDetails(collectionUuid)
                .enqueue(new Callback<CollectionDetail>() {
                    @Override
                    public void onResponse(Call<CollectionDetail> call, Response<CollectionDetail> response) {
                        if (response.isSuccessful()) {
                            CollectionDetail collectionDetail = response.body();
                            // Only errorCode -1 counts as success. A non-null body carrying any
                            // other code shows that code's message.
                            if ((collectionDetail != null) && (collectionDetail.getErrorCode() == -1)) {
                                detailsLoader.setVisibility(View.GONE);
                                detailsLayout.setVisibility(View.VISIBLE);
                                collectionNameView.setText(collectionDetail.getCollectionName());
                                creatorNameView.setText(collectionDetail.getCreatorName());
                                ratingView.setText(formatRating(collectionDetail.getRating()));
                                // The modify time is formatted as a unix time by PersianCalendar,
                                // then placed into the publish-date string resource.
                                publishDateView.setText(getResources().getString(R.string.publish_date_, PersianCalendar.formatUnixTime(collectionDetail.getModifyTime())));
                                versionView.setText(getResources().getString(R.string.version_, collectionDetail.getVersion()));
                                fileSizeView.setText(StringUtils.localize(FormatUtils.formatFileSize(collectionDetail.getFileSize())));
                                // Concatenating with "" turns the int into a String so it can be
                                // localized before formatting.
                                cardsNumberView.setText(getResources().getString(R.string.cards_number_, StringUtils.localize("" + collectionDetail.getCardsNumber())));
                                descriptionView.setText(collectionDetail.getDescription());
                                // Right-align the creator when the collection name starts with an Arabic-script character
                                char firstChar = collectionDetail.getCollectionName().charAt(0);
                                if ((firstChar >= '\u0600') && (firstChar <= '\u06ff')) {
                                    creatorNameView.setGravity(Gravity.RIGHT);
                                }

                                // The like check sends the JWT, so it runs only for logged-in
                                // users. Anonymous users see the icon uncoloured.
                                if (AccountManager.isLoggedIn()) {
                                    highlightLikedIcon();
                                }
                                // Samples are requested only after the details succeed, so the
                                // sample counts and cards stay unset when the details fail.
                                loadSampleCards();
                            } else {
                                // A null body has no error code of its own, so the fixed code 1011
                                // is passed to the message lookup instead.
                                int errorCode = (collectionDetail == null) ? 1011 : collectionDetail.getErrorCode();
                                Toaster.showLongToast(SharedCollectionActivity.this, ErrorMessages.getResponseErrorMessage(errorCode));
                                detailsLoader.setVisibility(View.GONE);
                            }
                        } else {
                            // An HTTP-level failure passes the status code itself to the download
                            // error message table.
                            Toaster.showLongToast(SharedCollectionActivity.this, ErrorMessages.getDownloadErrorMessage(response.code()));
                            detailsLoader.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(Call<CollectionDetail> call, Throwable t) {
                        // A NoConnectivityException maps to code 0, and every other throwable maps
                        // to 1103.
                        if (t instanceof ConnectivityInterceptor.NoConnectivityException) {
                            Toaster.showLongToast(SharedCollectionActivity.this, ErrorMessages.getDownloadErrorMessage(0));
                        } else {
                            Toaster.showLongToast(SharedCollectionActivity.this, ErrorMessages.getDownloadErrorMessage(1103));
                        }
                        detailsLoader.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Builds a card face: the content is combined with a value derived from the uuid, turned into
     * formatted HTML, wrapped in a flashcard page using styleSettings, and loaded into the web
     * view. The uuid parameter shadows the field, and callers pass the field.
     */
    private void loadCardContent(CardWebView webView, String content, String collectionUuid) {
        content = Strings.combine(content, FormatUtils.joinFirstAndFourth(collectionUuid));
        String formatting = HtmlFormatter.formatHtml(this, content);
        String html = HtmlFormatter.buildFlashcardHtml(this, formatting, styleSettings);
        webView.loadHtml(html);
    }

    /**
     * Makes the card visible, fills the id text and both faces, then handles each media kind whose
     * reported size is above 0. Images are fetched immediately with their loader shown. Audio only
     * shows its size and a download button, so nothing is fetched until the user taps. A size of 0
     * leaves that media's views as the layout defines them.
     */
    private void bindSampleCard(CardView sampleCard, RemoteCard remoteCard) {
        sampleCard.setVisibility(View.VISIBLE);
        TextView cardIdText = sampleCard.findViewById(R.id.txt_sample_card_id);
        cardIdText.setText(StringUtils.localize(getResources().getString(R.string.random_sample_card, remoteCard.getCardId())));

        CardWebView frontWebView = sampleCard.findViewById(R.id.wv_sample_card_front);
        CardWebView backWebView = sampleCard.findViewById(R.id.wv_sample_card_back);
        loadCardContent(frontWebView, remoteCard.getFront(), collectionUuid);
        loadCardContent(backWebView, remoteCard.getBack(), collectionUuid);
        if (remoteCard.getFrontImageSize() > 0) {
            AVLoadingIndicatorView imageLoader = sampleCard.findViewById(R.id.progress_front_image_loader);
            imageLoader.setVisibility(View.VISIBLE);
            // Across this class, media code 1 requests the front image, 2 the back image, 3 the
            // front audio and 4 the back audio.
            loadSampleMedia(remoteCard.getCardId(), 1, imageData -> showFrontImage(sampleCard, imageLoader, imageData));
        }
        if (remoteCard.getBackImageSize() > 0) {
            AVLoadingIndicatorView imageLoader = sampleCard.findViewById(R.id.progress_back_image_loader);
            imageLoader.setVisibility(View.VISIBLE);
            loadSampleMedia(remoteCard.getCardId(), 2, imageData -> showBackImage(sampleCard, imageLoader, imageData));
        }
        if (remoteCard.getFrontAudioSize() > 0) {
            LinearLayout audioStat = sampleCard.findViewById(R.id.layout_stat_audio_front);
            audioStat.setVisibility(View.VISIBLE);
            TextView sizeText = sampleCard.findViewById(R.id.txt_filesize_audio_front);
            sizeText.setText(FormatUtils.formatFileSize(remoteCard.getFrontAudioSize()));
            ImageView downloadButton = sampleCard.findViewById(R.id.img_download_audio_front);
            // This downloadButton is a local ImageView that shadows the activity's Button field.
            // The lambda captures the local one, so only this audio's button is hidden when
            // tapped.
            downloadButton.setOnClickListener(v -> downloadFrontAudio(downloadButton, sampleCard, remoteCard, audioStat, v));
        }
        if (remoteCard.getBackAudioSize() > 0) {
            LinearLayout audioStat = sampleCard.findViewById(R.id.layout_stat_audio_back);
            audioStat.setVisibility(View.VISIBLE);
            TextView sizeText = sampleCard.findViewById(R.id.txt_filesize_audio_back);
            sizeText.setText(FormatUtils.formatFileSize(remoteCard.getBackAudioSize()));
            ImageView downloadButton = sampleCard.findViewById(R.id.img_download_audio_back);
            downloadButton.setOnClickListener(v -> downloadBackAudio(downloadButton, sampleCard, remoteCard, audioStat, v));
        }
    }

    /**
     * Fetches media counts and random cards. A failed request, an unsuccessful response or a non
     * -1 errorCode changes nothing on screen.
     */
    private void loadSampleCards() {
        ApiClient.getService(LitemanApi.class)
                .getSamples(collectionUuid)
                .enqueue(new Callback<MediaStats>() {
                    @Override
                    public void onResponse(Call<MediaStats> call, Response<MediaStats> response) {
                        if (response.isSuccessful()) {
                            MediaStats samples = response.body();
                            if ((samples != null) && (samples.getErrorCode() == -1)) {
                                imagesNumberView.setText(StringUtils.localize("" + samples.getImagesNumber()));
                                audiosNumberView.setText(StringUtils.localize("" + samples.getAudiosNumber()));
                                int cardCounter = 0;
                                // Each sample card view takes the random card at the same index.
                                // The cards are paired by position in sampleCards; views past the
                                // last sample stay hidden.
                                for (CardView card : sampleCards) {
                                    // The loop runs over sampleCards, so with more random cards
                                    // than views the extra cards are never bound. With fewer cards
                                    // the break stops at the list size before get() would run past
                                    // it.
                                    if (cardCounter == samples.getRandomCards().size()) break;
                                    RemoteCard remoteCard = samples.getRandomCards().get(cardCounter);
                                    bindSampleCard(card, remoteCard);
                                    ++cardCounter;
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<MediaStats> call, Throwable t) {

                    }
                });
    }

    /**
     * Decodes the bytes, scales the bitmap with imageSize as both bounds, shows it and hides its
     * loader. showBackImage does the same for the back image view.
     */
    private void showFrontImage(CardView sampleCard, AVLoadingIndicatorView imageLoader, byte[] imageData) {
        Bitmap bitmap = FileUtils.decodeBitmap(imageData);
        bitmap = BitmapUtils.scaleBitmap(bitmap, imageSize, imageSize);
        ImageView imageView = sampleCard.findViewById(R.id.img_sample_image_front);
        imageView.setImageBitmap(bitmap);
        imageView.setVisibility(View.VISIBLE);
        imageLoader.setVisibility(View.GONE);
    }

    private void showBackImage(CardView sampleCard, AVLoadingIndicatorView imageLoader, byte[] imageData) {
        Bitmap bitmap = FileUtils.decodeBitmap(imageData);
        bitmap = BitmapUtils.scaleBitmap(bitmap, imageSize, imageSize);
        ImageView imageView = sampleCard.findViewById(R.id.img_sample_image_back);
        imageView.setImageBitmap(bitmap);
        imageView.setVisibility(View.VISIBLE);
        imageLoader.setVisibility(View.GONE);
    }

    /**
     * Hides the tap target and shows the front audio loader before requesting media code 3. The
     * same audio can then not be requested again while one request is pending.
     */
    private void downloadFrontAudio(ImageView button, CardView sampleCard, RemoteCard remoteCard, LinearLayout audioStat, View view) {
        button.setVisibility(View.GONE);
        sampleCard.findViewById(R.id.progress_front_audio_loader).setVisibility(View.VISIBLE);
        loadSampleMedia(remoteCard.getCardId(), 3, audioData -> prepareFrontAudio(sampleCard, audioStat, audioData));
    }

    /**
     * Same flow as downloadFrontAudio, using the back views and media code 4.
     */
    private void downloadBackAudio(ImageView button, CardView sampleCard, RemoteCard remoteCard, LinearLayout audioStat, View view) {
        button.setVisibility(View.GONE);
        sampleCard.findViewById(R.id.progress_back_audio_loader).setVisibility(View.VISIBLE);
        loadSampleMedia(remoteCard.getCardId(), 4, audioData -> prepareBackAudio(sampleCard, audioStat, audioData));
    }

    /**
     * Requests one media item for a card. The server returns it as a base64 string, which is
     * decoded and handed to the callback. On failure, an unsuccessful response or a null body, no
     * callback fires and the caller's loader view keeps its state.
     */
    private void loadSampleMedia(int cardId, int mediaCode, ByteCallback callback) {
        ApiClient.getService(LitemanApi.class)
                .getMedia(collectionUuid, cardId, mediaCode)
                .enqueue(new Callback<MediaRef>() {
                    @Override
                    public void onResponse(Call<MediaRef> call, Response<MediaRef> response) {
                        if (response.isSuccessful()) {
                            MediaRef media = response.body();
                            if (media != null) {
                                String imageBase64 = media.getMedia();
                                // Base64.DEFAULT decodes the standard alphabet and tolerates line
                                // breaks in the string.
                                byte[] imageData = Base64.decode(imageBase64, Base64.DEFAULT);
                                callback.onBytesLoaded(imageData);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<MediaRef> call, Throwable t) {

                    }
                });
    }

    /**
     * Unpacks the downloaded bytes and writes them to a temp file in the cache directory, then
     * swaps the size panel for a play icon. The name prefix carries the card's 1-based position;
     * the second card, for example, gets "smp_audF_2" plus a random part. A null suffix makes
     * createTempFile use ".tmp".
     */
    private void prepareFrontAudio(CardView sampleCard, LinearLayout audioStat, byte[] audioData) {
        File file = null;
        try {
            file = File.createTempFile("smp_audF_" + (sampleCards.indexOf(sampleCard) + 1), null, G.appContext.getCacheDir());
            file.deleteOnExit();
            FileOutputStream stream = new FileOutputStream(file);
            byte[] unpacked = FileUtils.unpack(audioData);
            stream.write(unpacked);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An empty path marks that no temp file was created. The play handler checks for it and
        // skips playback.
        String filePath = (file == null) ? "" : file.getPath();
        audioStat.setVisibility(View.GONE);
        sampleCard.findViewById(R.id.img_sample_audio_front).setVisibility(View.VISIBLE);
        sampleCard.findViewById(R.id.img_sample_audio_front).setOnClickListener(v -> playFrontAudioFile(filePath, v));
    }

    /**
     * Same steps as prepareFrontAudio, using the "smp_audB_" prefix and the back audio views.
     */
    private void prepareBackAudio(CardView sampleCard, LinearLayout audioStat, byte[] audioData) {
        File file = null;
        try {
            file = File.createTempFile("smp_audB_" + (sampleCards.indexOf(sampleCard) + 1), null, G.appContext.getCacheDir());
            file.deleteOnExit();
            FileOutputStream stream = new FileOutputStream(file);
            byte[] unpacked = FileUtils.unpack(audioData);
            stream.write(unpacked);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String filePath = (file == null) ? "" : file.getPath();
        audioStat.setVisibility(View.GONE);
        sampleCard.findViewById(R.id.img_sample_audio_back).setVisibility(View.VISIBLE);
        sampleCard.findViewById(R.id.img_sample_audio_back).setOnClickListener(v -> playBackAudioFile(filePath, v));
    }

    /**
     * Plays only when prepareFrontAudio produced a path. An empty path makes the tap do nothing.
     */
    private void playFrontAudioFile(String filePath, View view) {
        if (!filePath.isEmpty()) {
            playAudio(filePath);
        }
    }

    /**
     * Same guard as playFrontAudioFile, for the back audio path.
     */
    private void playBackAudioFile(String filePath, View view) {
        if (!filePath.isEmpty()) {
            playAudio(filePath);
        }
    }

    /**
     * Checks whether the current user liked this collection. If liked, a colored
     * like icon will be shown
     */
    private void highlightLikedIcon() {
        // The body is parsed by hand as JSON. Here the user's own vote is read from the "rating"
        // key, and only a value of 1 colours the icon. Other values and all failures leave it
        // unchanged.
        ApiClient.getService(LitemanApi.class)
                .rateUser(collectionUuid, "Bearer " + AccountManager.getJwtToken())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            try {
                                String responseString = response.body().string();
                                JSONObject jsonObject = new JSONObject(responseString);
                                if (jsonObject.getInt("errorCode") == -1) {
                                    int rate = jsonObject.getInt("rating");
                                    if (rate == 1) {
                                        likeIcon.setColorFilter(ContextCompat.getColor(SharedCollectionActivity.this, R.color.correctBtnBackground));
                                    }
                                }
                            } catch (IOException | JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                    }
                });
    }

    /**
     * Sets a top margin so the loader sits halfway down the space below its current position. For
     * example, with a 1920px screen, a loader top of 400 and 48dp = 144px at density 3, the margin
     * is (1920 - 400 - 144) / 2 = 688. Despite its name, loaderHeight holds the top offset, and
     * the local imageSize shadows the field.
     */
    private void centerDetailsLoader(LinearLayout.LayoutParams loaderParams) {
        int loaderHeight = getViewTop(detailsLoader);
        int screenHeight = FormatUtils.getScreenHeight();
        int imageSize = FormatUtils.dpToPx(48);
        int remainingHeight = screenHeight - loaderHeight - imageSize;
        int topMargin = remainingHeight / 2;
        loaderParams.setMargins(0, topMargin, 0, 0);
        detailsLoader.setLayoutParams(loaderParams);
    }

    /**
     * getTop is relative to the parent, so the offsets are summed recursively up the parent chain
     * until the parent is the root view. For example, a view at 20 inside a parent at 100 whose
     * parent is the root gives 120.
     */
    private int getViewTop(View view) {
        if (view.getParent() == view.getRootView()) {
            return view.getTop();
        }
        return view.getTop() + getViewTop((View) view.getParent());
    }

    /**
     * Positive ratings get an explicit plus sign, while zero and negatives keep their own form: 5
     * becomes "+5", 0 stays "0" and -3 stays "-3". The result is then localized.
     */
    private String formatRating(int rating) {
        if (rating > 0) {
            return StringUtils.localize("+" + rating);
        } else {
            return StringUtils.localize("" + rating);
        }
    }

    /**
     * Shown when an anonymous user taps like. The dialog only offers to open
     * AuthenticationActivity.
     */
    private void showLoginDialog() {
        DialogHelper.DialogBuilder dialogBuilder = new DialogHelper.DialogBuilder(this);
        dialogBuilder.setMessage(getResources().getString(R.string.login_to_rate))
                .setPositiveButton(R.string.login_user, (dialogInterface, i) -> onLoginClicked(dialogInterface, i));
        dialogBuilder.show();
    }

    /**
     * The login screen is started first, then the dialog is dismissed so it is not left over this
     * activity on return.
     */
    private void onLoginClicked(DialogInterface dialogInterface, int i) {
        Intent intent = new Intent(this, AuthenticationActivity.class);
        startActivity(intent);
        dialogInterface.dismiss();
    }

    /**
     * Sends the rating with the user's JWT. If errorCode is -1, "rate" 1 colours the icon and
     * confirms with a toast, 0 resets the icon to the iconActivated colour, and -1 leaves the icon
     * as is. "totalRating" updates the rating text in every one of these cases, including any
     * other rate value.
     */
    private void rateCollection(String rating) {
        ApiClient.getService(LitemanApi.class)
                .rateCollection(collectionUuid, rating, "Bearer " + AccountManager.getJwtToken())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            try {
                                String responseString = response.body().string();
                                JSONObject jsonObject = new JSONObject(responseString);
                                if (jsonObject.getInt("errorCode") == -1) {
                                    int rate = jsonObject.getInt("rate");
                                    int totalRating = jsonObject.getInt("totalRating");
                                    if (rate == 1) {
                                        likeIcon.setColorFilter(ContextCompat.getColor(SharedCollectionActivity.this, R.color.correctBtnBackground));
                                        Toaster.showShortToast(SharedCollectionActivity.this, R.string.your_rate_registered);
                                    } else if (rate == -1) {
                                    } else if (rate == 0) {
                                        likeIcon.setColorFilter(ContextCompat.getColor(SharedCollectionActivity.this, R.color.iconActivated));
                                    }
                                    ratingView.setText(formatRating(totalRating));
                                }
                            } catch (IOException | JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                    }
                });
    }

    /**
     * Liking needs an account. Anonymous taps get the login dialog and send nothing.
     */
    private void onLikeClicked(View view) {
        if (AccountManager.isLoggedIn()) {
            rateCollection("like");
        } else {
            showLoginDialog();
        }
    }

    /**
     * When downloaded, it opens the local cards with the uuid as "LITF_UUID". Otherwise it swaps
     * the button for the progress panel and starts the download.
     */
    private void onDownloadButtonClicked(View view) {
        if (downloaded) {
            Intent intent = new Intent(this, LitfCardsActivity.class);
            intent.putExtra("LITF_UUID", collectionUuid);
            startActivity(intent);
        } else {
            downloadButton.setVisibility(View.GONE);
            downloadStatLayout.setVisibility(View.VISIBLE);
            startDownload();
        }
    }

    /**
     * Creates a new FileDownloader on each start and replaces any earlier reference. The percent
     * text depends on onTotalSize having set totalCardCount before onProgress is called.
     */
    private void startDownload() {
        downloadTask = new FileDownloader();
        downloadTask.setListener(new FileDownloader.DownloadListener() {
            @Override
            public void onComplete() {
                // Reports the download to the server without waiting for the response, then
                // registers the collection locally.
                reportDownloadStart();
                // Opens the downloaded collection under a name derived from the uuid. Its name,
                // unique id and card count become the WordEntry recorded in LitfFilesDatabase,
                // which is what hasFile finds on later visits.
                CollectionDatabase collectionDatabase = new CollectionDatabase(SharedCollectionActivity.this, FormatUtils.joinSecondAndFifth(collectionUuid));
                WordEntry wordEntry = new WordEntry(collectionDatabase.getCollectionName(), collectionDatabase.getUniqueId(), collectionDatabase.countCards());
                LitfFilesDatabase litfFilesDatabase = new LitfFilesDatabase(G.appContext);
                litfFilesDatabase.insertFile(wordEntry);
                Toaster.showLongToast(SharedCollectionActivity.this, getResources().getString(R.string.collection_downloaded_and_added_, collectionDatabase.getCollectionName()));
                // Flipping the flag makes the next button tap open the cards instead of
                // downloading again.
                downloaded = true;
                downloadButton.setText(getResources().getString(R.string.show));
                downloadButton.setVisibility(View.VISIBLE);
                downloadStatLayout.setVisibility(View.GONE);
            }

            @Override
            public void onError(int errorCode) {
                // Shows the error and restores the button, leaving downloaded false so another tap
                // retries.
                Toaster.showLongToast(SharedCollectionActivity.this, ErrorMessages.getDownloadErrorMessage(errorCode));
                downloadButton.setVisibility(View.VISIBLE);
                downloadStatLayout.setVisibility(View.GONE);
            }

            @Override
            public void onProgress(int percent) {
                // setMax receives the total card count, so percent is a count of cards done, not a
                // percentage.
                downloadProgressBar.setProgress(percent);
                // onProgress arrives on the UI thread, where runOnUiThread runs the text update at
                // once. The progress bar is set directly before it.
                runOnUiThread(() -> updateProgressText(percent));
            }

            private void updateProgressText(int percent) {
                downloadProgressText.setText(FormatUtils.formatStorageUsage(percent, totalCardCount));
                // Multiplying before dividing keeps integer division from truncating to 0. For
                // example, 45 of 180 cards gives 4500 / 180 = 25%.
                downloadPercentText.setText((percent * 100 / totalCardCount) + "%");
            }

            @Override
            public void onTotalSize(int totalCardNumber) {
                // The bar starts indeterminate. Once the card total is known, it switches to
                // determinate with that total as its maximum.
                downloadProgressBar.setIndeterminate(false);
                downloadProgressBar.setMax(totalCardNumber);
                totalCardCount = totalCardNumber;
            }
        });
        downloadTask.download(collectionUuid);
    }

    /**
     * Cancels the task and resets the panel to its initial indeterminate "downloading" state with
     * an empty percent, so a later start begins clean. downloaded stays false.
     */
    private void onStopDownloadClicked(View view) {
        if (downloadTask != null) {
            downloadTask.cancel();
            downloadStatLayout.setVisibility(View.GONE);
            downloadButton.setVisibility(View.VISIBLE);
            downloadProgressBar.setIndeterminate(true);
            downloadProgressText.setText(getResources().getString(R.string.downloading_));
            downloadPercentText.setText("");
        }
    }

    /**
     * Called from onComplete. Both callbacks are empty, so the result of the request is never
     * used.
     */
    private void reportDownloadStart() {
        ApiClient.getService(LitemanApi.class)
                .addCollectionDownload(collectionUuid, "Bearer " + AccountManager.getJwtToken())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                    }
                });
    }

    /**
     * Releases the current player when the activity leaves the foreground. The next tap on a play
     * icon creates a new one through playAudio.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (audioPlayer != null) {
            audioPlayer.release();
        }
    }

    /**
     * Each call builds a new player for the given file, shows its dialog and toggles playback on.
     */
    private void playAudio(String filePath) {
        audioPlayer = new AudioPlayer(this, filePath);
        audioPlayer.showPlayDialog();
        audioPlayer.togglePlayback();
    }
}
