/*
 * Offers a blocking wait on a CompletableFuture that rethrows the task's own exception, and posts
 * a high-importance notification built from a string map.
 */
package util

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle

import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException

object IoUtils {
    // Blocks until the task completes; returns its value or throws its failure.
    fun <T> await(task: CompletableFuture<T>): T = try {
        task.get()
    } catch (e: ExecutionException) {
        // Unwrapping lets callers catch, say, an IOException thrown by the task; a null cause
        // rethrows the wrapper itself.
        throw e.cause ?: e
    }

    // Shows the urgent alert; every entry of data travels with it as an extra.
    fun startIncomingAlert(context: Context, data: Map<String, String>) {
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm.createNotificationChannel(NotificationChannel("urgent", "Alertes urgentes", NotificationManager.IMPORTANCE_HIGH))
        val extras = Bundle().apply { data.forEach { (key, value) -> putString(key, value) } }
        val notification = Notification.Builder(context, "urgent")
            .setContentTitle(data["title"])
            .setContentText(data["body"])
            .setSmallIcon(android.R.drawable.stat_sys_warning)
            .addExtras(extras)
            .build()
        // A missing notification_id throws NoSuchElementException; toInt keeps the low 32 bits, so
        // 4294967297 becomes 1.
        nm.notify(data.getValue("notification_id").toLong().toInt(), notification)
    }
}
