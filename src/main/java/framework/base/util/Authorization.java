package framework.base.util;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Base64;

import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;

/**
 * The value the backend calls send as their Authorization header: Basic credentials made of the
 * AppId and DeviceId that client/register handed out, kept in the default preferences.
 */
public class Authorization {

    private static final String PREF_KEY = "authorization";

    private final Context context;

    public Authorization(Context context) {
        this.context = context;
    }

    public void generate(String appId, String deviceId) {
        String credentials = appId + ":" + deviceId;
        String key = "Basic " + Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_KEY, key).apply();
    }

    /**
     * @return the stored header value, or null before generate has run
     */
    @Nullable
    public String getKey() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_KEY, null);
    }
}
