/*
 * Logs the user in against the platform and records the session. onCreate first forwards an
 * already logged-in user straight to HomeActivity; otherwise it wires the login button to check
 * both fields and call login. login sends the credentials through Retrofit, whose callback runs on
 * the main thread, and reads the first line of the answer. On a success status it stores the
 * token, email, password and the logged-in flags in UserSessionManager, then opens HomeActivity.
 */
package com.app.grayhats.login_signup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.grayhats.DomainUrl;
import com.app.grayhats.HomeActivity;
import com.app.grayhats.R;
import com.app.grayhats.RegisterAPI;
import com.app.grayhats.UserSessionManager;
import com.github.ybq.android.spinkit.style.Circle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginActivity extends AppCompatActivity {
    EditText et_email,et_password;
    TextView tv_login;
    UserSessionManager session;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        et_email = (EditText) findViewById(R.id.et_email);
        et_password = (EditText) findViewById(R.id.et_password);
        tv_login = (TextView) findViewById(R.id.tv_login);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A Circle drawable from the SpinKit library replaces the bar's default indeterminate
        // spinner.
        Circle circle = new Circle();
        progressBar.setIndeterminateDrawable(circle);

        session = new UserSessionManager(LoginActivity.this);
        // A stored flag of "1" means an earlier login succeeded; the comparison ignores case.
        if(session.getLoggedinOrLoggedout().equalsIgnoreCase("1")){
            startActivity(new Intent(LoginActivity.this, HomeActivity.class));
            finish();
            // Returns so that no listener is wired on an activity that is already finishing.
            return;
        }

        // A caller may pass userName in the intent to prefill the email field.
        if(getIntent().getStringExtra("userName") != null){
            et_email.setText(getIntent().getStringExtra("userName"));
        }

        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because of trim, input of only spaces counts as empty. The email is checked
                // before the password, so only one toast shows.
                if(et_email.getText().toString().trim().equals("")) {
                    Toast.makeText(LoginActivity.this, "Enter your mail id", Toast.LENGTH_SHORT).show();
                } else if (et_password.getText().toString().trim().equals("")) {
                    Toast.makeText(LoginActivity.this, "Enter a password", Toast.LENGTH_SHORT).show();
                } else {
                    login();
                }
            }
        });
    }

    private void login(){
        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint(DomainUrl.strDomain)
                .build();
        RegisterAPI api = adapter.create(RegisterAPI.class);
        // Shown before the call and hidden again in both callbacks.
        progressBar.setVisibility(View.VISIBLE);
        // Both fields are sent trimmed, together with the client id, the client secret and the
        // grant type "password".
        api.login(
                et_email.getText().toString().trim(),
                et_password.getText().toString().trim(),
                DomainUrl.clientIDForCustomer,
                DomainUrl.clientSecretForCustomer,
                "password",
                new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {

                String s = "";
                try {
                    // Only the first line of the body is read, so the whole answer is expected on
                    // one line. If reading throws, s stays "" and falls into the server-error
                    // branch below.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(response.getBody().in()));
                    s = reader.readLine();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The checks run in order: a null, empty, "null" or error-looking body counts as a
                // server error before "invalid" is looked for. So a body holding both "error" and
                // "invalid" shows Server Error.
                if (s == null || s.equals("") || s.equals("null") || s.contains("error") || s.contains("exception") || s.contains("Exception")) {
                    Toast.makeText(LoginActivity.this, "Server Error!!", Toast.LENGTH_LONG).show();
                } else if (s.contains("invalid")) {
                    Toast.makeText(LoginActivity.this, "Invalid email or password", Toast.LENGTH_LONG).show();
                } else {
                    try {
                        JSONObject jsonobject = new JSONObject(s);
                        // getString throws JSONException when bwapi-status is missing, and that
                        // lands in the server-error catch below.
                        if (jsonobject.getString("bwapi-status").equals("success")) {
                            session.setAccessToken(jsonobject.getString("token"));
                            session.setEmail(et_email.getText().toString().trim());
                            session.setPassword(et_password.getText().toString().trim());
                            // The "1" set here is the flag onCreate checks on the next start to
                            // skip this screen.
                            session.setLoggedinOrLoggedout("1");
                            session.setSignedIn("1");

                            startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                            // finish removes the login screen so that Back from HomeActivity
                            // doesn't return to it.
                            finish();
                        } else {
                            Toast.makeText(LoginActivity.this, "Invalid email or password", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(LoginActivity.this, "Server Error!!", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
                // Reached on every path through success, including the JSON parse failure.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void failure(RetrofitError error) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(LoginActivity.this, "Error in Connection", Toast.LENGTH_LONG).show();
            }
        });
    }
}
