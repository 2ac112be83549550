/*
 * Fetches a city's weather from "weather/dayHour" and posts the parsed DayHourEntity into a
 * LiveData, which dayHourFor creates before starting the load. A reply with a nonzero error code
 * posts nothing, so the LiveData keeps its earlier value.
 */
package repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.zm.common.Kue
import configs.get
import configs.getErrorCode
import configs.getHttp
import entity.DayHourEntity

/** A city's weather from the app's server. */
object WeatherRepository {
    fun loadWeather(city: String, target: MutableLiveData<DayHourEntity>) {
        getHttp(Kue.kue).post {
            url = "weather/dayHour"
            data = mapOf("city" to city)
            then { if (getErrorCode(it) == 0) target.postValue(get(it, DayHourEntity::class.java)) }
        }
    }

    fun dayHourFor(city: String): LiveData<DayHourEntity> = MutableLiveData<DayHourEntity>().also { loadWeather(city, it) }
}
