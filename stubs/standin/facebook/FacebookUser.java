/*
 * The stand-in Facebook SDK's own setting: who the signed-in Facebook user is (user id and access
 * token), what the user answers on the login, share and invite screens (SUCCESS, CANCEL or ERROR)
 * and whether the Facebook app is installed (needed to share a photo). A start sets them with the
 * system properties named below; a test may assign the fields.
 */
package standin.facebook;

public final class FacebookUser {
    public enum Answer { SUCCESS, CANCEL, ERROR }

    public static volatile String userId = System.getProperty("standin.facebook.userId", "100000000000001");
    /** null: each login gets a fresh token "FB:<userId>:<time>" that names its user, as Facebook can tell a server. */
    public static volatile String token = System.getProperty("standin.facebook.token");
    public static volatile Answer answer =
            Answer.valueOf(System.getProperty("standin.facebook.answer", "SUCCESS"));
    public static volatile boolean appInstalled =
            Boolean.parseBoolean(System.getProperty("standin.facebook.appInstalled", "false"));
    /** How long a token given at login stays valid. */
    public static volatile long tokenLifetimeMillis = 60L * 24 * 3600 * 1000;

    private FacebookUser() {
    }
}
