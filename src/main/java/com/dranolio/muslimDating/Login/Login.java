/*
 * Signs a user in with email and password through Firebase Auth. On success it starts MainActivity
 * as the root of a new task and closes itself; on failure it shows a toast and the fields keep
 * their text.
 */
package com.dranolio.muslimDating.Login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.dranolio.muslimDating.Main.MainActivity;
import com.dranolio.muslimDating.R;

/**
 * Email and password sign-in; opens MainActivity once signed in.
 */
public class Login extends AppCompatActivity {

    private EditText mEmail, mPassword;
    private FirebaseAuth mAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mAuth = FirebaseAuth.getInstance();
        mEmail = findViewById(R.id.email);
        mPassword = findViewById(R.id.password);
    }

    public void loginBtn(View view) {
        String email = mEmail.getText().toString();
        String password = mPassword.getText().toString();
        // Both fields are required before any network call is made; text of spaces alone counts as
        // filled.
        if (email.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, R.string.llenar_campos, Toast.LENGTH_SHORT).show();
            return;
        }
        // The result arrives later on the completion listener, not as the return value of this
        // call.
        mAuth.signInWithEmailAndPassword(email, password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    // a fresh task, so the screen that sent the user here is not left below
                    Intent intent = new Intent(Login.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    // Every kind of failure, such as a wrong password or no network, shows this
                    // same message.
                    Toast.makeText(Login.this, R.string.error_login, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
