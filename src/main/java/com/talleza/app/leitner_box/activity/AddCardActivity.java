/*
 * Lets the user compose one flashcard at a time: a front and a back text, each optionally with an
 * image and an audio clip, saved into the pack chosen in a spinner. onCreate builds either a pair
 * of rich HTML editors or a pair of plain text inputs, and most reads and writes of card text go
 * through getFrontText, getBackText, setFrontText and setBackText so both modes share one flow.
 * Attachments come back from other activities, from dialogs or from the recorder, and are held in
 * path and name fields until a save. onAddCardClicked validates the form, then saveCard inserts
 * the row, copies media through copyAttachedMedia, attaches the stored names and resets the form
 * for the next card.
 */
package com.talleza.app.leitner_box.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.talleza.app.leitner_box.AudioPlayer;
import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.database.DictionaryDbHelper;
import com.talleza.app.leitner_box.database.LeitnerDatabase;
import com.talleza.app.leitner_box.database.WordDatabase;
import com.talleza.app.leitner_box.dialog.DialogHelper;
import com.talleza.app.leitner_box.dialog.ItemPickerDialog;
import com.talleza.app.leitner_box.core.BitmapUtils;
import com.talleza.app.leitner_box.core.Logger;
import com.talleza.app.leitner_box.core.PermissionUtils;
import com.talleza.app.leitner_box.core.UriHelper;
import com.talleza.app.leitner_box.core.SizeAnimation;
import com.talleza.app.leitner_box.core.Toaster;
import com.talleza.app.leitner_box.core.AppSettings;
import com.talleza.app.leitner_box.core.FormatUtils;
import com.talleza.app.leitner_box.core.AppConstants;
import com.talleza.app.leitner_box.core.FileUtils;
import com.talleza.app.leitner_box.core.HtmlFormatter;
import com.talleza.app.leitner_box.view.editor.RichTextEditor;
import com.talleza.app.leitner_box.view.editor.EditorToolbar;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

/**
 * Implements View.OnClickListener only for the attach and play buttons, which share one switch in
 * onClick; every other control uses a lambda. All form state lives in fields, so one instance can
 * save many cards in a row, and saveCard must reset every field it touches.
 */
public class AddCardActivity extends MAppActivity implements View.OnClickListener{

    /**
     * Filled from getPackageNames; at save time the target pack is found by the selected item's
     * text, not by its position.
     */
    protected Spinner packSpinner;
    private ImageView frontImageButton;
    private ImageView backImageButton;
    private ImageView frontAudioButton;
    private ImageView backAudioButton;
    private ImageView frontImagePreview;
    private ImageView backImagePreview;
    private ScrollView scrollView;
    private CardView frontCard;
    private CardView backCard;
    private ImageView doneButton;
    private TextView frontLabel;
    private TextView backLabel;

    /**
     * Serves pack lookups, the duplicate check, the insert, the media update and the counters used
     * for default card text.
     */
    protected LeitnerDatabase cardRepository;

    private LinearLayout frontImageContainer;
    private LinearLayout backImageContainer;
    private LinearLayout audioContainer;
    private LinearLayout frontAudioContainer;
    private LinearLayout backAudioContainer;

    /**
     * Non-null from startRecording until stopRecording or onPause sets it back to null.
     */
    private MediaRecorder recorder;
    /**
     * Points at the chronometer of the most recently shown record dialog; showRecordAudioDialog
     * must run before startRecording or stopRecording touch it.
     */
    private Chronometer recordTimer;
    private AudioPlayer audioPlayer;

    /**
     * Name fields hold file names as stored on the card. A recording sets its name here directly.
     * A picked or captured file sets only a path, and copyAttachedMedia turns that path into a
     * name at save time.
     */
    protected String frontImageName = "";
    protected String backImageName = "";
    /**
     * Path fields hold the absolute path of a source file not yet copied; empty means nothing
     * attached. Only the two image paths are kept across instance state.
     */
    private String frontImagePath = "";
    private String backImagePath = "";

    /**
     * The file under AppConstants.audiosPath written by the current recording. It is cleared when
     * the recording is kept or fails to start, so a non-empty value on cancel means an unkept file
     * to delete.
     */
    private String recordedAudioName = "";
    protected String frontAudioName = "";
    protected String backAudioName = "";
    private String frontAudioPath = "";
    private String backAudioPath = "";
    /**
     * Bounds passed to decodeSampledBitmap for every preview; onCreate replaces the 200 defaults
     * with a size derived from the screen width.
     */
    private int imageMaxWidth = 200,imageMaxHeight = 200;

    /**
     * True from the first tap on the record button until the second tap or a cancel of the record
     * dialog.
     */
    private boolean isRecording = false;
    /**
     * Neutral icon tint meaning nothing is attached; attach paths switch the icon to colorAccent
     * and each clear or save switches it back to this value.
     */
    private static int iconTint;

    /**
     * Read once in onCreate. Only the editor pair matching this flag is created; the other pair,
     * and editorToolbar in plain mode, stay null, so code touching an editor checks this flag
     * first.
     */
    private boolean useRichEditor;
    private RichTextEditor frontRichEditor;
    private RichTextEditor backRichEditor;
    private TextInputEditText frontTextInput;
    private TextInputEditText backTextInput;
    private EditorToolbar editorToolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The image paths come back before any view exists; the previews themselves are rebuilt in
        // onRestoreInstanceState, which runs after onCreate.
        if(savedInstanceState != null){
            frontImagePath = savedInstanceState.getString("SELECTED_IMAGE_FRONT_PATH");
            backImagePath = savedInstanceState.getString("SELECTED_BACK_FRONT_PATH");
        }

        setContentView(R.layout.activity_addcard);

        initActionBar(R.layout.actionbar_item_one_no_shadow);
        getSupportActionBar().setElevation(0.0F);
        setActionBarTitle(getResources().getString(R.string.adding_card));
        iconTint = ContextCompat.getColor(AddCardActivity.this,R.color.iconColor);
        cardRepository = new LeitnerDatabase(AddCardActivity.this);
        // Rich editing is the default; the simple text setting switches to plain inputs.
        useRichEditor = !AppSettings.isSimpleTextEditor();

        ImageView doneItem = findViewById(R.id.img_item_1);
        doneItem.setImageResource(R.drawable.ic_done_white_24dp);

        LinearLayout frontEditorParent = findViewById(R.id.layout_parent_editor_front);
        LinearLayout backEditorParent = findViewById(R.id.layout_parent_editor_back);
        Logger logger = new Logger();

        if (useRichEditor) {
            frontRichEditor = new RichTextEditor(AddCardActivity.this);
            backRichEditor = new RichTextEditor(AddCardActivity.this);
        } else {
            frontTextInput = new TextInputEditText(AddCardActivity.this);
            backTextInput = new TextInputEditText(AddCardActivity.this);
            frontTextInput.setBackground(null);
            backTextInput.setBackground(null);
            // The plain inputs lose their underline background and get a custom cursor through
            // reflection, which silently keeps the default cursor if it fails.
            setCursorDrawable(frontTextInput);
            setCursorDrawable(backTextInput);
        }

        // One LayoutParams object serves both editors: full width, wrap height, 8dp at the sides
        // and 12dp below.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(FormatUtils.dpToPx(8), 0, FormatUtils.dpToPx(8), FormatUtils.dpToPx(12));

