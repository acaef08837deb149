/*
 * Shows a non-cancelable dialog while an .apkg file is imported, then passes the outcome to an
 * ImportCallback. startImport builds the dialog with a spinner and starts ApkgImportTask with the
 * configured deckId and deleteSource. Its listener swaps the spinner for a numbered progress bar
 * once the note count arrives. setDeleteSource and setDeckId take effect only if called before
 * startImport, and setCallback must be set before any outcome arrives. The activity is held
 * through a WeakReference.
 */
package com.talleza.app.leitner_box.anki;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static com.talleza.app.leitner_box.core.FormatUtils.dpToPx;
import static com.talleza.app.leitner_box.core.Toaster.showLongToast;

import android.app.Activity;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.dialog.DialogHelper;
import com.wang.avi.AVLoadingIndicatorView;

import java.lang.ref.WeakReference;

public class ExtractionProgressHelper {

    public interface ImportCallback {

        void onDone();

        void onFailed();
    }

    private ImportCallback callback;
    /**
     * By default the source file is kept, and a deckId of 0 lets the package supply the deck.
     */
    private boolean deleteSource = false;
    private final WeakReference<Activity> activityRef;
    private long deckId = 0;

    public ExtractionProgressHelper(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    public void setDeleteSource(boolean deleteSource) {
        this.deleteSource = deleteSource;
    }

    public void startImport(String path) {
        LinearLayout layout = new LinearLayout(activityRef.get());
        layout.setGravity(Gravity.CENTER);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(dpToPx(8), dpToPx(16), dpToPx(8), dpToPx(24));

        AVLoadingIndicatorView loadingIndicator = new AVLoadingIndicatorView(activityRef.get());
        loadingIndicator.setIndicator("BallPulseIndicator");
        loadingIndicator.setIndicatorColor(ContextCompat.getColor(activityRef.get(), R.color.primary));

        // The bar and its number text are created now but added to the layout only when the count
        // arrives.
        LinearProgressIndicator progressBar = new LinearProgressIndicator(
                activityRef.get());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                MATCH_PARENT, WRAP_CONTENT);
        params.setMargins(0, dpToPx(4), 0, 0);
        progressBar.setLayoutParams(params);
        progressBar.setTrackThickness(dpToPx(8));
        progressBar.setTrackCornerRadius(dpToPx(4));
        progressBar.setIndeterminate(false);
        // Max 1 is a placeholder until onCardsCounted sets the real count.
        progressBar.setMax(1);

        TextView numberText = new TextView(activityRef.get());
        numberText.setTextAppearance(activityRef.get(), R.style.TextAppearance_MyApp_Body2);
        numberText.setTextSize(14.0f);

        LinearLayout.LayoutParams loadingIndicatorParams = new LinearLayout.LayoutParams(
                dpToPx(32), dpToPx(32));
        layout.addView(loadingIndicator, loadingIndicatorParams);

        DialogHelper.DialogBuilder builder = new DialogHelper.DialogBuilder(activityRef.get());
        builder.setTitle(R.string.extracting_cards)
                .setContentView(layout).setCancelable(false);
        final DialogHelper dialog = builder.build();

        ApkgImportTask.ImportListener listener = new ApkgImportTask.ImportListener() {

            private void showFailure(DialogHelper dialog, int code) {
                dialog.dismiss();
                showLongToast(activityRef.get(), activityRef.get()
                        .getString(R.string.error_on_extracting_data, code));
            }

            private void showSuccess(DialogHelper dialog, String fileName) {
                dialog.dismiss();
                showLongToast(activityRef.get(), activityRef.get()
                        .getString(R.string.apkg_file_added, fileName));
                // onDone runs on the UI thread, after the dialog is dismissed.
                callback.onDone();
            }

            @Override
            public void onCardsCounted(int count) {
                // Listener methods are called on the task's background thread, so view changes are
                // posted to the UI thread.
                activityRef.get().runOnUiThread(() -> {
                    loadingIndicator.hide();
                    layout.removeAllViews();
                    layout.addView(numberText);
                    layout.addView(progressBar);
                    progressBar.setMax(count);
                    // The count is kept as the text's tag so each progress update can show it.
                    numberText.setTag(count);
                });
            }

            @Override
            public void onFailure(int code) {
                activityRef.get().runOnUiThread(() ->
                        showFailure(dialog, code));
                // onFailed runs directly on the background thread and may run before the dialog is
                // dismissed.
                callback.onFailed();
            }

            @Override
            public void onProgress(int nid) {
                activityRef.get().runOnUiThread(() -> {
                    progressBar.setProgress(nid);
                    // For nid 4 and a count of 10 the text reads "4 / 10"; because positions start
                    // at 0, the last value shown is count minus one.
                    numberText.setText(nid + " / " + numberText.getTag());
                });
            }

            @Override
            public void onImported(String zipName) {
                // The value passed in is the package's file name, and it appears in the success
                // toast.
                activityRef.get().runOnUiThread(() ->
                        showSuccess(dialog, zipName));
            }
        };
        dialog.show();
        // The dialog is shown before the task starts, so the first listener calls already find it
        // on screen.
        new ApkgImportTask(deckId, deleteSource, listener).execute(path);
    }

    public void setCallback(ImportCallback callback) {
        this.callback = callback;
    }

    public void setDeckId(long deckId) {
        this.deckId = deckId;
    }
}
