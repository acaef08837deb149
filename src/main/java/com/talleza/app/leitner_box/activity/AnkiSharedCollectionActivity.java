/*
 * Shows a shared Anki collection's info page from the decks server and lets the user download and
 * import it, or open its cards if already imported. onCreate checks the local import database by
 * uid, then fetches the page. That fetch shows the page HTML and pulls out the size text and the
 * collectionKey that the download needs. The download button stays hidden until then, so a click
 * always has a key. After a download, ExtractionProgressHelper imports the temp file, and onDone
 * sets collectionAvailable, so the same button next opens AnkiCardsActivity.
 */
package com.talleza.app.leitner_box.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.core.AppConstants;
import com.talleza.app.leitner_box.core.FormatUtils;
import com.talleza.app.leitner_box.core.Logger;
import com.talleza.app.leitner_box.core.Toaster;
import com.talleza.app.leitner_box.anki.AnkiFile;
import com.talleza.app.leitner_box.anki.AnkiImportDatabase;
import com.talleza.app.leitner_box.anki.ExtractionProgressHelper;
import com.talleza.app.leitner_box.util.web.ApiClient;
import com.talleza.app.leitner_box.util.web.CollectionDownloader;
import com.talleza.app.leitner_box.util.web.ErrorMessages;
import com.talleza.app.leitner_box.util.web.HtmlFetchTask;
import com.wang.avi.AVLoadingIndicatorView;

import org.jsoup.nodes.Document;

public class AnkiSharedCollectionActivity extends MAppActivity {

    /**
     * Set by the downloader's onStart and read by every later progress update to work out the
     * percentage.
     */
    private int totalSize;

    private String collectionKey;
    private Button downloadButton;
    private TextView progressText, percentText;
    private RelativeLayout progressLayout;

    private CollectionDownloader downloader;
    private ProgressBar progressBar;
    private AVLoadingIndicatorView loadingIndicator;
    private WebView webView;
    /**
     * True once the collection is in the import database, checked at start or set after import. It
     * decides whether the button opens cards or downloads.
     */
    private boolean collectionAvailable;

    /**
     * Retrieves collection size from Anki page
     * and returns it as string
     */
    private String extractSizeText(Document html) {
        // Takes the text of the div right after the first h1 inside main. Everything before "B. "
        // is kept and the "B" is added back. For example, "12 MB. 300 cards" gives "12 MB"; text
        // without "B. " gives "".
        String div = html.body()
                .getElementsByTag("main").first()
                .selectFirst("h1 + div")
                .text();
        String[] splitString = div.split("B. ");

        return splitString.length > 1 ? splitString[0] + "B" : "";
    }

    private String extractCollectionKey(Document html) {
        // The key is the value of the first input sitting directly inside a form on the page.
        return html.body()
                .selectFirst("form > input")
                .attr("value");
    }

