package com.sytario.ichto_learning.account.model;

import android.content.SharedPreferences;

/**
 * The date each list was last synced, as the server returned it; 0 before the first sync. The
 * sync steps read them in SplashActivity's order: news, categories, products, team,
 * certificates.
 */
public class DatabaseSession {
    private final SharedPreferences preferences;

    public DatabaseSession(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    private void put(String key, long date) {
        preferences.edit().putLong(key, date).commit();
    }

    public void setNewsDate(long date) { put("news_date", date); }
    public long getNewsDate() { return preferences.getLong("news_date", 0); }

    public void setCategoryDate(long date) { put("category_date", date); }
    public long getCategoryDate() { return preferences.getLong("category_date", 0); }

    public void setProductDate(long date) { put("product_date", date); }
    public long getProductDate() { return preferences.getLong("product_date", 0); }

    public void setTeamDate(long date) { put("team_date", date); }
    public long getTeamDate() { return preferences.getLong("team_date", 0); }

    public void setCertificateDate(long date) { put("certificate_date", date); }
    public long getCertificateDate() { return preferences.getLong("certificate_date", 0); }
}
