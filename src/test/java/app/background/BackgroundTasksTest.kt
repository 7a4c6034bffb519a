/*
 * Tests, under Robolectric, what a kind-1 DeviceSetupTask and a TaggedTask of each kind do with
 * the stub objects they are handed. Every task runs through run() on the test thread. Its effect
 * is read back from a stub's future, latch, list or field, or from a Robolectric shadow. Results
 * delivered through a U0.j_2 are read from its CompletableFuture a, and failure unwraps the
 * ExecutionException so the original exception can be compared.
 */
package app.background

import android.app.job.JobParameters
import android.content.Intent
import android.graphics.Typeface
import android.os.*

import androidx.profileinstaller.ProfileInstallerInitializer

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import java.io.IOException
import java.util.concurrent.*

@RunWith(RobolectricTestRunner::class)
class BackgroundTasksTest {
    private val app = RuntimeEnvironment.getApplication()
    private val plugin = X1.d_2(app)

    private fun options(apiKey: String?, appId: String?) =
        X1.g_2(apiKey, appId, "sender", "project", "auth.example", "https://db.example", "bucket", "UA-1")

    // Runs the setup task with kind 1, the plugin, the options, the app name and a fresh
    // completion source, and returns that source's future.
    private fun initialize(name: String, options: X1.g_2) = U0.j_2<Any?>().also { DeviceSetupTask(plugin, options, name, it, 1).run() }.a

    // Fails the test unless get() throws ExecutionException, and returns the cause, which the
    // tests compare by message, type or identity.
    private fun failure(task: Future<*>) = assertThrows(ExecutionException::class.java) { task.get() }.cause!!

    @Test
    fun initializeAnswersWithTheAppOrFails() {
        val options = options("key", "app-id")
        assertEquals(X1.h_2("init", options), initialize("init", options).get())
        // A null api key and an empty application id are both refused, each with its own message.
        assertEquals("ApiKey must be set.", failure(initialize("no-key", options(null, "app-id"))).message)
        assertEquals("ApplicationId must be set.", failure(initialize("no-id", options("key", ""))).message)
    }

    @Test
    fun deleteRemovesTheAppOrFails() {
        initialize("gone", options("key", "app-id")).get()
        val source = U0.j_2<Any?>()
        // The first delete of the app completes with null; the second, on the same name, fails
        // with IllegalStateException.
        TaggedTask("gone", source).run()
        assertNull(source.a.get())
        val unknown = U0.j_2<Any?>()
        TaggedTask("gone", unknown).run()
        assertTrue(failure(unknown.a) is IllegalStateException)
    }

    @Test
    fun kind1PostsProfileWriteFiveToSixSecondsAhead() {
        TaggedTask(1, ProfileInstallerInitializer(), app).run()
        // The delay is the next main-looper task's time minus now, so the profile write must be
        // posted between 5000 and 5999 ms ahead.
        val delay = shadowOf(Looper.getMainLooper()).nextScheduledTaskTime.toMillis() - SystemClock.uptimeMillis()
        assertTrue(delay in 5000..5999)
    }

    @Test
    fun kind3SetsProviderOnceAndHandsItToTheHandler() {
        var handed: j1.a_2<*>? = null
        val holder = Y0.o_2 { handed = it }
        val provider = j1.a_2<Any> { "value" }
        TaggedTask(3, holder, provider).run()
        assertSame(provider, holder.b)
        assertSame(provider, handed)
        assertThrows(IllegalStateException::class.java) { TaggedTask(3, holder, provider).run() }
    }

    @Test
    fun kind4QueuesUntilTheSetExists() {
        val set = Y0.n_2()
        val provider = j1.a_2<Any> { "value" }
        // While the set b is null, the provider is only queued in a; once b exists, the provider's
        // value goes into b.
        TaggedTask(4, set, provider).run()
        assertEquals(listOf(provider), set.a)
        set.b = HashSet()
        TaggedTask(4, set, provider).run()
        assertEquals(setOf("value"), set.b)
    }

    @Test
    fun kind5HandsMessageToBackgroundExecutor() {
        val latch = CountDownLatch(1)
        TaggedTask(5, Intent("message"), latch).run()
        // A count of 0 shows that the message reached the messaging stub's executor, which counts
        // the latch down.
        assertEquals(0L, latch.count)
    }

    @Test
    fun kind6RunsUnderPriorityAndPolicy() {
        val policy = StrictMode.ThreadPolicy.Builder().detectDiskReads().penaltyLog().build()
        var seen = ""
        TaggedTask(6, Z0.a_2(Process.THREAD_PRIORITY_BACKGROUND, policy), Runnable {
            seen = "${Process.getThreadPriority(Process.myTid())} ${StrictMode.getThreadPolicy()}"
        }).run()
        assertEquals("${Process.THREAD_PRIORITY_BACKGROUND} $policy", seen)
    }

    @Test
    fun kind7CompletesFutureWithValueNullMarkerOrException() {
        val promises = List(3) { Z0.h_2() }
        val boom = IOException("boom")
        TaggedTask(7, Callable { "value" }, promises[0]).run()
        TaggedTask(7, Callable { null }, promises[1]).run()
        TaggedTask(7, Callable { throw boom }, promises[2]).run()
        assertEquals(listOf(0L, 0L, 0L), promises.map { it.f.done.count })
        assertEquals("value", promises[0].f.value.get())
        // A null result is stored as the marker n.h_2.l, and an exception as a Failure holding the
        // same instance.
        assertSame(n.h_2.l, promises[1].f.value.get())
        assertSame(boom, (promises[2].f.value.get() as n.h_2.Failure).e)
    }

    @Test
    fun kinds8And10HandTheirArgumentOn() {
        val intent = Intent("open")
        val got = mutableListOf<Any>()
        TaggedTask(8, q1.k_2 { got.add(it) }, intent).run()
        TaggedTask(10, A0.v_2 { got.add(it) }, Typeface.DEFAULT).run()
        assertEquals(listOf(intent, Typeface.DEFAULT), got)
    }

    @Test
    fun kind9CompletesOrFailsTheSource() {
        val ok = U0.j_2<Any?>()
        TaggedTask(9, q1.r_2 { "value" }, ok).run()
        assertEquals("value", ok.a.get())
        val boom = IOException("boom")
        val failed = U0.j_2<Any?>()
        TaggedTask(9, q1.r_2 { throw boom }, failed).run()
        assertSame(boom, failure(failed.a))
    }

    @Test
    fun otherKindsFinishTheJobWithoutReschedule() {
        val service = Robolectric.buildService(JobInfoSchedulerService::class.java).get()
        // An empty parcel gives default job parameters; the task must call jobFinished without
        // asking for a reschedule.
        TaggedTask(11, service, JobParameters.CREATOR.createFromParcel(Parcel.obtain())).run()
        assertEquals(listOf(true, false), shadowOf(service).run { listOf(isJobFinished, isRescheduleNeeded) })
    }
}
