/*
 * Drives SignupActivity and LoginActivity under Robolectric by filling their fields, clicking
 * their buttons, and then reading the next started activity, the latest toast and the
 * UserSessionManager flags. fillSignup returns a set-up, filled form. nextActivity consumes the
 * next queued start, so each test reads or clears that queue before it asserts what a click
 * started. waitFor, loggedInUser and devices come from PlatformTest. Steps that reach the server
 * wait on a condition rather than asserting at once.
 */
package com.app.grayhats.login_signup;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.app.grayhats.HomeActivity;
import com.app.grayhats.PlatformTest;
import com.app.grayhats.R;
import com.app.grayhats.UserSessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SignupLoginTest extends PlatformTest {

    private SignupActivity fillSignup(String name, String mobile, String email, String password, boolean terms) {
        // setup() takes the activity through create, start and resume, so any start it makes on
        // its own is already queued before the fields are filled.
        SignupActivity a = Robolectric.buildActivity(SignupActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_name)).setText(name);
        ((EditText) a.findViewById(R.id.et_mobile)).setText(mobile);
        ((EditText) a.findViewById(R.id.et_email)).setText(email);
        ((EditText) a.findViewById(R.id.et_password)).setText(password);
        ((CheckBox) a.findViewById(R.id.cb_password)).setChecked(terms);
        return a;
    }

    private static String nextActivity(android.app.Activity a) {
        // getNextStartedActivity removes the intent it returns, so a second call sees the
        // following start, or null when there is none.
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void signUpThenOnToLogInWithTheEmail() throws Exception {
        // A random address keeps each run's sign-up from clashing with an account left by an
        // earlier run.
        String email = UUID.randomUUID() + "@home.test";
        final SignupActivity a = fillSignup("Ann", "98765", email, "secret", true);
        // The freshly set-up form has already started TermsAndConditionActivity; reading it here
        // also takes it off the queue before the click.
        assertEquals(TermsAndConditionActivity.class.getName(), nextActivity(a));

        a.findViewById(R.id.tv_signup).performClick();
        // peek rather than get, so the intent stays queued for the read below.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);

        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(email, next.getStringExtra("userName"));
        // A signed-in flag of "1" is what later makes a new SignupActivity forward straight to
        // LoginActivity.
        assertEquals("1", new UserSessionManager(a).getSignedIn());
    }

    @Test
    public void signUpFormChecksEachFieldBeforeCalling() {
        // Each row holds name, mobile, email, password, a terms marker (non-empty means checked)
        // and the toast expected. Each row breaks exactly one rule; the single-space password is
        // expected to count as no password.
        String[][] cases = {
                {"Ann", "1", "a@b.c", "pw", "", "You have to agree with terms and conditions"},
                {"", "1", "a@b.c", "pw", "terms", "Enter Name"},
                {"Ann", "", "a@b.c", "pw", "terms", "Enter Mobile Number"},
                {"Ann", "1", "", "pw", "terms", "Enter your mail id"},
                {"Ann", "1", "ab.c", "pw", "terms", "Invalid email address"},
                {"Ann", "1", "a@b.c", " ", "terms", "Enter a password"},
        };
        for (String[] c : cases) {
            SignupActivity a = fillSignup(c[0], c[1], c[2], c[3], !c[4].isEmpty());
            // Drops the terms-page start that setup queued, so nextActivity below sees only what
            // the click started.
            shadowOf(a).getNextStartedActivity();
            a.findViewById(R.id.tv_signup).performClick();
            assertEquals(c[5], ShadowToast.getTextOfLatestToast());
            // No started activity shows that the form stopped before making any call.
            assertNull(nextActivity(a));
        }
    }

    @Test
    public void signUpWithATakenEmailAsksForAnother() throws Exception {
        String email = loggedInUser();
        // Clearing the signed-in flag keeps the new SignupActivity from forwarding to
        // LoginActivity as it starts.
        new UserSessionManager(RuntimeEnvironment.getApplication()).setSignedIn("");
        final SignupActivity a = fillSignup("Ann", "1", email, "pw", true);
        a.findViewById(R.id.tv_signup).performClick();
        waitFor(() -> "Please try with other Email".equals(ShadowToast.getTextOfLatestToast()));
        // Drops the terms-page start from setup, so the null below means the refused sign-up
        // opened nothing.
        shadowOf(a).getNextStartedActivity();
        assertNull(nextActivity(a));
    }

    @Test
    public void signedUpUserGoesOnToLogInAndLoggedInUserOnToHome() throws Exception {
        UserSessionManager session = new UserSessionManager(RuntimeEnvironment.getApplication());
        session.setSignedIn("1");
        // With the signed-in flag at "1", a newly set-up SignupActivity forwards to LoginActivity
        // during setup.
        assertEquals(LoginActivity.class.getName(), nextActivity(Robolectric.buildActivity(SignupActivity.class).setup().get()));
        // A logged-in flag of "1" makes LoginActivity forward to HomeActivity as it starts.
        session.setLoggedinOrLoggedout("1");
        assertEquals(HomeActivity.class.getName(), nextActivity(Robolectric.buildActivity(LoginActivity.class).setup().get()));
    }

    @Test
    public void logInKeepsTokenAndPasswordThenOpensHome() throws Exception {
        String email = loggedInUser();
        UserSessionManager session = new UserSessionManager(RuntimeEnvironment.getApplication());
        // Emptying these three values means the checks after each click show only what that click
        // wrote.
        session.setLoggedinOrLoggedout("");
        session.setAccessToken("");
        session.setPassword("");
        // The userName extra is the one SignupActivity passes on; LoginActivity is expected to put
        // it in its email field.
        final LoginActivity a = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("userName", email)).setup().get();
        assertEquals(email, ((EditText) a.findViewById(R.id.et_email)).getText().toString());
        ((EditText) a.findViewById(R.id.et_password)).setText("wrong");
        a.findViewById(R.id.tv_login).performClick();
        waitFor(() -> "Invalid email or password".equals(ShadowToast.getTextOfLatestToast()));
        // A refused log-in must leave the access token empty.
        assertEquals("", session.getAccessToken());

        ((EditText) a.findViewById(R.id.et_password)).setText("pw");
        a.findViewById(R.id.tv_login).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), nextActivity(a));
        assertEquals("pw", session.getPassword());
        assertEquals("1", session.getLoggedinOrLoggedout());
        // devices() is expected to succeed using the token that the successful log-in stored.
        assertNotNull("the kept token opens the device list", devices());
    }
}
