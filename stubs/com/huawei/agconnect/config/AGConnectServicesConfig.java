// Stand-in for Huawei's AGConnect services config: reads keys from the app's agconnect-services.json asset, which this build doesn't ship.
package com.huawei.agconnect.config;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;

public class AGConnectServicesConfig {
    private final JsonElement json;

    private AGConnectServicesConfig(JsonElement json) {
        this.json = json;
    }

    public static AGConnectServicesConfig fromContext(Context context) {
        try (InputStreamReader reader = new InputStreamReader(context.getAssets().open("agconnect-services.json"))) {
            return new AGConnectServicesConfig(JsonParser.parseReader(reader));
        } catch (Exception e) {
            return new AGConnectServicesConfig(null);
        }
    }

    /** The value at a "/"-separated path, or null. */
    public String getString(String path) {
        JsonElement node = json;
        for (String key : path.split("/")) {
            if (node == null || !node.isJsonObject()) return null;
            node = node.getAsJsonObject().get(key);
        }
        return node == null || node.isJsonNull() ? null : node.getAsString();
    }
}
