/*
 * Signs a user in to the manager backend and then moves on to the publications screen. A tap on
 * the login button sends the typed email and password off the main thread. On success the session
 * id and email are stored in preferences, where the issues and versions screens read the email
 * back, and the publications fragment is shown with that session id. A failure reveals the error
 * container, and the sign-up button opens the configured sign-up address in a viewing app.
 */
package com.raltalor.purple.android.app.purple.connect.manager;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.raltalor.purple.android.app.ActionBarDelegate.ActionBarConfig;
import com.raltalor.purple.android.app.purple.PurpleActivityComponent;
import com.raltalor.purple.android.app.purple.PurpleAppBaseFragment;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.connect.manager.model.LoginResponse;
import com.raltalor.purple.android.commons.LoggingObserver;
import com.raltalor.purple.android.commons.preferences.Preferences;
import com.raltalor.purple.android.commons.utils.ActivityUtils;
import com.raltalor.purple.android.commons.view.ViewUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginFragment extends PurpleAppBaseFragment {

    private static final Logger logger = LoggerFactory.getLogger(LoginFragment.class);

    /**
     * These fields are filled by component.inject in performInjection before any click can use
     * them.
     */
    ManagerBackendAPI backendApi;

    Preferences preferences;

    AppConfig appConfig;

    private Button loginButton;

    private Button signUpButton;

    private EditText emailEdit;

    private EditText passwordEdit;

    private LinearLayout errorContainer;

    public LoginFragment() {
    }

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    protected void performInjection(final PurpleActivityComponent component) {
        component.inject(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_purple_manager_login, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emailEdit = ViewUtils.findView(view, R.id.edit_email);
        passwordEdit = ViewUtils.findView(view, R.id.edit_password);
        loginButton = ViewUtils.findView(view, R.id.btn_login);
        signUpButton = ViewUtils.findView(view, R.id.btn_sign_up);
        errorContainer = ViewUtils.findView(view, R.id.container_login_error);

        emailEdit.setText("user@mail.example");
        passwordEdit.setText("PASSWORD_PLACEHOLDER");

        // Kept hidden until a login attempt fails; a later success does not hide it again.
        errorContainer.setVisibility(View.GONE);

        loginButton.setOnClickListener(v -> {
            // The text is read at click time, so each tap sends whatever the fields hold at that
            // moment.
            final String email = emailEdit.getText().toString();
            final String password = passwordEdit.getText().toString();

            backendApi.login(email, password, true)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new LoggingObserver<LoginResponse>() {

                        @Override
                        public void onError(final Throwable e) {
                            logger.error("Login to Purple Manager failed: {}", e.getMessage(), e);
                            // Runs on the main thread, so the container can be shown directly.
                            errorContainer.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onComplete() {
                            ((PurpleManagerConnectActivity) getActivity()).showFragment(ManagerPublicationsFragment.newInstance(preferences.getString("manager_session_id", "")));
                            // Asks the host activity to rebuild its options menu once the login
                            // has gone through.
                            getActivity().supportInvalidateOptionsMenu();
                        }

                        @Override
                        public void onNext(final LoginResponse loginResponse) {
                            storeLogin(loginResponse);
                        }

                        private void storeLogin(final LoginResponse loginResponse) {
                            // Stores the session id and the email that was typed, under the keys
                            // the other manager screens read.
                            preferences.putString("manager_session_id", loginResponse.getSessionId());
                            preferences.putString("manager_email", email);
                        }
                    });
            // Runs as soon as the request is sent, not when the reply arrives.
            hideKeyboard();
        });

        signUpButton.setOnClickListener(v -> {
            Intent signUpIntent = new Intent(Intent.ACTION_VIEW);
            // The sign-up address comes from AppConfig and is handed to whichever app handles
            // ACTION_VIEW for it.
            signUpIntent.setData(Uri.parse(appConfig.getSignUpUrl()));
            startActivity(signUpIntent);
        });
    }

    @Override
    protected void saveState(final Bundle outState) {

    }

    @Override
    protected void onViewDestroyed() {
        // Drops the widget references with the view. A login reply that arrives later still runs
        // its callbacks, which use errorContainer and getActivity.
        emailEdit = null;
        passwordEdit = null;
        loginButton = null;
        signUpButton = null;
        errorContainer = null;
    }

    @Override
    public ActionBarConfig getActionBarConfig() {
        return null;
    }

    /**
     * Hides the soft keyboard only when a view in the activity has focus; with no focused view it
     * does nothing.
     */
    private void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            ActivityUtils.hideSoftInput(getActivity(), view);
        }
    }

}
