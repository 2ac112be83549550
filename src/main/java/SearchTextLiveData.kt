/*
 * A single process-wide LiveData of default search strings, filled once on first access: init
 * launches a GlobalScope coroutine that requests the default search list and posts the parsed
 * list.
 */
import androidx.lifecycle.MutableLiveData
import com.zm.common.Kue
import com.zm.common.repository.http.okhttp.HttpResponse
import configs.get
import configs.getHttp
import entity.DefaultSearchEntity
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object SearchTextLiveData : MutableLiveData<List<String>>() {
    init {
        requestSearchText()
    }

    private fun requestSearchText() {
        GlobalScope.launch {
            val response: HttpResponse? = Kue.kue.getHttp().post {
                url = "/search/default/list"
                synch = true
            }
            // A null response, a failed parse or a missing list leaves the value unset, and
            // nothing retries.
            val entity: DefaultSearchEntity? = response?.get<DefaultSearchEntity>(DefaultSearchEntity::class.java)
            entity?.searchDefaultList?.let {
                // postValue is used because the coroutine runs off the main thread.
                postValue(it)
            }
        }
    }
}
