package event

import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.cyvilio.app.bean.KChartBean
import com.cyvilio.app.http.api.HomeDataApi
import com.cyvilio.app.http.api.SpotDepthApi

/**
 * A live-event bus: post from any thread, observe(owner, observer) while the owner is started.
 * Like any LiveData it hands its last value to a new observer.
 */
open class LiveEvent<T> : MutableLiveData<T>() {

    fun post(value: T) {
        if (Looper.myLooper() == Looper.getMainLooper()) setValue(value) else postValue(value)
    }
}

/** The socket's quotes push; AppCache holds the same top data. */
object TopDataEvent : LiveEvent<HomeDataApi.TopData>() {
    val instance get() = this
}

/** The socket's K-line push: the newest bar of the subscribed pair and period. */
object KlineEvent : LiveEvent<KChartBean>() {
    val instance get() = this
}

/** The socket's depth push ("depth" or "depthSwap", told apart by its action and ch). */
object DepthEvent : LiveEvent<SpotDepthApi.Bean>() {
    val instance get() = this
}

/** The socket's signal that the balances changed on the server. */
object AmountEvent : LiveEvent<Boolean>() {
    val instance get() = this
}

/** The balances were reloaded into AppCache. */
object StateCenter : LiveEvent<Boolean>()

/** Asks for the balances (and the mining list) to be reloaded, after an exchange, an order or a mining join. */
object BalanceRefreshEvent : LiveEvent<Boolean>()

/** Asks for the market lists to be reloaded (a pull to refresh on a quotes list). */
val outsideMarketFlow = LiveEvent<Boolean>()
