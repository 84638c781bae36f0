/*
 * Three independent LiveData channels, one per upload outcome, each observed by its own handler.
 */
package app.common

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

/**
 * Carries one upload's progress, result url and failure to the screen that started it. The
 * uploader posts from any thread; the handlers run on the main thread while the owner is active
 * and are removed with it.
 */
class LiveDataObserver {

    val progress = MutableLiveData<Int>()
    val success = MutableLiveData<String>()
    val fail = MutableLiveData<Boolean>()

    /**
     * Binds the three handlers to owner's lifecycle. Must be called on the main thread.
     */
    fun d(owner: LifecycleOwner, onProgress: (Int) -> Unit, onSuccess: (String) -> Unit, onFail: () -> Unit) {
        // Each call adds another observer, so calling d twice for one owner runs every handler
        // twice; LiveData also hands a newly bound handler the last value already posted.
        progress.observe(owner) { onProgress(it) }
        success.observe(owner) { onSuccess(it) }
        fail.observe(owner) { onFail() }
    }
}
