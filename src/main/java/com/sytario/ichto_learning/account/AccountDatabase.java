package com.sytario.ichto_learning.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.sytario.ichto_learning.account.model.AccountStatus;
import com.sytario.ichto_learning.account.model.DatabaseSession;

/**
 * The account store: the user's registration state and the last-sync dates, kept in the app's
 * "account" preferences. Every setter of the returned objects writes through, so nothing needs
 * saving.
 */
public class AccountDatabase {
    private final SharedPreferences preferences;

    public AccountDatabase(Context context) {
        preferences = context.getSharedPreferences("account", Context.MODE_PRIVATE);
    }

    public AccountDatabase open() {
        return this;
    }

    public void clear() {
        preferences.edit().clear().commit();
    }

    public AccountStatus getAccountStatus() {
        return new AccountStatus(preferences);
    }

    public DatabaseSession getDates() {
        return new DatabaseSession(preferences);
    }
}
