/*
 * The stand-in Google Play services' own setting: the device's Play Games player id, what the user
 * answers on the sign-in screen (SUCCESS, CANCEL or ERROR) and whether the account has already
 * granted sign-in (then the silent sign-in succeeds). A start sets them with the system properties
 * named below; a test may assign the fields. The sign-in screen sets signedIn on success and
 * sign-out clears it.
 */
package standin.gms;

public final class PlayGamesUser {
    public enum Answer { SUCCESS, CANCEL, ERROR }

    public static volatile String playerId = System.getProperty("standin.gms.playerId", "g04213370000000000001");
    public static volatile Answer answer = Answer.valueOf(System.getProperty("standin.gms.answer", "SUCCESS"));
    public static volatile boolean signedIn = Boolean.parseBoolean(System.getProperty("standin.gms.signedIn", "false"));

    private PlayGamesUser() {
    }
}
