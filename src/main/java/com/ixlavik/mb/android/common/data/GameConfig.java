/*
 * Process-wide singleton holding game settings (id, server, name, version) as strings, filled from
 * a map by load. ResourceLoader fills it from the game config asset, and SkynetCache puts the game
 * version into its user agent. Values stay null until loaded.
 */
package com.ixlavik.mb.android.common.data;

import java.util.HashMap;

public class GameConfig {
    public static final String KEY_GAME_ID = "game_id";
    public static final String KEY_SERVER_ID = "server_id";
    public static final String KEY_GAME_NAME = "game_name";
    public static final String KEY_GAME_VERSION = "game_version";

    private static GameConfig instance;
    HashMap<String, String> values = new HashMap<String, String>();

    private GameConfig() {
        super();
    }

    /**
     * Created lazily; the second null check inside the class lock makes concurrent first callers
     * share one instance.
     */
    public static GameConfig getInstance() {
        if (instance == null) {
            synchronized (GameConfig.class) {
                if (instance == null) {
                    instance = new GameConfig();
                }
            }
        }
        return instance;
    }

    private String getGameName() {
        return this.getValue(KEY_GAME_NAME);
    }

    public final String getGameId() {
        return this.getValue(KEY_GAME_ID);
    }

    private String getServerId() {
        return this.getValue(KEY_SERVER_ID);
    }

    public final String getGameVersion() {
        return this.getValue(KEY_GAME_VERSION);
    }

    private String getValue(String key) {
        return this.values.get(key);
    }

    /**
     * An empty map, which ResourceLoader passes when its asset is missing, changes nothing; later
     * loads overwrite matching keys.
     */
    public final void load(HashMap<String, String> map) {
        if (map != null) {
            this.values.putAll(map);
        }
    }
}
