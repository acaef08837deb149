/*
 * Shows one card, picked by the CARD_ID extra, with its package, Persian add date and review
 * counts, and offers speak, edit, flip and report actions. onCreate only wires views and
 * listeners. The card itself is loaded by bindCard, which runs on every onResume, after a flip,
 * and after storage access is granted. The media part of bindCard depends on storage permission,
 * and the permissionDenied flag is shared with onRequestPermissionsResult so a denied request is
 * not repeated. Reporting saves a screenshot of the card view, then uploadReport sends that file
 * with device and card details as a multipart request and toasts the server's answer.
 */
package com.talleza.app.leitner_box.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import com.google.android.material.card.MaterialCardView;
import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.database.LeitnerDatabase;
import com.talleza.app.leitner_box.database2.Card;
import com.talleza.app.leitner_box.schedule.PackageStore;
import com.talleza.app.leitner_box.dialog.DialogHelper;
import com.talleza.app.leitner_box.core.BitmapUtils;
import com.talleza.app.leitner_box.core.Logger;
import com.talleza.app.leitner_box.core.PermissionUtils;
import com.talleza.app.leitner_box.core.StringUtils;
import com.talleza.app.leitner_box.core.Toaster;
import com.talleza.app.leitner_box.core.AccountManager;
import com.talleza.app.leitner_box.core.AppConstants;
import com.talleza.app.leitner_box.core.PersianCalendar;
import com.talleza.app.leitner_box.core.FileUtils;
import com.talleza.app.leitner_box.util.web.ApiClient;
import com.talleza.app.leitner_box.util.web.LitemanApi;
import com.talleza.app.leitner_box.util.web.ErrorMessages;
import com.talleza.app.leitner_box.view.CardViewController;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * activity for viewing card and management card buttons.
 */
public class CardActivity extends MAppActivity {

    private TextView packageText;
    private TextView addDateText;
    private TextView reviewsText;
    private TextView correctText;
    private TextView wrongText;

    private CardViewController cardViewHelper;
    private Card card;
    private int cardId;
    private LeitnerDatabase database;
    /**
     * Set to true only when the request with code 172 is denied, and never reset here, so media
     * refresh stays off for the rest of this activity instance.
     */
    private boolean permissionDenied = false;

