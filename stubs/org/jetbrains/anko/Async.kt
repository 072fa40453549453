// Stand-in for org.jetbrains.anko (no registry serves it): the two async helpers this app calls.
// doAsync runs its block on a background thread; uiThread runs its block on the main looper with
// the receiver of doAsync as `it`.
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T>(val receiver: T)

private val segundoplano = Executors.newCachedThreadPool { tarefa -> Thread(tarefa).apply { isDaemon = true } }

fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val contexto = AnkoAsyncContext(this)
    return segundoplano.submit<Unit> {
        try {
            contexto.task()
        } catch (erro: Throwable) {
            erro.printStackTrace()
        }
    }
}

fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean =
    Handler(Looper.getMainLooper()).post { f(receiver) }
