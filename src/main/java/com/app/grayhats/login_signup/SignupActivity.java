/*
 * Collects a name, mobile number, email and password, checks them on the device, and posts them to
 * the server through the RegisterAPI Retrofit interface. onCreate binds the views and listeners.
 * Tapping the sign-up TextView runs the checks, and only when all of them pass does it save the
 * details in UserSessionManager and call signUp. signUp shows the progress bar and reads the first
 * line of the reply. On a "success" status it sets the session's signed-in flag to "1" and opens
 * LoginActivity with the email, and that flag sends later launches of this screen straight to
 * LoginActivity.
 */
package com.app.grayhats.login_signup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.grayhats.DomainUrl;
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

public class SignupActivity extends AppCompatActivity {
    EditText et_email,et_password,et_name,et_mobile;
    TextView tv_signup,tv_acc;
    UserSessionManager session;
    CheckBox cb_password;
    ProgressBar progressBar;

    /**
     * Binds the views and swaps the progress bar's drawable for a SpinKit Circle. It then
     * redirects if the session says sign-up has already happened.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        et_email = (EditText) findViewById(R.id.et_email);
        et_password = (EditText) findViewById(R.id.et_password);
        tv_signup = (TextView) findViewById(R.id.tv_signup);
        tv_acc = (TextView) findViewById(R.id.tv_acc);
        cb_password = (CheckBox)findViewById(R.id.cb_password);
        et_name = (EditText) findViewById(R.id.et_name);
        et_mobile = (EditText) findViewById(R.id.et_mobile);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        Circle circle = new Circle();
        progressBar.setIndeterminateDrawable(circle);


        session = new UserSessionManager(SignupActivity.this);
        // finish() does not return from onCreate, so the listeners below are still attached even
        // when this redirect is taken.
        if(session.getSignedIn().equalsIgnoreCase("1")){
            Intent i = new Intent(SignupActivity.this, LoginActivity.class);
            startActivity(i);
            finish();

        }

        // Opens LoginActivity without finishing this activity, so Back returns to this form.
        tv_acc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SignupActivity.this,LoginActivity.class);
                startActivity(i);
            }
        });
        tv_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox acts as the terms gate. The checks run in a fixed order and only
                // the first one that fails shows a toast; for example "a@b" passes the empty check
                // but fails the test for both '@' and '.'.
                if(cb_password.isChecked()) {
                    if(et_name.getText().toString().trim().equals("")) {
                        Toast.makeText(SignupActivity.this, "Enter Name", Toast.LENGTH_SHORT).show();
                    } else if(et_mobile.getText().toString().trim().equals("")) {
                        Toast.makeText(SignupActivity.this, "Enter Mobile Number", Toast.LENGTH_SHORT).show();
                    } else if(et_email.getText().toString().trim().equals("")) {
                        Toast.makeText(SignupActivity.this, "Enter your mail id", Toast.LENGTH_SHORT).show();
                    } else if(!(et_email.getText().toString().trim().contains("@") &&
                            et_email.getText().toString().trim().contains("."))){
                        Toast.makeText(SignupActivity.this, "Invalid email address", Toast.LENGTH_SHORT).show();
                    } else if (et_password.getText().toString().trim().equals("")) {
                        Toast.makeText(SignupActivity.this, "Enter a password", Toast.LENGTH_SHORT).show();
                    } else {
                        // These values are saved untrimmed and before the request is sent, so the
                        // session keeps them even if the server later rejects the sign-up.
                        session.setEmail(et_email.getText().toString());
                        session.setPhone(et_mobile.getText().toString());
                        session.setName(et_name.getText().toString());

                        signUp();

                    }
                }else {
                    Toast.makeText(SignupActivity.this, "You have to agree with terms and conditions", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Ticking the box opens the terms screen every time; unticking it only shows a toast.
        cb_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    Intent i = new Intent(SignupActivity.this,TermsAndConditionActivity.class);
                    startActivity(i);
                }
                else {
                    Toast.makeText(SignupActivity.this, "", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Sends a sign-up request built from the trimmed field values. The Retrofit 1 callback runs on
     * the main thread, which is why it can touch views and show toasts directly.
     */
    private void signUp(){
        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint(DomainUrl.strDomain)
                .build();
        RegisterAPI api = adapter.create(RegisterAPI.class);
        progressBar.setVisibility(View.VISIBLE);
        // The argument order must match the RegisterAPI.signUp declaration. Every request also
        // carries the literal "password" and the customer client ID and secret from DomainUrl.
        api.signUp(
                et_email.getText().toString().trim(),
                et_password.getText().toString().trim(),
                DomainUrl.clientIDForCustomer,
                DomainUrl.clientSecretForCustomer,
                "password",
                et_name.getText().toString().trim(),
                et_mobile.getText().toString().trim(),
                new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {

                // Starts empty, so an IOException while reading falls into the "Server Error!!"
                // branch below.
                String s = "";
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(response.getBody().in()));
                    // Only the first line of the body is read, so the reply is expected to be
                    // single-line JSON.
                    s = reader.readLine();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                // This check runs before the "invalid" one, so a reply that contains both "error"
                // and "invalid" is reported as a server error, not as a missing account.
                if (s == null || s.equals("") || s.equals("null") || s.contains("error") || s.contains("exception") || s.contains("Exception")) {
                    Toast.makeText(SignupActivity.this, "Server Error!!", Toast.LENGTH_LONG).show();
                } else if (s.contains("cannot select DB")) {
                    Toast.makeText(SignupActivity.this, "Server Error!!", Toast.LENGTH_LONG).show();
                } else if (s.contains("invalid")) {
                    Toast.makeText(SignupActivity.this, "No such account exists", Toast.LENGTH_LONG).show();
                } else {
                    try {
                        JSONObject jsonobject = new JSONObject(s);
                        // getString throws JSONException when the key is absent, and the catch
                        // below reports that as a server error. Any status other than "success" is
                        // treated as the email being taken.
                        String result = jsonobject.getString("bwapi-status");
                        if (result.equals("success")) {

                            Intent i = new Intent(SignupActivity.this, LoginActivity.class);
                            i.putExtra("userName", et_email.getText().toString().trim());
                            // Marks the session so that reopening this activity redirects to
                            // LoginActivity at once.
                            session.setSignedIn("1");
                            startActivity(i);
                            finish();
                        } else {
                            Toast.makeText(SignupActivity.this, "Please try with other Email", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(SignupActivity.this, "Server Error!!", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }

                }
                // Reached after every branch of success, including the JSON failure, so the
                // spinner is hidden once any reply arrives.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void failure(RetrofitError error) {
                // Network and HTTP failures come here instead of to success, so the spinner has to
                // be hidden here as well.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(SignupActivity.this, "Error in Connection", Toast.LENGTH_LONG).show();
            }
        });
    }
}
