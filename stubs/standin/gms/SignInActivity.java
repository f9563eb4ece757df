/*
 * Stand-in for Google Play services' sign-in screen, opened with the intent from
 * Auth.GoogleSignInApi.getSignInIntent. It answers at once as the user would, from PlayGamesUser:
 * success (the account is then signed in), cancel or an error; the status travels in the result
 * data as getSignInResultFromIntent reads it.
 */
package standin.gms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInActivity extends Activity {
    public static final String EXTRA_STATUS = "googleSignInStatus";
    public static final int SUCCESS = 0, FAILED = 12500, CANCELLED = 12501;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlayGamesUser.Answer answer = PlayGamesUser.answer;
        if (answer == PlayGamesUser.Answer.SUCCESS) {
            PlayGamesUser.signedIn = true;
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_STATUS, SUCCESS));
        } else {
            setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_STATUS,
                    answer == PlayGamesUser.Answer.CANCEL ? CANCELLED : FAILED));
        }
        finish();
    }
}
