package com.sytario.ichto_learning.account.model;

import android.content.SharedPreferences;

/**
 * The user's registration: the device id and code that reg_device gave, the registered phone,
 * the buyer id that reg_buyer gave, the buyer's details and the buy flow's state (0 register,
 * 1 sign up, 2 verify, 3 buy).
 */
public class AccountStatus {
    private final SharedPreferences preferences;

    public AccountStatus(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    private void put(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    private void put(String key, long value) {
        preferences.edit().putLong(key, value).commit();
    }

    public void setUserId(long userId) { put("user_id", userId); }
    public long getUserId() { return preferences.getLong("user_id", 0); }

    public void setUserToken(String code) { put("code", code); }
    public String getUserToken() { return preferences.getString("code", null); }

    public void setVerifyCode(String code) { put("code_value", code); }
    public String getVerifyCode() { return preferences.getString("code_value", null); }

    public void setDeviceId(String deviceId) { put("device_id", deviceId); }
    public String getDeviceId() { return preferences.getString("device_id", null); }

    public void setMobile(String mobile) { put("mobile", mobile); }
    public String getMobile() { return preferences.getString("mobile", null); }

    public void setState(int state) { put("state", state); }
    public int getState() { return (int) preferences.getLong("state", 0); }

    public void setRemoteId(long remoteId) { put("remote_id", remoteId); }
    public long getRemoteId() { return preferences.getLong("remote_id", 0); }

    public void setFirstName(String firstName) { put("first_name", firstName); }
    public String getFirstName() { return preferences.getString("first_name", null); }

    public void setLastName(String lastName) { put("last_name", lastName); }
    public String getLastName() { return preferences.getString("last_name", null); }

    public void setAddress(String address) { put("address", address); }
    public String getAddress() { return preferences.getString("address", null); }

    public void setTel(String tel) { put("tel", tel); }
    public String getTel() { return preferences.getString("tel", null); }
}
