// Stand-in for the task completion source: a is its task.
package U0

import java.util.concurrent.CompletableFuture

class j_2<T> {
    val a = CompletableFuture<T>()

    /**
     * Ignores a second result, whereas TaskCompletionSource.setResult throws on a completed task.
     */
    fun b(value: T) = a.complete(value)

    fun a(e: Exception) = a.completeExceptionally(e)
}