    /**
     * Returns true only if the permission is already held. Otherwise it starts an asynchronous
     * request with code 172 and returns false, and the answer arrives later in
     * onRequestPermissionsResult.
     */
    private boolean checkWriteStoragePermission() {
        if (PermissionUtils.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) 
            return true;
            PermissionUtils.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 172, 
                    getResources().getString(R.string.permission_ask_readANDwrite_ext));
        return false;
    }

    private void onActionClick(View view) {
        // Speaks the front text of whichever card bindCard loaded last.
        cardViewHelper.speak(card.getFront());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card);
        initActionBar(R.layout.actionbar_item_three);
        setActionBarTitle(getResources().getString(R.string.view_card));
        database = new LeitnerDatabase(this);

        packageText = findViewById(R.id.txt_card_package);
        addDateText = findViewById(R.id.txt_card_add);
        reviewsText = findViewById(R.id.txt_card_review);
        correctText = findViewById(R.id.txt_card_correct);
        wrongText = findViewById(R.id.txt_card_wrong);
        MaterialCardView cardView = findViewById(R.id.cv_card);
        cardViewHelper = new CardViewController(this, cardView);

        // Callers must supply CARD_ID. Only the id is kept, so that bindCard can load the card
        // fresh on each resume.
        cardId = getIntent().getExtras().getInt("CARD_ID");

        ImageView moreOtionsImageView = findViewById(R.id.img_item_1);
        moreOtionsImageView.setOnClickListener((v) -> showMoreOptions(v));

        ImageView actionImageView = findViewById(R.id.img_item_2);
        actionImageView.setOnClickListener((v) -> onActionClick(v));

        ImageView editImageView = findViewById(R.id.img_item_3);
        // Passes the same id to the editor; when it closes, onResume rebinds this card so the
        // edits appear.
        editImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CardActivity.this, EditCardActivity.class);
                intent.putExtra("CARD_ID", cardId);
                startActivity(intent);
            }
        });
    }

    private void bindCard() {
        // The result goes to the controller before the null check. When no card has this id, the
        // activity toasts and closes instead of filling the fields.
        card = PackageStore.findCardById(cardId);
        cardViewHelper.setCard(card);

        if (card == null) {
            Toaster.showShortToast(this, R.string.error_show_card);
            finish();
            return;
        }

        String statHeader = getResources().getString(R.string.package_select);
        String addDateTxt = getResources().getString(R.string.card_add_date);
        String correctString = getResources().getString(R.string.correct);
        String wrongString = getResources().getString(R.string.wrong);

        // As used here, the result holds year, month and day at indexes 0, 1 and 2. The one-based
        // month selects from persian_months, so month 1 reads element 0, and the text is built as
        // day, month name, year.
        int[] persianDate = PersianCalendar.gregorianToPersian(card.getYear(), card.getDay());
        String monthname = getResources().getStringArray(R.array.persian_months)[persianDate[1] - 1];
        String packageStr = statHeader + " " + card.getPackageIdString();
        packageText.setText(packageStr);
        addDateText.setText(StringUtils.localizeDigits(addDateTxt + ": " + persianDate[2] + " " + monthname + " " + persianDate[0]));
        reviewsText.setText(StringUtils.localizeDigits(getResources().getString(R.string.card_reviews) + ": " + card.getReview()));
        correctText.setText(StringUtils.localizeDigits(correctString + ": " + card.getCorrect()));
        // The wrong count is not stored but derived as reviews minus correct; for example, 7
        // reviews with 5 correct shows 2 wrong.
        wrongText.setText(StringUtils.localizeDigits(wrongString + ": " + (card.getReview() - card.getCorrect())));

        cardViewHelper.showFront();
        cardViewHelper.showBack();

        // Media refresh and audio buttons need storage access. If access is missing, the request
        // is made here, unless it was denied, and this block is skipped until a grant.
        if (!permissionDenied && checkWriteStoragePermission()) {
            cardViewHelper.refreshFront();
            cardViewHelper.refreshBack();
            cardViewHelper.updateFrontAudioButton();
            cardViewHelper.updateBackAudioButton();
        }
    }

    /**
     * The menu is anchored to the tapped icon, and every choice goes through handleMenuItem.
     */
    private void showMoreOptions(View v) {
        PopupMenu more_popup_menu = new PopupMenu(this, v);
        more_popup_menu.inflate(R.menu.card_more_options);

        more_popup_menu.setOnMenuItemClickListener((menuItem)-> handleMenuItem(menuItem));
        more_popup_menu.show();
    }

    private boolean handleMenuItem(MenuItem item){
        switch (item.getItemId()) {
            case R.id.swap_card:
                // The flip is written to the database first, then bindCard reloads the card so
                // both faces redraw from the new state.
                database.flipCard(cardId);
                bindCard();
                return true;
            case R.id.report_card:
                DialogHelper.DialogBuilder builder = new DialogHelper.DialogBuilder(this);
                builder.setTitle(getResources().getString(R.string.report_problem))
                        .setMessage(getResources().getString(R.string.report_card_to_server))
                        .setPositiveButton(R.string.send, (dialog, which) -> confirmReport(dialog, which))
                        .addButton(R.string.cancel, (dialog, which) -> dialog.cancel());
                builder.show();
                return true;
            
            default:
                return false;
        }
    }

    private void confirmReport(DialogInterface dialog, int which) {
        // The screenshot is saved before the upload starts, because uploadReport attaches whatever
        // file it finds on disk at that moment.
        saveCardScreenshot();
        uploadReport();
    }

    private void uploadReport() {
        File file = new File(AppConstants.dataDirPath, "card_scrsht");
        RequestBody imgRequest = RequestBody.create(MediaType.parse("image/*"), file);
        // The image goes in the form field "screenshot" under the file name card_scrsht, next to
        // the text parts built below.
        MultipartBody.Part fileToUpload = MultipartBody.Part.createFormData("screenshot", "card_scrsht", imgRequest);
        
        String userName = AccountManager.getUserName();
        String model = Build.MODEL;
        String sdk = Integer.toString(Build.VERSION.SDK_INT);
        String userAgent = cardViewHelper.getUserAgent();
        String front = card.getFront();
        String back = card.getBack();

        // An empty user name is sent as GUEST_USER, so the username field always carries a value.
        userName = userName.isEmpty() ? "GUEST_USER" : userName;

        HashMap<String, RequestBody> map = new HashMap<>();
        map.put("username", ErrorMessages.toFormBody(userName));
        map.put("model", ErrorMessages.toFormBody(model));
        map.put("sdk", ErrorMessages.toFormBody(sdk));
        map.put("agent", ErrorMessages.toFormBody(userAgent));
        map.put("front", ErrorMessages.toFormBody(front));
        map.put("back", ErrorMessages.toFormBody(back));

        LitemanApi service = ApiClient.getClient().create(LitemanApi.class);
        Call<ResponseBody> call = service.uploadCard(map, fileToUpload);
        // The call runs in the background. Retrofit on Android delivers both callbacks on the main
        // thread, which is why they can show toasts directly.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // response.body() is null on a non-2xx response, which is reported as an
                    // unreadable body.
                    if (response.body() == null) throw new IOException("HTTP " + response.code());
                    String str = response.body().string();
                    Logger.debug("Response: " + str);
                    JSONObject jsonObject = new JSONObject(str);
                    int code = jsonObject.getInt("errorCode");
                    // -1 means the report was accepted
                    if (code == -1) {
                        Toaster.showShortToast(CardActivity.this, R.string.card_sent_to_server);
                    } else {
                        Toaster.showShortToast(CardActivity.this, ErrorMessages.getResponseErrorMessage(code));
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    // A read failure, an empty body, malformed JSON or a missing errorCode all
                    // produce the same message, the one for code 3333.
                    Toaster.showShortToast(CardActivity.this, ErrorMessages.getResponseErrorMessage(3333));
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("Upload error:", t.getMessage());
                // A network-level failure, with no HTTP response at all, shows the message for
                // code 1103.
                Toaster.showShortToast(CardActivity.this, ErrorMessages.getDownloadErrorMessage(1103));
            }
        });
    }

    private void saveCardScreenshot() {
        View cv_card = findViewById(R.id.cv_card);
        Bitmap bitmap = BitmapUtils.getBitmapFromView(cv_card);
        FileUtils.saveScreenshot(bitmap);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The card is bound on every resume, so an edit shows; once the user has denied storage
        // access, bindCard no longer asks for it again.
        bindCard();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Audio resources are released on every pause. onResume rebinds the card, so the
        // controller is set up again before it is used.
        cardViewHelper.release();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cardViewHelper.shutdown();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // Only the storage request issued by checkWriteStoragePermission uses 172. A grant
            // rebinds the card; a denial sets the flag that stops bindCard from asking again.
            case 172:
                // An empty result array, as after a cancelled request, is treated the same as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    bindCard();
                else {
                    Toast.makeText(G.appContext,
                            G.appContext.getResources().getString(R.string.permission_denied_write_ext),
                            Toast.LENGTH_LONG).show();
                    permissionDenied = true;
                }
                break;
        }
    }
}
