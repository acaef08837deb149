/*
 * Lets the user search words in a stored dictionary, read their definitions, hear English words
 * through text-to-speech, and save a word as a card in a Leitner package. onCreate opens the
 * default dictionary from preferences through setupDictionary, then wires the search box to
 * WordDatabase suggestions and lookups and hooks up the toolbar icons. Downloads go from
 * fetchDictionaryList to showDownloadableDictionaries, onDownloadChoice and downloadDictionary,
 * and finish in installDictionary. installDictionary unpacks the shared temp zip, records the
 * dictionary and makes it the default when none is set. The fields wordLookup, currentWord,
 * rememberChoice and rememberedPackageId are shared by the search, pronounce and add-to-box
 * handlers.
 */
package com.talleza.app.leitner_box.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.database.DictionaryDbHelper;
import com.talleza.app.leitner_box.database.LeitnerDatabase;
import com.talleza.app.leitner_box.database.WordDatabase;
import com.talleza.app.leitner_box.dictionary.DictionaryInfo;
import com.talleza.app.leitner_box.dictionary.DictionaryMeta;
import com.talleza.app.leitner_box.dialog.DialogHelper;
import com.talleza.app.leitner_box.dialog.ItemPickerDialog;
import com.talleza.app.leitner_box.core.AppConstants;
import com.talleza.app.leitner_box.core.AppSettings;
import com.talleza.app.leitner_box.core.FormatUtils;
import com.talleza.app.leitner_box.core.Logger;
import com.talleza.app.leitner_box.core.PermissionUtils;
import com.talleza.app.leitner_box.core.ArchiveUtils;
import com.talleza.app.leitner_box.util.web.ApiClient;
import com.talleza.app.leitner_box.util.web.ConnectivityInterceptor;
import com.talleza.app.leitner_box.util.web.DownloadDialog;
import com.talleza.app.leitner_box.util.web.ErrorMessages;
import com.talleza.app.leitner_box.util.web.LitemanApi;
import com.talleza.app.leitner_box.view.adapter.DownloadableDicAdapter;
import com.talleza.app.leitner_box.view.adapter.DownloadedDictionaryAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DictionaryActivity extends MAppActivity {
    /**
     * A single fixed file: downloadDictionary writes the archive here, and installDictionary
     * extracts from it and deletes it only when extraction succeeds.
     */
    private static final String tempZipPath = AppConstants.externalRootPath + "tempDic.zip";

    private DictionaryDbHelper dictionaryStore;
    /**
     * Word database of the active dictionary. setupDictionary reassigns it; the watcher, both
     * lookup paths and addWordToBox read it, and onDestroy closes it.
     */
    private WordDatabase wordLookup;
    private AutoCompleteTextView searchInput;
    /**
     * Kept as a field so that installDictionary can attach it to the search input again after the
     * first dictionary is opened.
     */
    private TextWatcher searchWatcher;
    /**
     * Starts empty and is replaced by a new adapter on every text change, so this field always
     * holds the latest suggestion list.
     */
    private ArrayAdapter<String> suggestionAdapter;
    private TextToSpeech textToSpeech;
    /**
     * The word that pronounce and add-to-box act on. It stays empty until a suggestion is picked
     * or Done is pressed.
     */
    private String currentWord = "";
    private ImageView pronounceButton;
    /**
     * When true, add-to-box skips the package dialog and uses rememberedPackageId.
     * onPackageChosenForAdd sets it from the checkbox each time that dialog is confirmed.
     */
    private boolean rememberChoice = false;
    /**
     * Holds -1 until the user confirms a package with "remember" checked.
     */
    private int rememberedPackageId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dictionary);
        initActionBar(R.layout.actionbar_item_two);
        setActionBarTitle(getResources().getString(R.string.dictionary));
        dictionaryStore = new DictionaryDbHelper(this);
        // Must run before the pronounce listener further down is attached, because setupDictionary
        // is what assigns pronounceButton. When no preference is stored, -1 is passed through to
        // getDictionary.
        setupDictionary(G.prefs.getInt("DEFAULT_DICTIONARY_ID", -1));

        // Shows the empty-state label when no dictionary is stored; a successful installDictionary
        // hides it again.
        if (dictionaryStore.getDictionaryCount() < 1) {
            TextView lblDicState = findViewById(R.id.txt_dic_state);
            lblDicState.setVisibility(View.VISIBLE);
        }

        final TextView wordDef = findViewById(R.id.txt_word_definition);
        final TextView wordText = findViewById(R.id.txt_word);
        wordText.setTypeface(G.appTypeface);
        searchInput = findViewById(R.id.autoCompleteTextView);
        suggestionAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line);

        // Every edit queries suggestWords with the whole current text. A new adapter holding the
        // results is then installed on the input, because the dropdown reads from whichever
        // adapter the input holds.
        searchWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                List<String> words = wordLookup.suggestWords(s.toString());
                suggestionAdapter.notifyDataSetChanged();
                suggestionAdapter = new ArrayAdapter<>(DictionaryActivity.this, android.R.layout.simple_dropdown_item_1line, words);
                Logger.debug("onTextChanged , adapterCount : " + suggestionAdapter.getCount());
                searchInput.setAdapter(suggestionAdapter);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        searchInput.setAdapter(suggestionAdapter);
        searchInput.addTextChangedListener(searchWatcher);
        searchInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FormatUtils.hideKeyboard(DictionaryActivity.this);
                setDefinitionVisible(View.VISIBLE);
                String selectedWord = parent.getItemAtPosition(position).toString();
                // Only the part before the first '|' is kept as the displayed word and as
                // currentWord; for an entry "run|x" that is "run". The lookup below still receives
                // the full, unsplit entry.
                selectedWord = selectedWord.split("\\|")[0];
                currentWord = selectedWord;
                wordText.setText(currentWord);
                wordDef.setText(Html.fromHtml(FormatUtils.applyThemeColors(DictionaryActivity.this, wordLookup.lookupWord(parent.getItemAtPosition(position).toString()))));
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action triggers a lookup. Returning false leaves the default
                // editor handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    searchInput.dismissDropDown();
                    String searchedText = v.getText().toString();
                    String definition = wordLookup.lookupWord(searchedText);
                    // Set before the definition is checked, so a word with no match still becomes
                    // the target of pronounce and add-to-box.
                    currentWord = searchedText;
                    // An empty definition means no match: the card is hidden and the no-word label
                    // is shown instead.
                    if (!definition.equals("")) {
                        setDefinitionVisible(View.VISIBLE);
                        wordText.setText(searchedText);
                        wordDef.setText(Html.fromHtml(FormatUtils.applyThemeColors(DictionaryActivity.this, definition)));
                    } else {
                        setDefinitionVisible(View.GONE);
                    }
                }
                return false;
            }
        });

        ImageView downloadImage = findViewById(R.id.img_item_2);
        downloadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchDictionaryList();
            }
        });
        ImageView defualtSelect = findViewById(R.id.img_item_1);
        defualtSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The default-dictionary picker opens only when at least one dictionary is stored;
                // otherwise a toast is shown.
                List<DictionaryInfo> downloadedDictionaries = dictionaryStore.getAllDictionaries();
                if (downloadedDictionaries.size() > 0) {
                    showDefaultDictionaryDialog(downloadedDictionaries);
                } else
                    Toast.makeText(DictionaryActivity.this, getResources().getString(R.string.no_dictionary_), Toast.LENGTH_SHORT).show();
            }
        });

        ImageView clearInputText = findViewById(R.id.img_clear_input_text);
        clearInputText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
            }
        });

        // pronounceButton was resolved inside setupDictionary during the earlier call in onCreate.
        pronounceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speakWord(currentWord);
            }
        });

        ImageView addToBox = findViewById(R.id.img_add_tobox);
        addToBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first add asks for a package. Once a choice is remembered, words go straight
                // to rememberedPackageId without asking.
                if (!rememberChoice)
                    showPackageSelectDialog(currentWord);
                else
                    addWordToBox(currentWord, rememberedPackageId);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The engine exists only if a dictionary with origin language "eng" was opened, so it may
        // be null here.
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        // Not null at this point, because setupDictionary assigns it during onCreate.
        wordLookup.close();
        super.onDestroy();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 171 is the request code onDownloadChoice passes when it asks for write access. On grant,
        // only the image and audio folders are created; onDownloadChoice downloads only when the
        // permission is already held.
        if (requestCode == 171 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            new File(AppConstants.imagesPath).mkdirs();
            new File(AppConstants.audiosPath).mkdirs();
        }
    }

    private void setupDictionary(int dictionaryId) {
        // Opens the word database by the dictionary's code. Callers are onCreate,
        // installDictionary when no default was set, and onDefaultDictionarySelected.
        DictionaryInfo selectedDic = dictionaryStore.getDictionary(dictionaryId);
        wordLookup = new WordDatabase(selectedDic.getCode());
        String lang = wordLookup.getOriginLanguage();
        pronounceButton = findViewById(R.id.img_pronounce);

        // The pronounce button is shown, and a speech engine created, only when the origin
        // language equals "eng".
        if (lang.equals("eng")) {
            // Each call with an English dictionary creates a new TextToSpeech and replaces the
            // field.
            initTextToSpeech();
            pronounceButton.setVisibility(View.VISIBLE);
        } else
            pronounceButton.setVisibility(View.GONE);
    }

    private void initTextToSpeech() {
        textToSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                Locale locale;
                // The accent setting is compared with the literal string "Locale.UK"; any other
                // value selects US English. The locale is applied only when the engine reports
                // SUCCESS.
                if (AppSettings.getAccent().equals("Locale.UK")) {
                    locale = Locale.UK;
                } else {
                    locale = Locale.US;
                }
                if (status == TextToSpeech.SUCCESS) {
                    textToSpeech.setLanguage(locale);
                }
            }
        });
    }

    private void speakWord(String wordToSpeak) {
        try {
            // QUEUE_FLUSH drops any utterance still playing. Any exception, including one from a
            // null engine, is printed rather than thrown.
            textToSpeech.speak(wordToSpeak, TextToSpeech.QUEUE_FLUSH, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the definition card and the no-word label in opposite states. Only VISIBLE and GONE
     * are handled; any other value, such as INVISIBLE, changes nothing.
     */
    private void setDefinitionVisible(int visibleState) {
        CardView definition = findViewById(R.id.cv_word_definition);
        TextView noWordLabel = findViewById(R.id.txt_no_word);
        if (visibleState == View.VISIBLE) {
            definition.setVisibility(View.VISIBLE);
            noWordLabel.setVisibility(View.GONE);
        } else if (visibleState == View.GONE) {
            definition.setVisibility(View.GONE);
            noWordLabel.setVisibility(View.VISIBLE);
        }
    }

    private void fetchDictionaryList() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.receiving_list));
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so the spinner stays up until a callback dismisses it, which every
        // branch of both callbacks does.
        progressDialog.setCancelable(false);
        progressDialog.show();
        LitemanApi api = ApiClient.getRetrofit().create(LitemanApi.class);
        api.getDictionaryList().enqueue(new Callback<List<DictionaryMeta>>() {
            @Override
            public void onFailure(Call<List<DictionaryMeta>> call, Throwable t) {
                progressDialog.dismiss();
                // A no-connectivity failure maps to message code 0, and every other failure to the
                // fixed code 7412, both resolved through ErrorMessages.
                if (t instanceof ConnectivityInterceptor.NoConnectivityException) {
                    Toast.makeText(DictionaryActivity.this, ErrorMessages.getDownloadErrorMessage(0), Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(DictionaryActivity.this, ErrorMessages.getDownloadErrorMessage(7412), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(Call<List<DictionaryMeta>> call, Response<List<DictionaryMeta>> response) {
                if (response.isSuccessful()) {
                    List<DictionaryInfo> dictionaries = new ArrayList<>();

                    List<DictionaryMeta> responseBody = response.body();
                    // On a successful response the body is iterated directly. Order is preserved,
                    // so a row index in the dialog matches a position in this list.
                    for (int i = 0; i < responseBody.size(); i++) {
                        DictionaryMeta meta = responseBody.get(i);
                        DictionaryInfo dicInfo = new DictionaryInfo(meta.getFileName(), meta.getDicName(),
                                meta.getWordsCount(), meta.getFileSize(), meta.getCompatibleCode());
                        dictionaries.add(dicInfo);
                    }

                    progressDialog.dismiss();
                    showDownloadableDictionaries(dictionaries);
                } else {
                    progressDialog.dismiss();
                    // The HTTP status code is passed to ErrorMessages to pick the message text.
                    Toast.makeText(DictionaryActivity.this, ErrorMessages.getDownloadErrorMessage(response.code()), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void showDownloadableDictionaries(final List<DictionaryInfo> dictionaries) {
        DownloadableDicAdapter listAdapter = new DownloadableDicAdapter(this, dictionaries);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.dictionary_download))
                .setCancelable(true)
                .setAdapter(listAdapter, (dialog, which) -> onDownloadChoice(dictionaries, dialog, which));
        builder.show();
    }

    private void showDefaultDictionaryDialog(final List<DictionaryInfo> dictionaries) {
        final DownloadedDictionaryAdapter listAdapter = new DownloadedDictionaryAdapter(this, dictionaries);
        int dicId = G.prefs.getInt("DEFAULT_DICTIONARY_ID", -1);
        // The stored default is looked up and its row preselected in the adapter.
        int selectedPosition = listAdapter.getPosition(dictionaryStore.getDictionary(dicId));
        listAdapter.setSelectedPosition(selectedPosition);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.select_default_dictionary))
                .setCancelable(true)
                .setAdapter(listAdapter, null)
                .setPositiveButton(getResources().getString(R.string.select), (dialog, which) -> onDefaultDictionarySelected(listAdapter, dialog, which))
                .setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> dialog.dismiss());

        final AlertDialog dialog = builder.create();
        // The dialog's buttons are only available once it is shown, so their colour is applied in
        // the show listener.
        dialog.setOnShowListener(dialog1 -> styleDialogButtons(dialog, dialog1));

        // A row's delete action closes this picker and opens a confirmation dialog.
        listAdapter.setDeleteListener(dictionary -> requestDeleteDictionary(dialog, dictionary));
        dialog.getListView().setOnItemClickListener((parent, view, position, id) -> listAdapter.setSelectedPosition(position));
        dialog.show();
    }

    private void styleDialogButtons(AlertDialog dialog, DialogInterface dialogInterface) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
    }

    private void onDownloadChoice(final List<DictionaryInfo> dictionaries, DialogInterface dialog, int which) {
        final DictionaryInfo selectedDictionary = dictionaries.get(which);
        // A download starts only if the code is not already stored, the compatibility code is
        // within the limit, and write permission is held. Each failed check has its own toast.
        if (!dictionaryStore.hasDictionary(selectedDictionary.getCode())) {
            // Highest dictionary compatibility code this version can open
            int MAX_COMPATIBILITY_CODE = 950;
            if (MAX_COMPATIBILITY_CODE >= selectedDictionary.getCompatibilityCode()) {
                if (PermissionUtils.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    downloadDictionary(selectedDictionary, which);
                } else
                    PermissionUtils.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 171, getResources().getString(R.string.permission_ask_write_ext));
            } else
                Toast.makeText(this, selectedDictionary.getTitle() + " " + getResources().getString(R.string.isnt_compatible_), Toast.LENGTH_LONG).show();
        } else
            Toast.makeText(this, selectedDictionary.getTitle() + " " + getResources().getString(R.string.is_added_before_to_app), Toast.LENGTH_SHORT).show();
    }

    private void downloadDictionary(final DictionaryInfo dictionary, int id) {
        // Reports row index + 1; for example, the third row (which = 2) reports 3. The report's
        // response and failure are both ignored.
        reportDownloadCount(id + 1);
        DownloadDialog downloadDialog = new DownloadDialog(this);
        downloadDialog.download(dictionary.getZipPath(), tempZipPath);
        downloadDialog.setListener(new DownloadDialog.DownloadDialogListener() {
            @Override
            public void onComplete() {
                Toast.makeText(DictionaryActivity.this, getResources().getString(R.string.download_successful), Toast.LENGTH_LONG).show();
                // Installation runs only after DownloadDialog reports completion; errors only show
                // a toast.
                installDictionary(dictionary);
            }

            @Override
            public void onError(int errorCode) {
                Toast.makeText(DictionaryActivity.this, ErrorMessages.getDownloadErrorMessage(errorCode), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void reportDownloadCount(int dictionaryId) {
        LitemanApi api = ApiClient.getRetrofit().create(LitemanApi.class);
        // Fire-and-forget: both callbacks are empty, so the result never affects the download.
        api.addDictionaryDownload(dictionaryId)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                    }
                });
    }

    /**
     * Extracts the temp zip into the dictionaries folder. On failure only a toast is shown and the
     * zip stays on disk.
     */
    private void installDictionary(final DictionaryInfo dictionary) {
        ArchiveUtils extractor = new ArchiveUtils(this);
        extractor.setCallback(new ArchiveUtils.ExtractCallback() {
            @Override
            public void onSuccess() {
                Toast.makeText(DictionaryActivity.this, getResources().getString(R.string.dictionary_added, dictionary.getTitle()), Toast.LENGTH_SHORT).show();
                File zipFile = new File(tempZipPath);
                zipFile.delete();
                // The record is stored only after extraction succeeds, so a failed extract leaves
                // no dictionary entry.
                dictionaryStore.insertDictionary(dictionary);
                int defaultDicId = G.prefs.getInt("DEFAULT_DICTIONARY_ID", -1);
                // Only the first dictionary, installed while no default is stored, becomes the
                // default and is opened at once. Later installs are just recorded.
                if (defaultDicId == -1) {
                    SharedPreferences.Editor editor = G.prefs.edit();
                    // The value stored as the default dictionary id is getStoredId(), and
                    // setupDictionary looks a dictionary up by that same value. Any code that
                    // writes this preference must store the same field, or getDictionary will be
                    // asked for a different key.
                    editor.putInt("DEFAULT_DICTIONARY_ID", dictionary.getStoredId());
                    editor.apply();
                    setupDictionary(dictionary.getStoredId());
                    // The watcher and adapter are attached to the search input again after the new
                    // dictionary is opened.
                    searchInput.addTextChangedListener(searchWatcher);
                    searchInput.setAdapter(suggestionAdapter);
                }
                // Hidden after every successful install, since at least one dictionary now exists.
                TextView lblDicState = findViewById(R.id.txt_dic_state);
                lblDicState.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                Toast.makeText(DictionaryActivity.this, getResources().getString(R.string.extracting_error), Toast.LENGTH_SHORT).show();
            }
        }).extract(tempZipPath, AppConstants.dictionariesPath);
    }

    private void confirmDeleteDictionary(final DictionaryInfo dictionary) {
        new DialogHelper.DialogBuilder(this).setMessage(getResources().getString(R.string.delete_, dictionary.getTitle())).setCancelable(true)
                .addButton(R.string.delete, (dialog, which) -> deleteDictionary(dictionary, dialog, which))
                .addButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }

    private void requestDeleteDictionary(AlertDialog dialog, final DictionaryInfo dictionary) {
        // The confirmation dialog opens first, and then the picker is closed.
        confirmDeleteDictionary(dictionary);
        dialog.dismiss();
    }

    private void onDefaultDictionarySelected(DownloadedDictionaryAdapter listAdapter, DialogInterface dialog, int which) {
        DictionaryInfo selected = listAdapter.getItem(listAdapter.getSelectedPosition());
        // This passes getStoredId() as the id, matching installDictionary, because the
        // preference and getDictionary are keyed by this value.
        int id = selected.getStoredId();
        SharedPreferences.Editor editor = G.prefs.edit();
        editor.putInt("DEFAULT_DICTIONARY_ID", id);
        editor.apply();
        // Reopens the word database right away, so searches use the newly chosen dictionary
        // without a restart.
        setupDictionary(id);
        Toast.makeText(this, getResources().getString(R.string.dictionary_is_selected_as_default, selected.getTitle()), Toast.LENGTH_SHORT).show();
    }

    private void deleteDictionary(DictionaryInfo dictionary, DialogInterface dialog, int which) {
        // Removes only the stored record, by its code; the default-dictionary preference is not
        // changed here.
        dictionaryStore.deleteDictionary(dictionary.getCode());
        Toast.makeText(this, dictionary.getTitle() + " " + getResources().getString(R.string.deleted), Toast.LENGTH_SHORT).show();
    }

    private void showPackageSelectDialog(final String word) {
        DialogHelper.DialogBuilder builder = new DialogHelper.DialogBuilder(this);
        final View dialogLayout = LayoutInflater.from(this).inflate(R.layout.layout_select_package_dialog, null);
        builder.setTitle(getResources().getString(R.string.select_package));
        builder.setView(dialogLayout);

        // One database instance serves the spinner setup and, through the lambda, the Add
        // callback.
        final LeitnerDatabase leitnerDatabase = new LeitnerDatabase(this);
        Spinner selectPackSpinner = dialogLayout.findViewById(R.id.spinner_select_pack);
        String[] packageNames = leitnerDatabase.getPackageNames();
        ArrayAdapter<String> packAdapter = new ArrayAdapter<>(this, R.layout.layout_transfer_spinner_item, packageNames);
        packAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Preselects the default package by name. ArrayAdapter.getPosition returns -1 when that
        // name is not in the list.
        int selectedPackageId = packAdapter.getPosition(leitnerDatabase.getDefaultPackageName());
        selectPackSpinner.setAdapter(packAdapter);
        selectPackSpinner.setSelection(selectedPackageId);

        final CheckBox rememberChoiceBox = dialogLayout.findViewById(R.id.checkBox_remember_choice);
        builder.setPositiveButton(R.string.add, (dialog, which) -> onPackageChosenForAdd(leitnerDatabase, selectPackSpinner, rememberChoiceBox, word, dialog, which))
                .addButton(R.string.cancel, (dialog, which) -> dialog.cancel());
        builder.show();
    }

    private void onPackageChosenForAdd(LeitnerDatabase leitnerDatabase, Spinner selectPackSpinner, CheckBox rememberChoiceBox, String word,
                                       DialogInterface dialog, int which) {
        // The spinner holds names, so the package id is resolved from the selected name.
        int pId = leitnerDatabase.getPackageIdByName(String.valueOf(selectPackSpinner.getSelectedItem()));
        // The assignment runs on every confirm, so rememberChoice always follows the checkbox; the
        // id is kept only when it is checked.
        if (rememberChoice = rememberChoiceBox.isChecked())
            rememberedPackageId = pId;
        dialog.dismiss();
        addWordToBox(word, pId);
    }

    private void addWordToBox(String word, int packageId) {
        LeitnerDatabase leitnerDatabase = new LeitnerDatabase(this);
        // When G.canAddCards(1) returns false, ItemPickerDialog is shown and nothing is inserted.
        if (G.canAddCards(1)) {
            // A word whose front already exists in this package is rejected with a toast naming
            // the word and the package.
            if (leitnerDatabase.isFrontUniqueInPackage(word, packageId)) {
                // The stored definition goes through replacePlaceholderColors, while on-screen
                // display uses applyThemeColors.
                String definition = FormatUtils.replacePlaceholderColors(wordLookup.lookupWord(word));
                // The four remaining card fields are stored as empty strings.
                leitnerDatabase.insertCard(word, definition, packageId, "", "", "", "");
                // Clearing the input also fires the watcher with empty text, which refreshes the
                // suggestions.
                searchInput.setText("");
                Toast.makeText(DictionaryActivity.this, getResources()
                        .getString(R.string.card_added_to_package, word, leitnerDatabase.getPackageName(packageId)), Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(this, getResources().getString(R.string.is_added_toBox_before_to_pack, word, leitnerDatabase.getPackageName(packageId)),
                        Toast.LENGTH_SHORT).show();
        } else {
            ItemPickerDialog.show(this);
        }
    }

}
