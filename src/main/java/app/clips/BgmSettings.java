/*
 * Wraps the private "settings" SharedPreferences file with a getter and a setter for each value:
 * user identity, background music, transition delay, the read notice, the last page, fetch time,
 * run count, push, the full-ad guide and the subscription. Every setter writes through apply, so a
 * later read sees the new value at once while the disk write finishes in the background. Each
 * getter supplies its own default for a key that was never written.
 */
package app.clips;

import android.content.Context;
import android.content.SharedPreferences;

import com.syrania.skinnyyoga.R;
import com.syrania.skinnyyoga.model.Bgm;

/**
 * The app's settings and local user identity, kept in SharedPreferences so they last across
 * launches.
 */
public class BgmSettings {
    private static final String KEY_USER_ID = "user-id";
    private static final String KEY_USER_NAME = "user-name";
    private static final String KEY_USER_FB_ID = "user-fb-id";
    private static final String KEY_USER_GG_ID = "user-gg-id";
    private static final String KEY_USER_PROFILE_PIC_URL = "user-profile-pic-url";
    private static final String KEY_BGM_ID = "bgm-id";
    private static final String KEY_BGM_VOLUME = "bgm-volume";
    private static final String KEY_TRANSIT_DELAY_INDEX = "transit-delay-index";
    private static final String KEY_TRANSIT_DELAY_TIME = "transit-delay-time";
    private static final String KEY_READ_NOTICE_ID = "read-notice-id";
    private static final String KEY_LAST_PAGE_INDEX = "last-page-index";
    private static final String KEY_FETCHED_TIME = "fetched-time";
    private static final String KEY_RUN_COUNT = "run-count";
    private static final String KEY_PUSH_ENABLED = "push-enabled";
    private static final String KEY_ALERT_FULL_AD_GUIDE = "alert-full-ad-guide";
    private static final String KEY_SUBSCRIBING_SKU = "subscribing-sku";

    /** The shared program list counts as stale an hour after the last fetch. */
    private static final long FETCH_INTERVAL_MS = 60 * 60 * 1000L;

    /**
     * The application context is kept, so this object does not hold on to an activity.
     */
    private final Context context;
    private final SharedPreferences prefs;

    public BgmSettings(Context context) {
        this.context = context.getApplicationContext();
        // Every instance opens the same file, so a value set through one instance is seen by all
        // of them.
        this.prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /** The local user id; 0 or less means no local user yet. */
    public long getUserId() { return prefs.getLong(KEY_USER_ID, 0L); }
    public void setUserId(long userId) { prefs.edit().putLong(KEY_USER_ID, userId).apply(); }

    public String getUserName() { return prefs.getString(KEY_USER_NAME, null); }
    public void setUserName(String name) { prefs.edit().putString(KEY_USER_NAME, name).apply(); }

    public String getUserFbId() { return prefs.getString(KEY_USER_FB_ID, null); }
    public void setUserFbId(String id) { prefs.edit().putString(KEY_USER_FB_ID, id).apply(); }

    public String getUserGgId() { return prefs.getString(KEY_USER_GG_ID, null); }
    public void setUserGgId(String id) { prefs.edit().putString(KEY_USER_GG_ID, id).apply(); }

    public String getUserProfilePicUrl() { return prefs.getString(KEY_USER_PROFILE_PIC_URL, null); }
    public void setUserProfilePicUrl(String url) { prefs.edit().putString(KEY_USER_PROFILE_PIC_URL, url).apply(); }

    /**
     * Defaults to Bgm.MUTE until a track is stored.
     */
    public int getBgmId() { return prefs.getInt(KEY_BGM_ID, Bgm.MUTE); }
    public void setBgmId(int bgmId) { prefs.edit().putInt(KEY_BGM_ID, bgmId).apply(); }

    /**
     * Defaults to 70 when no volume was ever stored. Stored values are not range-checked here.
     */
    public int getBgmVolume() { return prefs.getInt(KEY_BGM_VOLUME, 70); }
    public void setBgmVolume(int volume) { prefs.edit().putInt(KEY_BGM_VOLUME, volume).apply(); }

    /** Index into R.array.delay_times; transitDelayTime holds that entry's seconds. */
    public int getTransitDelayIndex() { return prefs.getInt(KEY_TRANSIT_DELAY_INDEX, 0); }
    public void setTransitDelayIndex(int index) { prefs.edit().putInt(KEY_TRANSIT_DELAY_INDEX, index).apply(); }

    public int getTransitDelayTime() {
        // Falls back to the first entry of R.array.delay_times, which matches the default index of
        // 0. The index and the seconds are stored under separate keys, and nothing here keeps them
        // in step.
        return prefs.getInt(KEY_TRANSIT_DELAY_TIME, context.getResources().getIntArray(R.array.delay_times)[0]);
    }
    public void setTransitDelayTime(int seconds) { prefs.edit().putInt(KEY_TRANSIT_DELAY_TIME, seconds).apply(); }

    /**
     * Defaults to -1 when no id was ever stored.
     */
    public int getReadNoticeId() { return prefs.getInt(KEY_READ_NOTICE_ID, -1); }
    public void setReadNoticeId(int id) { prefs.edit().putInt(KEY_READ_NOTICE_ID, id).apply(); }

    public int getLastPageIndex() { return prefs.getInt(KEY_LAST_PAGE_INDEX, 0); }
    public void setLastPageIndex(int index) { prefs.edit().putInt(KEY_LAST_PAGE_INDEX, index).apply(); }

    public void setFetchedTime(long time) { prefs.edit().putLong(KEY_FETCHED_TIME, time).apply(); }

    public boolean getNeedToFetch() {
        // The check is strictly greater than one hour. With a fetch stored at t, a check at t +
        // 3,600,000 ms gives false and one at t + 3,600,001 ms gives true. With no stored time the
        // elapsed time counts from 0, so it comes out true.
        return System.currentTimeMillis() - prefs.getLong(KEY_FETCHED_TIME, 0L) > FETCH_INTERVAL_MS;
    }

    public int getRunCount() { return prefs.getInt(KEY_RUN_COUNT, 0); }

    /**
     * Returns the new count, so the first call on a fresh install returns 1.
     */
    public int increaseRunCount() {
        int count = getRunCount() + 1;
        prefs.edit().putInt(KEY_RUN_COUNT, count).apply();
        return count;
    }

    /**
     * Push stays on until it is set to false.
     */
    public boolean isPushEnabled() { return prefs.getBoolean(KEY_PUSH_ENABLED, true); }
    public void setPushEnabled(boolean enabled) { prefs.edit().putBoolean(KEY_PUSH_ENABLED, enabled).apply(); }

    /**
     * Stays false until it is set.
     */
    public boolean isAlertFullAdGuide() { return prefs.getBoolean(KEY_ALERT_FULL_AD_GUIDE, false); }
    public void setAlertFullAdGuide(boolean alerted) { prefs.edit().putBoolean(KEY_ALERT_FULL_AD_GUIDE, alerted).apply(); }

    public String getSubscribingSku() { return prefs.getString(KEY_SUBSCRIBING_SKU, null); }
    public void setSubscribingSku(String sku) { prefs.edit().putString(KEY_SUBSCRIBING_SKU, sku).apply(); }

    /** A stored subscription SKU means the user is subscribing. */
    public boolean isSubscribing() { return getSubscribingSku() != null; }
}