    private void onDownloadClicked(AnkiImportDatabase database, long collectionUid, View v) {

        if (collectionAvailable) {
            // Looks the collection up by the server uid to get the local id and key name that
            // AnkiCardsActivity reads from its intent.
            AnkiFile existingAnki = database.getFileByUid(collectionUid);
            Intent cardIntent = new Intent(this, AnkiCardsActivity.class);
            cardIntent.putExtra("ANKI_ID", existingAnki.getId());
            cardIntent.putExtra("KEY_NAME", existingAnki.getKeyName());
            startActivity(cardIntent);

        } else {
            // hide button and show alternative elements
            downloadButton.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);

            // start download
            Logger.debug("startDownloadingCollection - UID:" + collectionUid);
            startDownload(collectionUid, collectionKey);
        }

    }

    private void onStopClicked(View v) {
        // Does nothing if no download has been started; otherwise the progress views go back to
        // their indeterminate starting state.
        if (downloader != null) {
            downloader.cancel();

            // go to the initial state
            downloadButton.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            progressBar.setIndeterminate(true);
            progressText.setText(getResources().getString(R.string.downloading_));
            percentText.setText("");
        }
    }

    private void loadHtml(String html) {
        String mime = "text/html; charset=utf-8";
        String encoding = "UTF-8";
        // With the decks URL as base, relative links and resources in the fetched HTML resolve
        // against that server.
        String baseUrl = ApiClient.getDecksUrl();
        webView.loadDataWithBaseURL(baseUrl, html, mime, encoding, null);
    }

    private void startDownload(long collectionId, String key) {
        // instantiate downloader
        downloader = new CollectionDownloader();
        downloader.setListener(new CollectionDownloader.DownloadListener() {

            @Override
            public void onError(int result) {
                Toaster.showLongToast(AnkiSharedCollectionActivity.this,
                        ErrorMessages.getDownloadErrorMessage(result));

                downloadButton.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);

            }

            private void updateProgress(int cLength) {
                progressBar.setProgress(cLength);
                progressText.setText(FormatUtils.formatStorageUsage(cLength, totalSize));
                // totalSize comes from onStart; an unknown size of 0 shows 0%. The product is a long,
                // so files over about 21 MB do not overflow.
                percentText.setText((totalSize > 0 ? cLength * 100L / totalSize : 0) + "%");
            }

            @Override
            public void onProgress(int currentLength) {
                // Progress is passed to the UI thread before views are touched.
                runOnUiThread(() -> updateProgress(currentLength));
            }

            @Override
            public void onStart(int fileSize) {
                Logger.debug("-listener onStart ");
                progressBar.setIndeterminate(false);
                // The byte count becomes the bar's maximum, so setProgress can take raw byte
                // counts.
                progressBar.setMax(fileSize);
                totalSize = fileSize;
            }

            @Override
            public void onSuccess(String fileName) {
                // file was downloaded, so let's start loading data from it
                Logger.debug("-listener onSuccess ");

                // another helper to extract deck, package and information of its cards
                ExtractionProgressHelper importHelper =
                        new ExtractionProgressHelper(AnkiSharedCollectionActivity.this);

                // The import is tied to the server collection id, which lets existsByUid find it
                // next time.
                importHelper.setDeckId(collectionId);
                // The downloaded temp file is removed after extraction.
                importHelper.setDeleteSource(true);

                importHelper.setCallback(new ExtractionProgressHelper.ImportCallback() {
                    @Override
                    public void onDone() {
                        // From now on the button opens the cards instead of downloading again.
                        collectionAvailable = true;
                        downloadButton.setText(getResources().getString(R.string.show_cards));
                        downloadButton.setVisibility(View.VISIBLE);
                        progressLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailed() {
                        // The helper shows the error; this comes from the import thread, and the
                        // download button comes back for another try.
                        runOnUiThread(() -> {
                            downloadButton.setVisibility(View.VISIBLE);
                            progressLayout.setVisibility(View.GONE);
                        });
                    }
                });
                // start extraction from collection
                importHelper.startImport(AppConstants.tempPath + fileName);
            }
        });
        downloader.download(collectionId, key);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anki_shared_collection);
        initActionBar(R.layout.actionbar_title);
        setActionBarTitle(getResources().getString(R.string.anki_collection));
        Bundle extras = getIntent().getExtras();
        long collectionUid = extras.getLong("COLLECTION_ID");
        downloadButton = findViewById(R.id.btn_download_collection);
        progressText = findViewById(R.id.txt_download_progress);
        percentText = findViewById(R.id.txt_download_percent);
        progressLayout = findViewById(R.id.layout_download_stat);
        progressBar = findViewById(R.id.progressBar_download_collection);
        loadingIndicator = findViewById(R.id.loading_indicator_wv);
        webView = findViewById(R.id.web_view);
        // Both controls stay hidden until the page fetch succeeds and the button text is known.
        downloadButton.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        // avoid web frame to be copied
        webView.setOnLongClickListener(v -> true);
        webView.setLongClickable(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // block navigation away from the loaded page
                return true;
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
                loadingIndicator.hide();
            }
        });
        AnkiImportDatabase ankiDb = new AnkiImportDatabase(this);
        collectionAvailable = ankiDb.existsByUid(collectionUid);

        // fetch webPage
        new HtmlFetchTask(new HtmlFetchTask.FetchListener() {
            @Override
            public void onSuccess(Document html) {
                String totalSizeText = extractSizeText(html);
                collectionKey = extractCollectionKey(html);
                // The size text is filled into the download label; when the collection is already
                // imported, the label just says show cards.
                downloadButton.setText(collectionAvailable ?
                        getResources().getString(R.string.show_cards) :
                        getString(R.string.download_add_coll_size_mb, totalSizeText));
                downloadButton.setVisibility(View.VISIBLE);
                loadHtml(html.outerHtml());
            }

            @Override
            public void onFailure() {
                loadingIndicator.hide();
                Toaster.showLongToast(AnkiSharedCollectionActivity.this, R.string.response_error);
            }

            @Override
            public void onStart() {
            }
        }).execute(ApiClient.getDecksUrl() + "shared/info/" + collectionUid);

        // register listeners
        downloadButton.setOnClickListener(v -> onDownloadClicked(ankiDb, collectionUid, v));
        ImageView stopDownload = findViewById(R.id.img_stop_download_collection);
        stopDownload.setOnClickListener(v -> onStopClicked(v));
    }
}
