// Stand-in for the SDK's weather icon lookup: the weather text (晴, 多云, 小雨 ...) to the app's icon for it.
package com.bravavik.android.un;

import com.ys.peaswalk.R;

public class WeatherIcons {
    /** The icon of {@code weather}; for a change ("晴转多云") the weather now, before "转". */
    public static int forWeather(String weather) {
        String now = weather == null ? "" : weather.split("转")[0];
        if (now.contains("雪")) return R.drawable.weather_snow;
        if (now.contains("雨")) return R.drawable.weather_rain;
        if (now.contains("雾") || now.contains("霾") || now.contains("沙") || now.contains("尘")) return R.drawable.weather_fog;
        if (now.contains("阴")) return R.drawable.weather_overcast;
        if (now.contains("云")) return R.drawable.weather_cloudy;
        if (now.contains("晴")) return R.drawable.weather_sunny;
        return R.drawable.weather_unknown;
    }
}
