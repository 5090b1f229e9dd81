/*
 * Signs a user in with an email and password through FirebaseAuth, or opens SignUp from a link.
 * onCreate inflates the layout, then bindViews looks up the fields and the auth instance before
 * bindListeners wires the clicks, so performSignIn finds them all set. Empty fields are flagged on
 * screen and never sent. A successful sign-in replaces this screen with SwipeActivity.
 */
package chatapp.datingchat.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import chatapp.datingchat.R;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;

public class SignIn extends AppCompatActivity {

    EditText email, password;
    Button signInNow;
    TextView goToSignUp;

    // Firebase reference
    private FirebaseAuth firebaseAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_in);

        bindViews();
        bindListeners();
    }

    private void bindViews() {
        email = findViewById(R.id.userEmail);
        password = findViewById(R.id.userPassword);
        signInNow = findViewById(R.id.signInNow);
        goToSignUp = findViewById(R.id.goToSignUp);

        firebaseAuth = FirebaseAuth.getInstance();
    }

    private void bindListeners() {
        signInNow.setOnClickListener(v -> performSignIn());
        goToSignUp.setOnClickListener(v -> startActivity(new Intent(this, SignUp.class)));
    }

    private void performSignIn() {
        // Only the email is trimmed, so spaces around the password count as part of it.
        String userEmail = email.getText().toString().trim();
        String userPassword = password.getText().toString();

        // Each field is checked on its own, so only the empty one gets an inline error, followed
        // by one snackbar. For example, a filled email with an empty password marks only the
        // password.
        if (userEmail.isEmpty() || userPassword.isEmpty()) {
            if (userEmail.isEmpty()) {
                email.setError("Email is required");
            }
            if (userPassword.isEmpty()) {
                password.setError("Password is required");
            }
            showSnackBar("All input fields are required.");
            return;
        }

        firebaseAuth.signInWithEmailAndPassword(userEmail, userPassword).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // Now take user to the profiles
                Intent profiles = new Intent(this, SwipeActivity.class);
                // NEW_TASK together with CLEAR_TASK empties the back stack, so Back from the
                // profiles cannot return here; finish() also closes this activity.
                profiles.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(profiles);
                finish();
            } else {
                showSnackBar("Sign in failed, check your email and password.");
            }
        });
    }

    private void showSnackBar(String message) {
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content),
                message,
                Snackbar.LENGTH_LONG);
        snackbar.setBackgroundTint(getResources().getColor(R.color.arrow_color));
        // The snackbar's own text view is looked up so the message can be recoloured white over
        // the tinted background.
        TextView textView = snackbar.getView().findViewById(angola.chatapp.R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.white));
        snackbar.show();
    }
}
