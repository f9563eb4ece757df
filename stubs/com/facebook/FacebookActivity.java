/*
 * Stand-in for the Facebook SDK's activity that shows the login, share and app-invite screens. It
 * answers at once as the user would, from standin.facebook.FacebookUser: cancel, an error, or
 * success (login: the user's id, token and expiry).
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import standin.facebook.FacebookUser;

public class FacebookActivity extends Activity {
    public static final String EXTRA_ACTION = "com.facebook.standin.action";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String action = getIntent().getStringExtra(EXTRA_ACTION);
        // Answers at once from FacebookUser and shows no screen, unlike the SDK's activity, which
        // shows the real login, share or invite screen and waits for the user.
        FacebookUser.Answer answer = FacebookUser.answer;
        if (answer == FacebookUser.Answer.CANCEL) {
            setResult(RESULT_CANCELED);
        } else if (answer == FacebookUser.Answer.ERROR) {
            setResult(RESULT_OK, new Intent().putExtra("error", "The user could not complete " + action));
        } else {
            Intent data = new Intent();
            if ("login".equals(action)) {
                data.putExtra("user_id", FacebookUser.userId).putExtra("token", FacebookUser.token != null ? FacebookUser.token
                        : "FB:" + FacebookUser.userId + ":" + System.currentTimeMillis())
                        .putExtra("expires", System.currentTimeMillis() + FacebookUser.tokenLifetimeMillis);
            }
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
