// Stand-in for Huawei's HMS push SDK: no HMS service is on this machine, so getToken fails as HMS does without it.
package com.huawei.hms.aaid;

import android.content.Context;

public class HmsInstanceId {
    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    public String getToken(String appId, String scope) throws Exception {
        throw new Exception("HMS Core is not installed");
    }
}
