/*
 * Adapts a NonGenericResultCallback to a LoadCallback by unwrapping the data field of
 * VisitResponse. A null response becomes onSuccess(null), and showError is forwarded as onError.
 */
package app.patient3

import io.reactivex.disposables.Disposable
import app.callback2.LoadCallback
import app.callback.NonGenericResultCallback
import medical.visit.response.VisitResponse

class PatientVisitCallback(private val callback: LoadCallback<VisitResponse.VisitData?>?) : NonGenericResultCallback() {
    override fun onSuccess(response: VisitResponse?) {
        callback?.onSuccess(response?.data)
    }

    override fun onSubscribe(d: Disposable) {
        callback?.onSubscribe(d)
    }

    override fun showError(message: String?) {
        callback?.onError(message)
    }
}
