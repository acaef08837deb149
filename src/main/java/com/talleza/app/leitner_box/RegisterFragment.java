/*
 * Sign-up screen: it validates the form locally, then sends a registration request and maps the
 * server's reply onto the form. Each failing check marks its own field, so all problems show at
 * once, and the request goes out only when every check passes. The reply's JSON errorCode picks
 * the outcome. Success shows a toast and switches the host AuthenticationActivity to its login
 * page; known codes set field errors; anything else, including an unreadable reply, goes through
 * ErrorMessages. The callback can arrive after the fragment is detached, so it gets its context
 * from getSafeContext.
 */
package com.talleza.app.leitner_box;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.talleza.app.leitner_box.activity.AuthenticationActivity;
import com.talleza.app.leitner_box.core.Toaster;
import com.talleza.app.leitner_box.util.web.ApiClient;
import com.talleza.app.leitner_box.util.web.ConnectivityInterceptor;
import com.talleza.app.leitner_box.util.web.ErrorMessages;
import com.talleza.app.leitner_box.util.web.LitemanApi;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterFragment extends Fragment {

    public RegisterFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle inState) {

        final EditText usernameInput = view.findViewById(R.id.editText_username);
        final EditText emailInput = view.findViewById(R.id.editText_email);
        final EditText passwordInput = view.findViewById(R.id.editText_password);
        final EditText passwordConfirmInput = view.findViewById(R.id.editText_password_confirm);

        Button registerBtn = view.findViewById(R.id.btn_register);
        TextView txtLogin = view.findViewById(R.id.txt_login);

        TextInputLayout input_layout_username = view.findViewById(R.id.input_layout_username);
        TextInputLayout input_layout_email = view.findViewById(R.id.input_layout_email);
        TextInputLayout input_layout_password = view.findViewById(R.id.input_layout_password);
        TextInputLayout input_layout_password_confirm = view.findViewById(R.id.input_layout_password_confirm);

        input_layout_password.setTypeface(Typeface.createFromAsset(G.appContext.getAssets(), "IRANYekanMobileLight.ttf"));
        input_layout_password_confirm.setTypeface(Typeface.createFromAsset(G.appContext.getAssets(), "IRANYekanMobileLight.ttf"));

        txtLogin.setOnClickListener(btnView -> openLogin(btnView));
        TextView txtPrivacy = view.findViewById(R.id.txt_rules_privacy);
        txtPrivacy.setMovementMethod(LinkMovementMethod.getInstance());

        registerBtn.setOnClickListener(btnView ->
                submitRegistration(usernameInput, emailInput, passwordInput, passwordConfirmInput, input_layout_username, input_layout_email, input_layout_password, input_layout_password_confirm, btnView));
    }

    /**
     * The cast requires the host to be an AuthenticationActivity.
     */
    private void openLogin(View view) {
        ((AuthenticationActivity) getActivity()).showLoginFragment();
    }

    private void submitRegistration(EditText edtUsername, EditText edtEmail, EditText edtPassword, EditText edtPasswordConfirm, TextInputLayout layoutUsername,
                                    TextInputLayout layoutEmail, TextInputLayout layoutPassword, TextInputLayout layoutPasswordConfirm, View view) {
        String username = edtUsername.getText().toString();
        String email = edtEmail.getText().toString();
        String password = edtPassword.getText().toString();
        String passwordConfirm = edtPasswordConfirm.getText().toString();

        // Clears errors left over from the previous attempt before the checks set new ones.
        layoutUsername.setError(null);
        layoutEmail.setError(null);
        layoutPassword.setError(null);
        layoutPasswordConfirm.setError(null);

        boolean proceed = true;
        // The format check runs only when the length is fine, so the username field shows at most
        // one error. For example, "ab_1" fails on length, and "user name" passes the length check
        // but fails the pattern because of the space.
        if (username.length() < 5) {
            proceed = false;
            layoutUsername.setError(getResources().getString(R.string.username_min_characters));
        } else {
            if (!username.matches("^[A-Za-z0-9_\\-]+$")) {
                proceed = false;
                layoutUsername.setError(getResources().getString(R.string.username_is_invalid));
            }
        }

        if (!email.matches("^([A-Za-z0-9_\\-.+%])+@([A-Za-z0-9_\\-.])+\\.([A-Za-z]{2,})$")) {
            proceed = false;
            layoutEmail.setError(getResources().getString(R.string.email_is_invalid));
        }

        if (password.length() < 5) {
            proceed = false;
            layoutPassword.setError(getResources().getString(R.string.password_min_characters));
        }

        // An exact comparison; it runs even when the password is too short, so both fields can
        // show errors together.
        if (!password.equals(passwordConfirm)) {
            proceed = false;
            layoutPasswordConfirm.setError(getResources().getString(R.string.passwords_not_match));
        }

        if (proceed) {
            // Only this asynchronous enqueue reaches the server; failed validation returns without
            // any request.
            LitemanApi liteman_service = ApiClient.getRetrofit().create(LitemanApi.class);
            Call<ResponseBody> register_response = liteman_service.registerUser(username, email, password);

            register_response.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // The starting value is matched by none of the branches below, so a missing
                    // body or a parse failure ends in the general error toast.
                    int resultCode = 3333;
                    try {
                        if (response.body() == null) throw new IOException("HTTP " + response.code());
                        String rspstr = response.body().string();
                        JSONObject json_response = new JSONObject(rspstr);
                        resultCode = json_response.getInt("errorCode");
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Success also reports through a toast and moves to the login page only if the
                    // fragment is still attached.
                    if (resultCode == -1) { // if OK
                        Toaster.showShortToast(getSafeContext(), getSafeContext().getResources().getString(R.string.user_registered_successfully, username));
                        if (getActivity() != null) ((AuthenticationActivity) getActivity()).showLoginFragment();
                    } else if (resultCode == 110) {
                        layoutUsername.setError(getSafeContext().getResources().getString(R.string.user_registered_before, username));
                    } else if (resultCode == 120) {
                        layoutEmail.setError(getSafeContext().getResources().getString(R.string.email_registered_before, email));
                    } else {
                        Toaster.showShortToast(getSafeContext(), ErrorMessages.getResponseErrorMessage(resultCode));
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Network failures show one of two messages: a no-connectivity message when
                    // the connectivity interceptor rejects the call, and a general download error
                    // otherwise.
                    if (t instanceof ConnectivityInterceptor.NoConnectivityException)
                        Toaster.showLongToast(getSafeContext(), ErrorMessages.getDownloadErrorMessage(0));
                    else
                        Toaster.showLongToast(getSafeContext(), ErrorMessages.getDownloadErrorMessage(1103));
                }
            });
        }
    }

    /**
     * Falls back to the application context when the fragment is detached, since the network
     * callback may arrive after the user has left.
     */
    private Context getSafeContext() {
        if (!(isAdded()) || getActivity() == null)
            return G.appContext;
        else
            return getActivity();
    }
}
