package com.talleza.app.leitner_box.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.talleza.app.leitner_box.AppTest;
import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.core.AccountManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Registering, signing in, the account screen and an unpaid purchase against the stand-ins. */
public class AccountTest extends AppTest {

    @Before
    public void serveData() throws Exception {
        startServer(folder.newFolder("server"));
    }

    private static void fill(AuthenticationActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void newUserRegistersLogsInAndChangesTheEmail() throws Exception {
        AuthenticationActivity auth = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        auth.findViewById(R.id.txt_register).performClick();
        ShadowLooper.idleMainLooper();
        fill(auth, R.id.editText_username, "ab");
        fill(auth, R.id.editText_email, "sara@example.org");
        fill(auth, R.id.editText_password, "secret1");
        fill(auth, R.id.editText_password_confirm, "secret1");
        auth.findViewById(R.id.btn_register).performClick();
        assertEquals(auth.getString(R.string.username_min_characters),
                ((TextInputLayout) auth.findViewById(R.id.input_layout_username)).getError().toString());

        fill(auth, R.id.editText_username, "sara_k");
        auth.findViewById(R.id.btn_register).performClick();
        await(() -> auth.findViewById(R.id.btn_login) != null);

        fill(auth, R.id.editText_username, "sara_k");
        fill(auth, R.id.editText_password, "wrong1");
        auth.findViewById(R.id.btn_login).performClick();
        String wrong = auth.getString(R.string.username_pass_wrong);
        await(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));

        fill(auth, R.id.editText_password, "secret1");
        auth.findViewById(R.id.btn_login).performClick();
        await(AccountManager::isLoggedIn);
        assertEquals("sara_k", AccountManager.getUserName());
        assertEquals("a free account keeps the 30-card limit", 30, G.getLevelLimit());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("sara_k", ((TextView) main.findViewById(R.id.txt_drawer_user_name)).getText().toString());

        UserAccountActivity account = Robolectric.buildActivity(UserAccountActivity.class).setup().get();
        account.findViewById(R.id.img_edit_email).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_email)).setText("sara.k@example.org");
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.layout_dialog_buttons)).getChildAt(0).performClick();
        await(() -> "sara.k@example.org".equals(AccountManager.getUserEmail()));

        PackageInfo market = new PackageInfo();
        market.packageName = "ir.mservices.market";
        shadowOf(auth.getPackageManager()).installPackage(market);
        AppPaymentActivity payment = Robolectric.buildActivity(AppPaymentActivity.class).setup().get();
        payment.findViewById(R.id.btn_buy_cards_100).performClick();
        assertEquals(payment.getString(R.string.payment_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(30, G.getLevelLimit());
    }
}
