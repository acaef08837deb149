/*
 * Hosts login and registration in one fragment container. It starts on a single LoginFragment
 * instance that is placed back whenever login is shown again, while each switch to registration
 * builds a new RegisterFragment. The close button and the switch to registration are refused, with
 * a wait toast, while loginFragment.isLoggedIn() returns true.
 */
package com.talleza.app.leitner_box.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.LoginFragment;
import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.RegisterFragment;
import com.talleza.app.leitner_box.core.Toaster;

public class AuthenticationActivity extends AppCompatActivity {
    private TextView titleText;
    /**
     * Created once in onCreate; showLoginFragment puts this same instance back into the container.
     */
    private LoginFragment loginFragment;

    private void onCloseClicked(View view) {
        if (loginFragment.isLoggedIn())
            Toaster.showShortToast(this, R.string.please_wait);
        else
            finish();
    }

    /**
     * Slides login in from the right, the reverse of the registration animation, and resets the
     * title to login.
     */
    public void showLoginFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right,
                R.anim.exit_to_left);
        fragmentTransaction.replace(R.id.fragment_container, loginFragment);
        fragmentTransaction.commit();
        titleText.setText(getResources().getString(R.string.login));
    }

    /**
     * Refused while the login fragment reports isLoggedIn; otherwise a fresh RegisterFragment
     * replaces the container's content and the title changes.
     */
    public void showRegisterFragment() {
        if (loginFragment.isLoggedIn()) {
            Toaster.showShortToast(this, R.string.please_wait);
        } else {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.enter_from_left,
                    R.anim.exit_to_right);
            fragmentTransaction.replace(R.id.fragment_container, new RegisterFragment());
            fragmentTransaction.commit();
            titleText.setText(getResources().getString(R.string.register_user));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);
        loginFragment = new LoginFragment();
        ImageView closeBtn = findViewById(R.id.img_item_close);
        closeBtn.setOnClickListener(view -> onCloseClicked(view));
        titleText = findViewById(R.id.txt_title);
        titleText.setTypeface(G.appTypeface);
        // The first fragment is added without a custom animation.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, loginFragment);
        fragmentTransaction.commit();
    }
}
