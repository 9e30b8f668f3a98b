// Stand-in for Firebase Remote Config's FirebaseRemoteConfig (firebase-config is not served): values come only from the in-app defaults.
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** With no server, a fetch brings nothing new: the defaults are the active values. */
public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private volatile Map<String, String> values = Collections.emptyMap();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        // Settings are ignored here, so a minimum fetch interval has no effect, while Firebase
        // applies the settings to later fetches.
        return Tasks.forResult(null);
    }

    /** Reads an XML resource of the form defaultsMap / entry / key, value. */
    public Task<Void> setDefaultsAsync(int resourceId) {
        Map<String, String> defaults = new HashMap<>();
        try (XmlResourceParser parser = FirebaseApp.getInstance().getApplicationContext()
                .getResources().getXml(resourceId)) {
            String tag = null;
            String key = null;
            String value = "";
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    value = parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        defaults.put(key, value);
                        key = null;
                        value = "";
                    }
                    tag = null;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            return Tasks.forException(e);
        }
        values = defaults;
        return Tasks.forResult(null);
    }

    public Task<Boolean> fetchAndActivate() {
        // This gives true every time, with nothing fetched, while Firebase's task gives false when
        // the fetched values were already active.
        return Tasks.forResult(true);
    }

    /** The empty string for a key with no value, as Remote Config gives. */
    public String getString(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }
}