        if (useRichEditor) {
            frontRichEditor.setLayoutParams(lp);
            backRichEditor.setLayoutParams(lp);
            logger.log("HTML Editor LOAD");
            frontEditorParent.addView(frontRichEditor);
            backEditorParent.addView(backRichEditor);

            // Editors start empty
            frontRichEditor.setHtml("");
            backRichEditor.setHtml("");
        } else {
            frontTextInput.setLayoutParams(lp);
            backTextInput.setLayoutParams(lp);
            frontEditorParent.addView(frontTextInput);
            backEditorParent.addView(backTextInput);
            frontTextInput.setText("");
            backTextInput.setText("");
        }



        frontCard = findViewById(R.id.cardView_front);
        backCard = findViewById(R.id.cardView_back);
        frontLabel = findViewById(R.id.txt_label_front);
        backLabel = findViewById(R.id.txt_label_back);
        scrollView = findViewById(R.id.scrollView);
        doneButton = findViewById(R.id.img_done_card);
        frontImageButton = findViewById(R.id.img_add_image_front);
        backImageButton = findViewById(R.id.img_add_image_back);
        frontAudioButton = findViewById(R.id.img_add_audio_front);
        backAudioButton = findViewById(R.id.img_add_audio_back);
        frontImagePreview = findViewById(R.id.img_image_front);
        backImagePreview = findViewById(R.id.img_image_back);
        ImageView frontAudioPlayButton = findViewById(R.id.img_audio_front);
        ImageView backAudioPlayButton = findViewById(R.id.img_audio_back);

        ImageView frontImageRemoveButton = findViewById(R.id.img_remove_image_front);
        ImageView backImageRemoveButton = findViewById(R.id.img_remove_image_back);
        ImageView frontAudioRemoveButton = findViewById(R.id.img_remove_audio_front);
        ImageView backAudioRemoveButton = findViewById(R.id.img_remove_audio_back);

        ImageView frontImageCropButton = findViewById(R.id.img_crop_image_front);
        ImageView backImageCropButton = findViewById(R.id.img_crop_image_back);

        frontImageContainer = findViewById(R.id.linearLayout_image_front);
        backImageContainer = findViewById(R.id.linearLayout_image_back);
        audioContainer = findViewById(R.id.linearLayout_audios);
        frontAudioContainer = findViewById(R.id.linearLayout_audio_front);
        backAudioContainer = findViewById(R.id.linearLayout_audio_back);

        frontImageButton.setColorFilter(iconTint);
        backImageButton.setColorFilter(iconTint);
        frontAudioButton.setColorFilter(iconTint);
        backAudioButton.setColorFilter(iconTint);
        // Each preview may take half the screen width after 48dp is removed: with a width of 1080
        // and dpToPx(48) returning 144, the bound is (1080 - 144) / 2 = 468 px for both width and
        // height.
        int preview_size = (FormatUtils.getScreenWidth() - FormatUtils.dpToPx(48))/2;
        imageMaxWidth = preview_size;
        imageMaxHeight = preview_size;

        packSpinner = findViewById(R.id.spinner_package);
        String[] packageNames = cardRepository.getPackageNames();
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(AddCardActivity.this, android.R.layout.simple_spinner_item, packageNames);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // getPosition gives -1 when the default pack name is not among the names, and
        // onPackIndexSelected then shows the no-pack toast instead of tinting. It is called
        // directly because the listener below skips its first callback.
        int selectPosition = arrayAdapter.getPosition(cardRepository.getDefaultPackageName());
        packSpinner.setAdapter(arrayAdapter);
        packSpinner.setSelection(selectPosition);
        onPackIndexSelected(selectPosition);

        packSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // The spinner reports its initial selection once after the listener is attached;
            // firstSelection lets that callback style the text only, since onPackIndexSelected has
            // already tinted the spinner without the reveal animation.
            boolean firstSelection = true;
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Child 0 is the view showing the selected item; its text is made white and bold
                // on every selection so it stays readable on the pack colour.
                TextView selectedPackText = (TextView) parent.getChildAt(0);
                if (selectedPackText != null) {
                    selectedPackText.setTextColor(Color.WHITE);
                    selectedPackText.setTypeface(selectedPackText.getTypeface(), Typeface.BOLD);
                }
                if(!firstSelection){
                    // The id is looked up by the name at this position in the same array the
                    // adapter was built from.
                    int selectedPackId = cardRepository.getPackageIdByName(packageNames[position]);
                    int packColor = FormatUtils.toDarkPackColor(cardRepository.getPackageColor(selectedPackId));
                    revealPackColor(packColor);
                }
                firstSelection = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Event for when front editor's focus changes
        View front = useRichEditor ? frontRichEditor : frontTextInput;
        // The front listener is set in both modes, because losing front focus can fill the back
        // from the dictionary whatever the editor type.
        front.setOnFocusChangeListener((v, hasFocus) -> onFrontFocusChanged(v, hasFocus));

        // Event for when back editor's focus changes
        if (useRichEditor) {
            // The back listener only applies an alignment through editorToolbar, which exists only
            // in rich mode.
            backRichEditor.setOnFocusChangeListener((v, hasFocus) -> onBackFocusChanged(v, hasFocus));
        }

        // Event for action item click
        doneItem.setOnClickListener((v) -> onAddCardClicked(v));

        frontImageButton.setOnClickListener(this);
        backImageButton.setOnClickListener(this);
        frontAudioButton.setOnClickListener(this);
        backAudioButton.setOnClickListener(this);

        frontAudioPlayButton.setOnClickListener(this);
        backAudioPlayButton.setOnClickListener(this);

        // Remove and crop buttons go to small handlers that reset or reopen one side's attachment.
        frontImageRemoveButton.setOnClickListener((v) -> clearFrontImage(v));
        backImageRemoveButton.setOnClickListener((v) -> clearBackImage(v));
        frontAudioRemoveButton.setOnClickListener((v) -> clearFrontAudio(v));
        backAudioRemoveButton.setOnClickListener((v) -> clearBackAudio(v));

        frontImageCropButton.setOnClickListener((v) -> cropFrontImage(v));
        backImageCropButton.setOnClickListener((v) -> cropBackImage(v));

        ImageView backAltNav = findViewById(R.id.img_item_back);
        backAltNav.setOnClickListener((v) -> onBackButtonClicked(v));

        ImageView altBackButton = findViewById(R.id.img_alt_back);
        // This second back arrow is shown only while the keyboard is judged open; tapping it
        // clears focus, which is how the keyboard gets closed.
        altBackButton.setOnClickListener((v) -> clearFocusAndHideKeyboard(v));

        if (useRichEditor) {
            // The toolbar is bound to both rich editors and is shown and hidden by the keyboard
            // listener below.
            editorToolbar = new EditorToolbar(AddCardActivity.this, frontRichEditor, backRichEditor);
        }

        // Shows or hides the action bar and editor toolbar when the keyboard opens or closes
        final LinearLayout rootLayout = findViewById(R.id.linearLayout);
        // Judges whether the soft keyboard is open from the root layout height, since the shown
        // code has no direct keyboard event to use.
        final ViewTreeObserver.OnGlobalLayoutListener keyboardManager =
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    private int previousHeight;
                    private ActionBar actionBar = getSupportActionBar();

