// Stand-in for the Face++ SDK's XmlConfig (com.facepp.library.data), a vendor SDK that no registry
// serves: the SDK's key/value settings, kept in SharedPreferences.
package com.facepp.library.data;

import android.content.Context;
import android.content.SharedPreferences;

public class XmlConfig {

    private final SharedPreferences preferences;

    public XmlConfig(Context context) {
        preferences = context.getSharedPreferences("facepp_config", Context.MODE_PRIVATE);
    }

    public String get(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
