/*
 * Runs a foreground service that, given a non-empty token extra, shows an ongoing notification and
 * drives two background tasks on one single-thread scheduled executor. A DeviceSetupTask runs
 * once, then a kind-0 TaggedTask repeats every 5 seconds. Because the executor has a single
 * thread, the setup finishes before the first poll starts. When the backend_url extra is present,
 * it replaces backendUrl before either task is created.
 */
package com.vibplus.vib_alert

import app.background.DeviceSetupTask
import app.background.TaggedTask

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.IBinder

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

// Keeps monitoring running: registers the device once, then polls for urgent alerts.
class MonitoringService : Service() {
    // Base address of the backend; both background tasks build their URLs from it.
    var backendUrl = "https://backend.example"
    private var executor: ScheduledExecutorService? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val token = intent?.getStringExtra("token")
        // A null intent (a sticky restart can deliver one) or an empty token stops the service
        // before it enters the foreground.
        if (token.isNullOrEmpty()) {
            stopSelf()
            return START_NOT_STICKY
        }
        intent.getStringExtra("backend_url")?.let { backendUrl = it }
        startForeground(9501, buildNotification("Connexion en cours…"))
        val session = o2.o_2(intent.getStringExtra("device_uuid"))
        // A repeated start shuts the old executor down, so only one polling loop runs.
        executor?.shutdownNow()
        executor = Executors.newSingleThreadScheduledExecutor().apply {
            execute(DeviceSetupTask(this@MonitoringService, session, intent.getStringExtra("push_token").orEmpty(), token, 0))
            // The 5-second delay counts from the end of each poll, so polls never overlap.
            scheduleWithFixedDelay(TaggedTask(0, this@MonitoringService, token), 0, 5, TimeUnit.SECONDS)
        }
        return START_STICKY
    }

    override fun onDestroy() {
        executor?.shutdownNow()
        super.onDestroy()
    }

    fun buildNotification(text: String): Notification {
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
            NotificationChannel("monitoring", "Surveillance", NotificationManager.IMPORTANCE_LOW)
        )
        return Notification.Builder(this, "monitoring")
            .setContentTitle("VIB Alert")
            .setContentText(text)
            .setSmallIcon(android.R.drawable.ic_lock_lock)
            .setOngoing(true)
            .build()
    }
}