                    @Override
                    public void onGlobalLayout() {
                        // The first non-zero height becomes the fixed reference; while the layout
                        // still measures 0 the reference stays 0 and is captured on a later pass.
                        previousHeight = previousHeight == 0 ? rootLayout.getHeight() : previousHeight;
                        int layoutHeight = rootLayout.getHeight();
                        // The action bar height is added so hiding the bar does not by itself look
                        // like a change: with a reference of 1800, a layout of 1000 and a bar of
                        // 150 give 1150, which is below 1800, so the keyboard counts as open.
                        int currentHeight = layoutHeight + actionBar.getHeight();
                        // Keyboard open: the action bar is hidden to gain room and its done action
                        // moves to the floating done button, while the back arrow grows from 16 to
                        // 40 over 200 ms.
                        if (currentHeight < previousHeight) {
                            if (useRichEditor) {
                                editorToolbar.show();
                            }
                            if (actionBar.isShowing()) {
                                actionBar.hide();
                                doneButton.setVisibility(View.VISIBLE);
                                altBackButton.setVisibility(View.VISIBLE);
                                SizeAnimation animation = new SizeAnimation(altBackButton);
                                animation.setSize(16, 40).setDuration(200);
                                animation.start();
                            }
                        } else if (layoutHeight > previousHeight) {
                            if (useRichEditor) {
                                editorToolbar.hide();
                            }
                            if (!actionBar.isShowing()) {
                                actionBar.show();
                                doneButton.setVisibility(View.GONE);
                                SizeAnimation animation = new SizeAnimation(altBackButton);
                                animation.setSize(40, 16).setDuration(200);
                                animation.setAnimationEndListener(
                                        () -> altBackButton.setVisibility(View.GONE));
                                animation.start();
                            }
                        }
                    }
                };
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardManager);

        if (useRichEditor) {
            // Only rich mode tracks card growth, because onCardLayoutChanged measures against
            // editorToolbar.
            View.OnLayoutChangeListener cardLayoutListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                    onCardLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
            frontCard.addOnLayoutChangeListener(cardLayoutListener);
            backCard.addOnLayoutChangeListener(cardLayoutListener);
        }

        // The floating done button forwards to the action bar item, so both run onAddCardClicked.
        doneButton.setOnClickListener((View v) -> doneItem.performClick());

        if (useRichEditor) {
            // In rich mode the front editor takes focus at start so typing can begin at once.
            frontRichEditor.focusEditor();
        }

        // In a dark theme the rich editors get their text and background colours set explicitly
        // from the theme palette.
        if (useRichEditor && isDarkTheme()) {
            frontRichEditor.setEditorFontColor(ContextCompat.getColor(this, R.color.litf_color_0));
            frontRichEditor.setBackgroundColor(ContextCompat.getColor(this, R.color.litf_color_13));
            backRichEditor.setEditorFontColor(ContextCompat.getColor(this, R.color.litf_color_0));
            backRichEditor.setBackgroundColor(ContextCompat.getColor(this, R.color.litf_color_13));
        }
    }

    /**
     * Rich editors drop focus through clearEditorFocus; plain inputs also need the input method to
     * hide the keyboard using the focused view's window token, and nothing is hidden if no view
     * holds focus.
     */
    private void clearFocusAndHideKeyboard(View view) {
        if (useRichEditor) {
            frontRichEditor.clearEditorFocus();
            backRichEditor.clearEditorFocus();
        } else {
            frontTextInput.clearFocus();
            backTextInput.clearFocus();
            View focusedView = this.getCurrentFocus();
            if (focusedView != null) {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
            }
        }
    }

    /**
     * Keeps a growing card visible above the editor toolbar. editorTop converts the toolbar's top
     * into the cards' coordinate space: scrollView top 200, scrollY 300 and bar top 1100 give 1100
     * - (200 - 300) = 1200. If the card's bottom moves from 1180 to 1240, it has crossed 1200, so
     * the view scrolls down by 60.
     */
    private void onCardLayoutChanged(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int scrollViewY = scrollView.getScrollY();
        int scrollViewTop = scrollView.getTop();
        int screenTop = scrollViewTop - scrollViewY;
        int cardBottom = bottom;
        int editorTop = editorToolbar.getBarTop() - screenTop;
        // The scroll happens only on the layout pass where the bottom crosses the toolbar line,
        // not on every later growth or on shrinking.
        if (cardBottom >= editorTop && oldBottom <= editorTop) {
            int downBy = cardBottom - oldBottom;
            scrollView.smoothScrollBy(0, downBy);
        }
    }

    /**
     * Checks run in order, and each failure returns before saving: the check on G, an existing
     * pack, a non-empty front, a non-empty back, and a front not yet used in that pack.
     */
    private void onAddCardClicked(View v) {
        // When G.canAddCards(1) is false the picker dialog is shown and nothing is saved.
        if (!G.canAddCards(1)) {
            ItemPickerDialog.show(AddCardActivity.this);
            return;
        }

        int packageId = cardRepository.getPackageIdByName(String.valueOf(packSpinner.getSelectedItem()));
        // -1 is the code's signal that the selected name matches no pack.
        if (packageId == -1) {
            Toaster.showLongToast(AddCardActivity.this,
                    getResources().getString(R.string.there_is_no_pack));
            return;
        }

        String frontRaw = getFrontText();
        String backRaw = getBackText();

        Log.i("richhh", "RAW FRONT:" + frontRaw);

        // Check if front field is empty (strip HTML tags)
        if (TextUtils.isEmpty(FormatUtils.stripHtmlTags(frontRaw))) {
            // The label turns to its error shape here; it returns to the normal shape only after a
            // successful save.
            frontLabel.setBackgroundResource(R.drawable.shape_label_editor_error);
            if (useRichEditor) {
                frontRichEditor.focusEditor();
            } else {
                frontTextInput.requestFocus();
            }
            // The scroll is posted so it runs after the focus change has been laid out.
            scrollView.post(() -> scrollToFrontLabel());
            return;
        }

        // Check if back field is empty (strip HTML tags)
        if (TextUtils.isEmpty(FormatUtils.stripHtmlTags(backRaw))) {
            backLabel.setBackgroundResource(R.drawable.shape_label_editor_error);
            if (useRichEditor) {
                backRichEditor.focusEditor();
                // Scrolling the back card above the toolbar is done only in rich mode, because
                // scrollToBackBottom reads the toolbar position.
                scrollView.post(() -> scrollToBackBottom());
            } else {
                backTextInput.requestFocus();
            }
            return;
        }

        // Check if front field is duplicate in same package (use raw text)
        if (!cardRepository.isFrontUniqueInPackage(frontRaw, packageId)) {
            Toast.makeText(AddCardActivity.this,
                    getResources().getString(R.string.is_added_toBox_before_to_pack,
                            FormatUtils.stripHtmlTags(frontRaw),
                            String.valueOf(packSpinner.getSelectedItem())),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        saveCard(packageId);
    }

    /**
     * Removing an image drops both the source path and any stored name, empties the preview and
     * puts the icon back to the neutral tint.
     */
    private void clearFrontImage(View view) {
        frontImagePreview.setImageDrawable(null);
        frontImagePath = "";
        frontImageName = "";
        frontImageContainer.setVisibility(View.INVISIBLE);
        frontImageButton.setColorFilter(iconTint);
    }

    private void clearBackImage(View view) {
        backImagePreview.setImageDrawable(null);
        backImagePath = "";
        backImageName = "";
        backImageContainer.setVisibility(View.INVISIBLE);
        backImageButton.setColorFilter(iconTint);
    }

    /**
     * The shared audio row is hidden only when the back side has neither a path nor a name; the
     * non-short-circuit & evaluates both tests, which gives the same result here.
     */
    private void clearFrontAudio(View view) {
        frontAudioPath = "";
        frontAudioName = "";
        frontAudioContainer.setVisibility(View.INVISIBLE);
        if((backAudioPath.isEmpty()) & (backAudioName.isEmpty())){
            audioContainer.setVisibility(View.GONE);
        }
        frontAudioButton.setColorFilter(iconTint);
    }

    private void clearBackAudio(View view) {
        backAudioPath = "";
        backAudioName = "";
        backAudioContainer.setVisibility(View.INVISIBLE);
        if((frontAudioPath.isEmpty()) & (frontAudioName.isEmpty())){
            audioContainer.setVisibility(View.GONE);
        }
        backAudioButton.setColorFilter(iconTint);
    }

    /**
     * Starts the crop screen on the current front image; its result returns with request code 208
     * and is handled by handleCropResult for the front side.
     */
    private void cropFrontImage(View view) {
        File imageFile = new File(frontImagePath);
        Uri imageUri = Uri.fromFile(imageFile);
        BitmapUtils.startCropActivity(AddCardActivity.this, imageUri, 208);
    }

    /**
     * Same as the front crop, for the back image, with request code 209.
     */
    private void cropBackImage(View view) {
        File imageFile = new File(backImagePath);
        Uri imageUri = Uri.fromFile(imageFile);
        BitmapUtils.startCropActivity(AddCardActivity.this, imageUri, 209);
    }

    /**
     * Asks before leaving only when hasUnsavedContent finds something that would be lost.
     */
    private void onBackButtonClicked(View view){
        if(hasUnsavedContent()) {
            confirmDiscardChanges();
        }
        else {
            onBackPressed();
        }
    }

    /**
     * Counts text after tag removal and any attached source path. A recording sets only a name
     * field, so a recorded clip alone does not count as unsaved here.
     */
    public boolean hasUnsavedContent(){
        if(!TextUtils.isEmpty(FormatUtils.stripHtmlTags(getFrontText()))) return true;
        if(!TextUtils.isEmpty(FormatUtils.stripHtmlTags(getBackText()))) return true;
        if(!frontImagePath.isEmpty()) return true;
        if(!backImagePath.isEmpty()) return true;
        if(!frontAudioPath.isEmpty()) return true;
        if(!backAudioPath.isEmpty()) return true;
        return false;
    }

    /**
     * Writes TextView's private cursor resource field through reflection; any exception is
     * swallowed and the input keeps its default cursor.
     */
    public void setCursorDrawable(TextInputEditText editText){
        try {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(editText, R.drawable.shape_edittext_cursor);
        } catch (Exception ignored) {
        }
    }

    /**
     * Offers record or pick for one side; isFront is carried into both handlers and decides which
     * fields the result fills.
     */
    public void showAddVoiceDialog(final boolean isFront) {
        Dialog dialog = new Dialog(AddCardActivity.this);
        dialog.setContentView(R.layout.layout_add_voice_dialog);
        dialog.setTitle(getResources().getString(R.string.add_sound));

        //set the icon tint color
        int tintColor = Color.parseColor("#888888");
        ImageView recordImage = dialog.findViewById(R.id.img_record_voice);
        recordImage.setColorFilter(tintColor);
        ImageView selectImage = dialog.findViewById(R.id.img_select_voice_file);
        selectImage.setColorFilter(tintColor);

        LinearLayout recordButton = dialog.findViewById(R.id.LinearLayout_record_voice);
        LinearLayout selectButton = dialog.findViewById(R.id.LinearLayout_select_voice_file);
        recordButton.setOnClickListener((view1) -> onRecordAudioConfirmed(dialog, isFront, view1));
        selectButton.setOnClickListener((view1) -> onPickAudioConfirmed(dialog, isFront, view1));
        dialog.show();
    }

    /**
     * Recording needs RECORD_AUDIO. Without it, permission is requested with code 173, which
     * onRequestPermissionsResult here does not handle, so after granting the user has to choose
     * record again.
     */
    private void onRecordAudioConfirmed(Dialog dialog, boolean isFront, View view){
        dialog.dismiss();
            if(PermissionUtils.hasPermission(Manifest.permission.RECORD_AUDIO)){
                showRecordAudioDialog(isFront);
            } else PermissionUtils.requestPermission(this, Manifest.permission.RECORD_AUDIO, 173, getResources().getString(R.string.permission_ask_rec_audio));
    }

    /**
     * Any audio type is accepted from a chooser; request code 77 marks the front and 88 the back
     * in onActivityResult.
     */
    private void onPickAudioConfirmed(Dialog dialog, boolean isFront, View view){
        dialog.dismiss();
        Intent audioIntent = new Intent();
        audioIntent.setType("audio/*");
        audioIntent.setAction(Intent.ACTION_GET_CONTENT);
        if(isFront) {
            startActivityForResult(Intent.createChooser(audioIntent,getResources().getString(R.string.select_front_audio)), 77);
        } else {
            startActivityForResult(Intent.createChooser(audioIntent,getResources().getString(R.string.select_back_audio)), 88);
        }
    }

    /**
     * The paste item is found by comparing its title with the system paste string, so the match
     * follows the device language.
     */
    @Override
    public void onActionModeStarted(ActionMode mode) {
        final Menu menu = mode.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (item.getTitle().equals(getResources().getString(android.R.string.paste))) {
                item.setOnMenuItemClickListener((clipItem) -> onPasteMenuItemClicked(clipItem));
            }
        }
        super.onActionModeStarted(mode);
    }

    /**
     * When the clipboard holds HTML, setOnPasteHtml(true) is called on whichever rich editor has
     * focus; nothing is set in plain mode, where both editors are null. Returning false leaves the
     * click unconsumed, so the normal paste still runs.
     */
    private boolean onPasteMenuItemClicked(MenuItem menuItem){
        ClipboardManager clipboard = (ClipboardManager) getSystemService(
                CLIPBOARD_SERVICE);
        ClipDescription description = clipboard.getPrimaryClipDescription();
        if (description != null && description.hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML)) {
            if (frontRichEditor != null && frontRichEditor.hasFocus()) {
                frontRichEditor.setOnPasteHtml(true);
            } else if (backRichEditor != null && backRichEditor.hasFocus()) {
                backRichEditor.setOnPasteHtml(true);
            }
        }
        return false;
    }

    /**
     * A picked file is played from its source path; otherwise the stored name is resolved under
     * AppConstants.audiosPath, which is where a recording is written.
     */
    private void playRecordedAudio(boolean isFront){
        String audioName;
        if(isFront){
            if(!frontAudioPath.isEmpty()) audioName = frontAudioPath;
            else audioName = AppConstants.audiosPath+frontAudioName;
        } else {
            if(!backAudioPath.isEmpty()) audioName = backAudioPath;
            else audioName = AppConstants.audiosPath+backAudioName;
        }
        // A new player is made on each play, and only the latest one is held for release in
        // onPause.
        audioPlayer = new AudioPlayer(AddCardActivity.this, audioName);
        audioPlayer.showPlayDialog();
        audioPlayer.togglePlayback();
    }

    /**
     * The chronometer of this dialog is stored in recordTimer for startRecording and
     * stopRecording. Only a cancel listener is set, so the dismiss in toggleRecording skips the
     * cleanup in onRecordDialogDismissed.
     */
    private void showRecordAudioDialog(final boolean isFront) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.RecordAudioDialogTheme);
        AlertDialog alertDialog = dialogBuilder.create();

        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.layout_record_audio_dialog, null);
        alertDialog.setView(dialogView);
        recordTimer = dialogView.findViewById(R.id.chronometer_record_dialog);
        final ImageView recordButton = dialogView.findViewById(R.id.img_record);
        recordButton.setOnClickListener((View view1) -> toggleRecording(isFront, alertDialog, recordButton, view1));

        alertDialog.setOnCancelListener((dialog) -> onRecordDialogDismissed(dialog));
        alertDialog.show();
    }

    /**
     * Yes leaves through onDiscardConfirmed; No only cancels the dialog and keeps the form.
     */
    private void confirmDiscardChanges(){
        DialogHelper.DialogBuilder dialogBuilder = new DialogHelper.DialogBuilder(this);
        dialogBuilder.setMessage(getResources().getString(R.string.discard_changes_and_back))
                .setButton(getResources().getString(R.string.yes), (dialog, which) -> onDiscardConfirmed(dialog, which))
                .setButton(getResources().getString(R.string.no), (dialog, which) -> dialog.cancel());
        dialogBuilder.show();
    }

    /**
     * The index is used on getPackageIds at the same position as in getPackageNames, which the
     * spinner was filled from; -1 leaves the spinner untinted and shows a toast.
     */
    private void onPackIndexSelected(int index){
        if(index == -1){
            Toaster.showLongToast(AddCardActivity.this,
                    getResources().getString(R.string.there_is_no_pack));
        } else {
            int selectedPackId = cardRepository.getPackageIds()[index];
            int packColor = FormatUtils.toDarkPackColor(cardRepository.getPackageColor(selectedPackId));
            tintPackSpinner(packColor);
        }
    }

    /**
     * On Lollipop and later the colour change is shown as a circle growing from the spinner's
     * centre, radius 0 to half its width, over 200 ms; the tint is applied as the animation
     * starts, so the reveal shows the new colour. Older versions tint at once.
     */
    private void revealPackColor(final int color){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Animator animator = ViewAnimationUtils.createCircularReveal(
                    packSpinner,
                    packSpinner.getWidth()/2,
                    packSpinner.getHeight()*2/4,
                    0,
                    packSpinner.getWidth()/2);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    tintPackSpinner(color);
                }
            });
            animator.setStartDelay(0);
            animator.setDuration(200);
            animator.start();
        } else {
            tintPackSpinner(color);
        }
    }

    private void onDiscardConfirmed(DialogInterface dialog, int which){
        onBackPressed();
    }

    /**
     * Media names can only be attached after the row exists: the card is inserted with empty
     * media, its id is read back with getLastCardId, copyAttachedMedia fills the name fields, and
     * updateCardMedia stores them on that id.
     */
    private void saveCard(int packageId) {
        String rawFront = getFrontText();
        String rawBack = getBackText();

        String frontForSave = convertTextForSaving(rawFront);
        String backForSave = convertTextForSaving(rawBack);

        Log.i("richhh", "Adapted Front: " + frontForSave);

        // On a failed insert nothing is copied or counted and every field and attachment is kept
        // for another try.
        if (cardRepository.insertCard(frontForSave, backForSave, packageId, "", "", "", "")) {
            int cardId = cardRepository.getLastCardId();

            copyAttachedMedia();
            cardRepository.updateCardMedia(cardId, frontImageName, backImageName, frontAudioName, backAudioName);

            // Counts one more card added today; it runs only after a successful insert.
            cardRepository.incrementDailyAdds();

            // Every path, name, icon tint, preview and container goes back to its empty state so
            // the next card starts clean; the selected pack stays as it was.
            frontImagePath = "";
            backImagePath = "";
            frontAudioPath = "";
            backAudioPath = "";
            frontImageName = "";
            backImageName = "";
            frontAudioName = "";
            backAudioName = "";
            frontImageButton.setColorFilter(iconTint);
            backImageButton.setColorFilter(iconTint);
            frontAudioButton.setColorFilter(iconTint);
            backAudioButton.setColorFilter(iconTint);
            frontImagePreview.setImageDrawable(null);
            backImagePreview.setImageDrawable(null);
            frontImageContainer.setVisibility(View.INVISIBLE);
            backImageContainer.setVisibility(View.INVISIBLE);
            frontAudioContainer.setVisibility(View.INVISIBLE);
            backAudioContainer.setVisibility(View.INVISIBLE);
            audioContainer.setVisibility(View.GONE);
            Toast.makeText(AddCardActivity.this, getResources().getString(R.string.new_card_to_pack)
                            + " " + packSpinner.getSelectedItem() + " "
                            + getResources().getString(R.string.added),
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(AddCardActivity.this,
                    getResources().getString(R.string.adding_error), Toast.LENGTH_SHORT).show();
            // The typed text stays for another try.
            return;
        }

        // The editors are cleared and refocused after a successful add.
        if(useRichEditor) {
            frontRichEditor.setHtml("");
            backRichEditor.setHtml("");
            editorToolbar.reset();
            frontRichEditor.focusEditor();
        } else {
            frontTextInput.setText("");
            backTextInput.setText("");
            frontTextInput.requestFocus();
        }
        // The scroll is posted so it runs after the cleared editors have been laid out.
        scrollView.post(() -> scrollToFrontCard());
        frontLabel.setBackgroundResource(R.drawable.shape_label_editor);
        backLabel.setBackgroundResource(R.drawable.shape_label_editor);
    }

    /**
     * Copies the images and audio the user attached into the media folders under new names, which
     * it stores in the name fields.
     */
    protected void copyAttachedMedia() {
        // copy media files, generate filenames, update media paths...
        // copy front image if exists
        if (!frontImagePath.isEmpty()) {
            // The extension is everything from the last dot of the file name: "cat.photo.jpg"
            // gives ".jpg" and "cat" gives "", and it is dropped entirely when the no-extension
            // image setting is on.
            File frontImageFile = new File(frontImagePath);
            String imageExt = "";
            if (!AppSettings.isNoExtensionImage() && frontImageFile.getName().lastIndexOf(".") >= 0) {
                imageExt = frontImageFile.getName().substring(frontImageFile.getName().lastIndexOf("."));
            }
            long currentTime = System.currentTimeMillis();
            // Names use the side prefix and the current time in milliseconds, e.g. "imgF_" plus
            // the time plus ".jpg".
            frontImageName = "imgF_" + currentTime + imageExt;
            FileUtils.copyFileToMediaDir(frontImagePath, frontImageName);
        }
        // copy back image if exists
        if (!backImagePath.isEmpty()) {
            File backImageFile = new File(backImagePath);
            String imageExt = "";
            if (!AppSettings.isNoExtensionImage() && backImageFile.getName().lastIndexOf(".") >= 0) {
                imageExt = backImageFile.getName().substring(backImageFile.getName().lastIndexOf("."));
            }
            long currentTime = System.currentTimeMillis();
            backImageName = "imgB_" + currentTime + imageExt;
            FileUtils.copyFileToMediaDir(backImagePath, backImageName);
        }
        // copy front audio if exists
        if (!frontAudioPath.isEmpty()) {
            File frontAudioFile = new File(frontAudioPath);
            String audioExt = "";
            // Audio keeps its extension whatever the image setting says, and is copied with
            // copyFileToStorageDir rather than copyFileToMediaDir.
            if(frontAudioFile.getName().lastIndexOf(".") >= 0)
                audioExt = frontAudioFile.getName().substring(frontAudioFile.getName().lastIndexOf("."));
            long currentTime = System.currentTimeMillis();
            frontAudioName = "audioF_" + currentTime + audioExt;
            FileUtils.copyFileToStorageDir(frontAudioPath, frontAudioName);
        }
        // copy back audio if exists
        if (!backAudioPath.isEmpty()) {
            File backAudioFile = new File(backAudioPath);
            String audioExt = "";
            if(backAudioFile.getName().lastIndexOf(".") >= 0)
                audioExt = backAudioFile.getName().substring(backAudioFile.getName().lastIndexOf("."));
            long currentTime = System.currentTimeMillis();
            backAudioName = "audioB_" + currentTime + audioExt;
            FileUtils.copyFileToStorageDir(backAudioPath, backAudioName);
        }
    }

    /**
     * In rich mode the result is the editor's HTML; in plain mode it is the typed text with its
     * raw newlines.
     */
    protected String getBackText(){
        return useRichEditor ? backRichEditor.getHtml() : backTextInput.getText().toString();
    }

    protected String getFrontText(){
        return useRichEditor ? frontRichEditor.getHtml() : frontTextInput.getText().toString();
    }

    protected void setFrontText(String text) {
        if (useRichEditor) frontRichEditor.setHtml(text);
        else frontTextInput.setText(text);
    }

    protected void setBackText(String text) {
        if (useRichEditor) backRichEditor.setHtml(text);
        else backTextInput.setText(text);
    }

    /**
     * Posted after a save so the front card returns into view.
     */
    private void scrollToFrontCard(){
        scrollView.smoothScrollTo(0, frontCard.getTop());
    }

    /**
     * Scrolls to the same spot as scrollToFrontCard, the top of the front card.
     */
    private void scrollToFrontLabel(){
        scrollView.smoothScrollTo(0, frontCard.getTop());
    }

    /**
     * Puts the back card's bottom at the toolbar's top: a card bottom of 1500, a scrollView top of
     * 200 and a bar top of 1200 give a scroll position of 500.
     */
    private void scrollToBackBottom(){
        scrollView.smoothScrollTo(0, backCard.getBottom() + scrollView.getTop() - editorToolbar.getBarTop());
    }

    /**
     * The colour is written into the spinner background drawable, handled for ShapeDrawable and
     * GradientDrawable; any other drawable type is set as the background without recolouring.
     */
    private void tintPackSpinner(int packColor){
        Drawable backColor = getResources().getDrawable(R.drawable.shape_pack_select);
        if (backColor instanceof ShapeDrawable)
            ((ShapeDrawable) backColor).getPaint().setColor(packColor);
        else if (backColor instanceof GradientDrawable)
            ((GradientDrawable) backColor).setColor(packColor);
        packSpinner.setBackground(backColor);
    }


    /**
     * m selects the side, 11 for the front and 22 for the back, and each chooser maps it onto its
     * own request codes.
     */
    private void showAttachImageDialog(final int m) {
        final Dialog dialog = new Dialog(AddCardActivity.this);
        dialog.setContentView(R.layout.layout_attach_dialog);
        dialog.setTitle(getResources().getString(R.string.attach_image));

        LinearLayout drawButton = dialog.findViewById(R.id.LinearLayout_draw);
        LinearLayout selectButton = dialog.findViewById(R.id.LinearLayout_selectImage);
        LinearLayout cameraButton = dialog.findViewById(R.id.LinearLayout_takePicture);

        // Draw Image button
        drawButton.setOnClickListener((View v) -> onDrawImageChosen(dialog, m, v));

        // Select Image from gallery button
        selectButton.setOnClickListener((View v) -> onPickImageChosen(dialog, m, v));

        // take a Picture button
        cameraButton.setOnClickListener((View v) -> onTakePhotoChosen(dialog, m, v));
        dialog.show();
    }

    /**
     * Request code 33 is the front and 44 the back; the same value is also passed as the REQ_CODE
     * extra, and onActivityResult then reads a fixed temp file for that side.
     */
    private void onDrawImageChosen(Dialog dialog, int m, View v) {
        dialog.dismiss();
        Intent replyIntent = new Intent(AddCardActivity.this, DrawCardActivity.class);
        replyIntent.putExtra("ACT_INTENT", 1);

        if (m == 11) {
            replyIntent.putExtra("REQ_CODE", 33);
            startActivityForResult(replyIntent, 33);
        } else if (m == 22) {
            replyIntent.putExtra("REQ_CODE", 44);
            startActivityForResult(replyIntent, 44);
        }
    }

    /**
     * Request codes 11 and 22 match the side values, and the picked item's Uri is resolved to a
     * file path in onActivityResult.
     */
    private void onPickImageChosen(Dialog dialog, int m, View v) {
        dialog.dismiss();
        Intent imageIntent = new Intent();
        imageIntent.setType("image/*");
        imageIntent.setAction(Intent.ACTION_GET_CONTENT);
        if (m == 11) {
            startActivityForResult(Intent.createChooser(imageIntent, getResources().getString(R.string.select_front_image)), 11);
        } else if (m == 22) {
            startActivityForResult(Intent.createChooser(imageIntent, getResources().getString(R.string.select_back_image)), 22);
        }
    }

    /**
     * The camera writes into a temp file whose Uri is passed as EXTRA_OUTPUT; results come back as
     * 55 for the front and 66 for the back. If no app can take the photo, nothing is started and
     * nothing is shown.
     */
    private void onTakePhotoChosen(Dialog dialog, int m, View v) {
        dialog.dismiss();
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (m == 11) {
            camera.putExtra(MediaStore.EXTRA_OUTPUT, BitmapUtils.getTempFileUri(this, "temp_cam_front.jpg"));
            camera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (camera.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(camera, 55);
            }
        } else if (m == 22) {
            camera.putExtra(MediaStore.EXTRA_OUTPUT, BitmapUtils.getTempFileUri(this, "temp_cam_back.jpg"));
            camera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (camera.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(camera, 66);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled; any other code except 204 is ignored, and 204 only shows a
        // failure toast.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 33:
                    // A drawn front image is read from the fixed temp file in the images folder;
                    // when the front is empty its text becomes "Picture " plus the counter
                    // returned by incrementPictureDrawn.
                    File editedImageFile = new File(AppConstants.imagesPath + "temp_front.PNG");
                    frontImagePath = editedImageFile.getAbsolutePath();
                    frontImageButton.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent));
                    frontImageContainer.setVisibility(View.VISIBLE);
                    Bitmap myPic = BitmapUtils.decodeSampledBitmap(editedImageFile.getAbsolutePath(), imageMaxWidth, imageMaxHeight);
                    frontImagePreview.setImageBitmap(myPic);
                    if(TextUtils.isEmpty(getFrontText()))
                        setFrontText("Picture " + cardRepository.incrementPictureDrawn());
                    break;
                case 44:
                    File editedBackImageFile = new File(AppConstants.imagesPath + "temp_back.PNG");
                    backImagePath = editedBackImageFile.getAbsolutePath();
                    backImageButton.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent));
                    backImageContainer.setVisibility(View.VISIBLE);
                    Bitmap myBackPic = BitmapUtils.decodeSampledBitmap(editedBackImageFile.getAbsolutePath(), imageMaxWidth, imageMaxHeight);
                    backImagePreview.setImageBitmap(myBackPic);
                    if(TextUtils.isEmpty(getBackText()))
                        setBackText("Picture " + cardRepository.incrementPictureDrawn());
                    break;
                case 11:
                    // A picked image keeps its source path and is copied only at save time; the
                    // preview is decoded only if that path exists, while the container is shown
                    // and an empty front takes the file name either way.
                    frontImagePath = UriHelper.getFilePath(this, data.getData());
                    frontImageButton.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent));
                    frontImageContainer.setVisibility(View.VISIBLE);
                    File selectedImageFile = new File(frontImagePath);
                    if(selectedImageFile.exists()){
                        Bitmap frontImageBitmap = BitmapUtils.decodeSampledBitmap(selectedImageFile.getAbsolutePath(), imageMaxWidth, imageMaxHeight);
                        frontImagePreview.setImageBitmap(frontImageBitmap);
                    }
                    if (TextUtils.isEmpty(getFrontText()))
                        setFrontText(selectedImageFile.getName());
                    break;
                case 22:
                    backImagePath = UriHelper.getFilePath(this, data.getData());
                    backImageButton.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent));
                    backImageContainer.setVisibility(View.VISIBLE);
                    File backImageFile = new File(backImagePath); // show name
                    if(backImageFile.exists()) {
                        Bitmap myBackPic1 = BitmapUtils.decodeSampledBitmap(backImageFile.getAbsolutePath(), imageMaxWidth, imageMaxHeight);
                        backImagePreview.setImageBitmap(myBackPic1);
                    }
                    if(TextUtils.isEmpty(getBackText()))
                        setBackText(backImageFile.getName());
                    break;
                case 55:
                    // BitmapUtils.prepareFile runs on the temp photo before it is decoded; an
                    // empty front becomes "Photo " plus the counter returned by
                    // incrementPhotoTaken.
                    String frontPath = AppConstants.imagesPath + "temp_cam_front.jpg";
                    BitmapUtils.prepareFile(frontPath);
                    frontImagePath = frontPath;
                    File frontCamImage = new File(frontImagePath);
                    frontImageButton.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent));
                    frontImageContainer.setVisibility(View.VISIBLE);
                    Bitmap cameraFrontImageBitmap = BitmapUtils.decodeSampledBitmap(frontCamImage.getAbsolutePath(), imageMaxWidth, imageMaxHeight);
                    frontImagePreview.setImageBitmap(cameraFrontImageBitmap);
                    if(TextUtils.isEmpty(getFrontText()))
                        setFrontText("Photo " + cardRepository.incrementPhotoTaken());
                    break;
                case 66:
                    String backPath = AppConstants.imagesPath + "temp_cam_back.jpg";
                    BitmapUtils.prepareFile(backPath);
                    backImagePath = backPath;
                    File backCamImage = new File(backImagePath);
                    backImageButton.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent));
                    backImageContainer.setVisibility(View.VISIBLE);
                    Bitmap cameraBackImageBitmap = BitmapUtils.decodeSampledBitmap(backCamImage.getAbsolutePath(), imageMaxWidth, imageMaxHeight);
                    backImagePreview.setImageBitmap(cameraBackImageBitmap);
                    if (TextUtils.isEmpty(getBackText()))
                        setBackText("Photo " + cardRepository.incrementPhotoTaken());
                    break;
                case 88:
                    // A picked clip shows the audio row and the back's slot; when the back is
                    // empty, its text becomes the clip's file name.
                    backAudioPath = UriHelper.getFilePath(this, data.getData());
                    backAudioButton.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent));
                    audioContainer.setVisibility(View.VISIBLE);
                    backAudioContainer.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(getBackText()))
                        setBackText((new File(backAudioPath)).getName());
                    break;
                case 77:
                    frontAudioPath = UriHelper.getFilePath(this, data.getData());
                    frontAudioButton.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent));
                    audioContainer.setVisibility(View.VISIBLE);
                    frontAudioContainer.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(getFrontText()))
                        setFrontText((new File(frontAudioPath)).getName());
                    break;
                // 208 and 209 come from the crop buttons and route to handleCropResult for the
                // front and back respectively.
                case 208:
                    handleCropResult(data, true);
                    break;
                case 209:
                    handleCropResult(data, false);
                    break;
            }
        } else if (resultCode == 204) {
            Toast.makeText(AddCardActivity.this, "Cropping failed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The crop result replaces only the preview and the source path of the chosen side, true
     * meaning front; the tint and visibility are already set from the first attach.
     */
    private void handleCropResult(Intent result, boolean m) {
        CropImage.ActivityResult r = CropImage.getActivityResult(result);
        Bitmap myCroppedPic = BitmapUtils.decodeSampledBitmap(r.getUri().getPath(), imageMaxWidth, imageMaxHeight);
        if (m) {
            frontImagePreview.setImageBitmap(myCroppedPic);
            frontImagePath = r.getUri().getPath();
        } else {
            backImagePreview.setImageBitmap(myCroppedPic);
            backImagePath = r.getUri().getPath();
        }
    }

    /**
     * Rich text goes through HtmlFormatter before storage. Plain text only swaps each newline for
     * a <br> tag, so "cat\ndog" is stored as "cat<br>dog".
     */
    protected String convertTextForSaving(String raw){
        if(useRichEditor) {
            return HtmlFormatter.formatHtmlWithNightMode(this, raw, true);
        } else {
            return raw.replaceAll("\n", "<br>");
        }
    }

    /**
     * Leaving the front with auto-complete on looks the trimmed, tag-free front up in the default
     * dictionary and replaces the back text with the result, even if the back was already filled.
     */
    private void onFrontFocusChanged(View v, boolean hasFocus){
        if(!hasFocus && AppSettings.isAutoCompleteBack()){
            int defaultDictionaryId = G.prefs.getInt("DEFAULT_DICTIONARY_ID", -1);
            // -1 is the fallback when no default dictionary id is stored, and then nothing is
            // looked up.
            if(defaultDictionaryId == -1){
                return;
            }
            DictionaryDbHelper helper = new DictionaryDbHelper(AddCardActivity.this);
            WordDatabase wordDatabase = new WordDatabase(helper.getDictionary(defaultDictionaryId).getCode());
            String frontText = useRichEditor ? FormatUtils.stripHtmlTags(frontRichEditor.getHtml()).trim() : frontTextInput.getText().toString().trim();
            String definition = wordDatabase.lookupWord(frontText);
            setBackText(FormatUtils.applyThemeColors(this, definition));
        } else if(hasFocus && useRichEditor){
            String html = frontRichEditor.getHtml();
            if(html.isEmpty()) {
                boolean centerInput = G.prefs.getBoolean("EDT_FRNT_CENT", false);
                if (centerInput) editorToolbar.selectCenterAlign();
            }
        }
    }

    /**
     * Same alignment rule for the back editor, using its own preference key.
     */
    private void onBackFocusChanged(View v, boolean hasFocus){
        if(hasFocus){
            String html = backRichEditor.getHtml();
            if(html.isEmpty()) {
                boolean centerInput = G.prefs.getBoolean("EDT_BCK_CENT", false);
                if (centerInput) editorToolbar.selectCenterAlign();
            }
        }
    }

    /**
     * Runs only on cancel, for example back or an outside tap, and stops a running recording first
     * so the file is closed before it is deleted.
     */
    private void onRecordDialogDismissed(DialogInterface dialog){
        if (isRecording) {
            stopRecording();
            isRecording = false;
        }
        // recordedAudioName holds only a recording that was not kept. The file is deleted only if
        // it exists.
        if (!recordedAudioName.isEmpty()) {
            // remove current audio
            File audioFile = new File(AppConstants.audiosPath, recordedAudioName);
            if (audioFile.exists()) audioFile.delete();
        }
    }

    /**
     * The first tap starts recording and swaps the icon to stop; the second tap stops and keeps
     * the clip for the chosen side. If startRecording failed, recordedAudioName is empty, so the
     * second tap only reports that nothing was recorded.
     */
    private void toggleRecording(boolean isFront, AlertDialog alertDialog, ImageView recordButton, View view){
        if(isRecording){
            stopRecording();
            // add
            if(!recordedAudioName.isEmpty()){
                if(isFront){
                    frontAudioName = recordedAudioName;
                    frontAudioButton.setColorFilter(ContextCompat.getColor(AddCardActivity.this, R.color.colorAccent));
                    audioContainer.setVisibility(View.VISIBLE);
                    frontAudioContainer.setVisibility(View.VISIBLE);
                    // An empty side takes "Audio " plus the counter returned by
                    // incrementAudioRecorded as its text.
                    if(TextUtils.isEmpty(getFrontText()))
                        setFrontText("Audio " + cardRepository.incrementAudioRecorded());
                } else {
                    backAudioName = recordedAudioName;
                    backAudioButton.setColorFilter(ContextCompat.getColor(AddCardActivity.this, R.color.colorAccent));
                    audioContainer.setVisibility(View.VISIBLE);
                    backAudioContainer.setVisibility(View.VISIBLE);
                    if(TextUtils.isEmpty(getBackText()))
                        setBackText("Audio " + cardRepository.incrementAudioRecorded());
                }
                Toast.makeText(AddCardActivity.this, getResources().getString(R.string.audio_was_recorded_and_saved), Toast.LENGTH_LONG).show();
                // The kept file is the card's now, so a later cancelled dialog leaves it.
                recordedAudioName = "";
            } else Toast.makeText(AddCardActivity.this, getResources().getString(R.string.audio_wasnt_recorded), Toast.LENGTH_LONG).show();
            isRecording = false;
            alertDialog.dismiss();
        } else {
            // The screen is kept on so a long recording is not cut off by the display timing out.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            startRecording(isFront);
            recordButton.setImageResource(R.drawable.btn_stop);
            isRecording = true;
        }
    }

    @Override
    public void onClick(View v) {
        // Attaching needs storage permission; without it, permission is requested with code 171,
        // whose grant only creates the media folders, so the user has to tap again to attach.
        switch (v.getId()) {

            case R.id.img_add_image_front:
                if (PermissionUtils.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showAttachImageDialog(11);
                } else PermissionUtils.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 171, getResources().getString(R.string.permission_ask_readANDwrite_ext));


                break;

            case R.id.img_add_image_back:
                if (PermissionUtils.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showAttachImageDialog(22);
                } else PermissionUtils.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 171, getResources().getString(R.string.permission_ask_readANDwrite_ext));


                break;

            case R.id.img_add_audio_front:
                if (PermissionUtils.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showAddVoiceDialog(true);
                } else PermissionUtils.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 171, getResources().getString(R.string.permission_ask_readANDwrite_ext));

                break;

            case R.id.img_add_audio_back:
                if (PermissionUtils.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showAddVoiceDialog(false);
                } else PermissionUtils.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 171, getResources().getString(R.string.permission_ask_readANDwrite_ext));

                break;

            case R.id.img_audio_front:
                playRecordedAudio(true);
                break;

            case R.id.img_audio_back:
                playRecordedAudio(false);
                break;
        }
    }

    /**
     * The microphone feature is checked first; without it only a toast is shown and
     * recordedAudioName stays as it was.
     */
    public void startRecording(boolean isFront) {
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE)) {
            recordTimer.setBase(SystemClock.elapsedRealtime());
            recordTimer.start();
            long currentTimeMillis = System.currentTimeMillis();
            // The name is chosen before recording so the dialog's cancel handler can find and
            // delete the file.
            if(isFront) recordedAudioName = "audioF_" + currentTimeMillis + ".aac";
            else recordedAudioName = "audioB_" + currentTimeMillis + ".aac";
            String path = AppConstants.audiosPath + recordedAudioName;

            // MediaRecorder needs this order: source, then output format, then encoder and output
            // file, then prepare, then start. The MPEG_4 container holds AAC audio although the
            // file is named with ".aac".
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(path);
            try {
                recorder.prepare();
                recorder.start();
            } catch (IOException e) {
                recordTimer.stop();
                recordedAudioName = "";
                Toast.makeText(AddCardActivity.this, getResources().getString(R.string.cant_record_on_device), Toast.LENGTH_LONG).show();
            }
        } else Toast.makeText(AddCardActivity.this, getResources().getString(R.string.device_doesnt_have_mic), Toast.LENGTH_LONG).show();
    }

    /**
     * Stops the timer and recorder, then resets and releases it. A RuntimeException, for example
     * from stopping a recorder that never started, is only printed, and recorder is set to null in
     * every case.
     */
    public void stopRecording() {
        if (null != recorder) {
            try {
                recordTimer.stop();
                recorder.stop();
                recorder.reset();
                recorder.release();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        recorder = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After G.checkNewDay, an empty rich front is centred again if the front preference asks
        // for it, since the editor may have been reset while paused.
        G.checkNewDay();
        if(useRichEditor) {
            String html = getFrontText();
            if(html.isEmpty()) {
                boolean centerInput = G.prefs.getBoolean("EDT_FRNT_CENT", false);
                if (centerInput) editorToolbar.selectCenterAlign();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing releases the recorder without stopping it and leaves isRecording unchanged, so a
        // later stopRecording finds no recorder and only clears the field.
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (null != audioPlayer) audioPlayer.release();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 171: //if permission granted, create directories
                // The image and audio folders are created once storage permission is granted;
                // mkdirs does nothing on folders that already exist.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new File(AppConstants.imagesPath).mkdirs();
                    new File(AppConstants.audiosPath).mkdirs();
                }
                break;

        }
    }

    /**
     * Runs after onCreate has read the image paths back, so previews, tints and containers are
     * rebuilt only for files that still exist; an empty side is given a "Picture" text and the
     * counter is advanced.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // reload images
        File frontImageFile = new File(frontImagePath);
        if (frontImageFile.exists()) {
            frontImageButton.setColorFilter(ContextCompat.getColor(AddCardActivity.this, R.color.colorAccent));
            frontImageContainer.setVisibility(View.VISIBLE);
            Bitmap myPic = BitmapUtils.decodeSampledBitmap(frontImageFile.getAbsolutePath(), imageMaxWidth, imageMaxHeight);
            frontImagePreview.setImageBitmap(myPic);
            if(TextUtils.isEmpty(getFrontText()))
                setFrontText("Picture " + cardRepository.incrementPictureDrawn());
        }

        File backImageFile = new File(backImagePath);
        if (backImageFile.exists()) {
            backImageButton.setColorFilter(ContextCompat.getColor(AddCardActivity.this, R.color.colorAccent));
            backImageContainer.setVisibility(View.VISIBLE);
            Bitmap myPic = BitmapUtils.decodeSampledBitmap(backImageFile.getAbsolutePath(), imageMaxWidth, imageMaxHeight);
            backImagePreview.setImageBitmap(myPic);
            if(TextUtils.isEmpty(getBackText()))
                setBackText("Picture " + cardRepository.incrementPictureDrawn());
        }
        // The base call comes after the rebuild, so saved view state is applied after these
        // defaults.
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Only the two image source paths are saved; attached audio and unsaved names are not kept
        // across recreation. The keys must match the ones read in onCreate.
        savedInstanceState.putString("SELECTED_IMAGE_FRONT_PATH", frontImagePath);
        savedInstanceState.putString("SELECTED_BACK_FRONT_PATH", backImagePath);
        super.onSaveInstanceState(savedInstanceState);
    }

    private boolean isDarkTheme(){
        Configuration configuration = getResources().getConfiguration();
        // The night bits of uiMode are masked out and compared with UI_MODE_NIGHT_YES.
        return (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

}
