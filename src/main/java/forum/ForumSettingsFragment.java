/*
 * Shows which account is signed in to the module's forum and toggles sign-in, sign-up and sign-out
 * buttons to match. The signed-in state is read only from the email stored in appPrefs for the
 * account that forumClient.getAccount returns. showAccount is rerun after sign out and after any
 * return from the sign-in or sign-up screens.
 */
package forum;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jimtechss.R;
import com.ralvevan.activity.forum.ForumSignInActivity;
import com.ralvevan.activity.forum.ForumSignUpActivity;
import com.ralvevan.context.ApplicationContext;

import model.ModuleInfo;

/**
 * The module's forum account: who is signed in, and buttons to sign in, sign up and sign out.
 */
public class ForumSettingsFragment extends Fragment {
    public ApplicationContext appContext;
    public long moduleId;
    public TextView accountView;
    public Button signInButton;
    public Button signUpButton;
    public Button signOutButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        appContext = (ApplicationContext) requireContext().getApplicationContext();
        moduleId = requireArguments().getLong("ARG_MODULE_ID");
        View view = inflater.inflate(R.layout.forum_text, container, false);
        accountView = view.findViewById(R.id.forum_text);
        signInButton = view.findViewById(R.id.forum_text_button1);
        signUpButton = view.findViewById(R.id.forum_text_button2);
        signOutButton = view.findViewById(R.id.forum_text_button3);
        signInButton.setText(R.string.sign_in);
        signUpButton.setText(R.string.sign_up);
        signOutButton.setText(R.string.forum_sign_out);
        // Both screens use request code 1, but onActivityResult ignores the code and the result.
        signInButton.setOnClickListener(v -> startActivityForResult(accountIntent(ForumSignInActivity.class), 1));
        signUpButton.setOnClickListener(v -> startActivityForResult(accountIntent(ForumSignUpActivity.class), 1));
        signOutButton.setOnClickListener(v -> {
            // Blanking the stored email and password comes first, so the following showAccount
            // sees an empty email and shows the signed-out state.
            ModuleInfo account = appContext.forumClient.getAccount(moduleId);
            appContext.appPrefs.saveEmail(account, "");
            appContext.appPrefs.savePassword(account, "");
            appContext.forumClient.signOut(moduleId);
            showAccount();
        });
        showAccount();
        return view;
    }

    public Intent accountIntent(Class<?> screen) {
        return new Intent(requireContext(), screen).putExtra("ARG_MODULE_ID", moduleId);
    }

    public void showAccount() {
        String email = appContext.appPrefs.getEmail(appContext.forumClient.getAccount(moduleId));
        // TextUtils.isEmpty is true for null and "", and either counts as signed out.
        boolean signedIn = !TextUtils.isEmpty(email);
        accountView.setText(signedIn ? getString(R.string.forum_signed_in_as, email) : getString(R.string.forum_not_signed_in));
        // Sign in and sign up show only when signed out, and sign out only when signed in.
        signInButton.setVisibility(signedIn ? View.GONE : View.VISIBLE);
        signUpButton.setVisibility(signedIn ? View.GONE : View.VISIBLE);
        signOutButton.setVisibility(signedIn ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refreshes after any return, since sign in or sign up may have stored a new email.
        showAccount();
    }
}
