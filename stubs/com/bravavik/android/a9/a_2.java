// Stand-in for Huawei's AGConnect services config: reads keys from the app's agconnect-services.json asset, which this build doesn't ship.
package com.bravavik.android.a9;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;

public class a_2 {
    private final JsonElement json;

    private a_2(JsonElement json) {
        this.json = json;
    }

    public static a_2 a(Context context) {
        try (InputStreamReader reader = new InputStreamReader(context.getAssets().open("agconnect-services.json"))) {
            return new a_2(JsonParser.parseReader(reader));
        } catch (Exception e) {
            return new a_2(null);
        }
    }

    /** The value at a "/"-separated path, or null. */
    public String g(String path) {
        JsonElement node = json;
        for (String key : path.split("/")) {
            if (node == null || !node.isJsonObject()) return null;
            node = node.getAsJsonObject().get(key);
        }
        return node == null || node.isJsonNull() ? null : node.getAsString();
    }
}
