/*
 * Checks PushHelper's local pushes under Robolectric. setLocalPush takes a JSON string and should
 * schedule an RTC_WAKEUP alarm whose PendingIntent request code is the alarmId. Firing that alarm
 * through the shadow AlarmManager should post a notification with the JSON's title and text, and
 * tapping it should start AppActivity. Each test gets a fresh AppActivity from
 * BehindCheck.initManager and a fresh results list, which a PluginWrapper callback fills with
 * "code msg" strings from InterfacePush adapters. Tests compare that list exactly, so the order of
 * results is also checked.
 */
package com.brirenex.kms.bridge.helpers

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import com.belsalix.xsdk.InterfacePush
import com.belsalix.xsdk.PluginWrapper
import com.belsalix.xsdk.firebase.localpush.PushWrapper
import com.brirenex.kms.BehindCheck
import org.cocos2dx.javascript.AppActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class PushHelperTest {
    private lateinit var game: AppActivity
    /**
     * JUnit makes one instance per test method, so this list holds only strings added through this
     * test's own callback, which the exact-list asserts rely on.
     */
    private val results = mutableListOf<String>()

    @Before
    fun setUp() {
        game = BehindCheck.initManager()
        // Results from other adapters are dropped, and code 2 with message "notificationId :101"
        // is stored as "2 notificationId :101".
        PluginWrapper.addCallback { adapter, code, msg -> if (adapter is InterfacePush) results.add("$code $msg") }
    }

    private fun alarms() = shadowOf(game.getSystemService(AlarmManager::class.java))

    /**
     * Matches an alarm by its PendingIntent request code, which is the alarmId from the JSON, and
     * gives null when none is scheduled; the cancel test relies on that null.
     */
    private fun alarm(id: Int): ShadowAlarmManager.ScheduledAlarm? =
        alarms().scheduledAlarms.find { shadowOf(it.operation).requestCode == id }

    @Test
    fun twoLocalPushesFireTheirAlarmsPostTheirNotificationsAndEachTapOpensTheAppWithItsId() {
        val time = System.currentTimeMillis() + 60_000
        PushHelper.setLocalPush("""{"alarmId":101,"time":$time,"title":"Energy full","text":"Come back"}""")
        PushHelper.setLocalPush("""{"alarmId":303,"time":$time,"title":"Chest ready","text":"Open it"}""")
        val alarm = alarm(101)!!
        assertEquals(time, alarm.triggerAtTime)
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type)

        alarms().fireAlarm(alarm)
        // The alarms fire as 101 then 303, which is the order of the two code-2 strings expected
        // at the end.
        alarms().fireAlarm(alarm(303)!!)
        BehindCheck.settle()
        val app = RuntimeEnvironment.getApplication()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        val posted = notifications.getNotification(101)
        assertEquals("Energy full", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Come back", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(game.getString(com.belsalix.xsdk.firebase.R.string.default_notification_channel_id), posted.channelId)

        // The taps go in reverse order, 303 then 101, so the code-4 strings show that each tap
        // reports its own alarmId.
        for (id in listOf(303, 101)) {
            notifications.getNotification(id).contentIntent.send()
            BehindCheck.settle()
            assertEquals(AppActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        }
        assertEquals(listOf("2 notificationId :101", "2 notificationId :303", "4 alarmId : 303", "4 alarmId : 101"), results)
    }

    @Test
    fun aRescheduledPushShowsItsNewTextEvenInANewProcess() {
        val time = System.currentTimeMillis() + 60_000
        PushHelper.setLocalPush("""{"alarmId":12,"time":$time,"title":"Old","text":"x"}""")
        PushHelper.setLocalPush("""{"alarmId":12,"time":$time,"title":"New","text":"y"}""")
        // the process was killed since: a new one has no PushWrapper state
        ReflectionHelpers.setStaticField(PushWrapper::class.java, "mInstance", null)
        // The "New" title expected below must reach the notification without PushWrapper's
        // in-memory state, and alarm(12) takes the first alarm with request code 12, so the second
        // setLocalPush is expected to have replaced the first.
        alarms().fireAlarm(alarm(12)!!)
        BehindCheck.settle()
        val app = RuntimeEnvironment.getApplication()
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(12)
        assertEquals("New", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        posted.contentIntent.send()
        BehindCheck.settle()
        assertEquals(AppActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun cancelLocalPushRemovesTheAlarm() {
        val time = System.currentTimeMillis() + 60_000
        PushHelper.setLocalPush("""{"alarmId":8,"time":$time,"title":"t","text":"x"}""")
        assertTrue(alarm(8) != null)
        PushHelper.cancelLocalPush("""{"alarmId":8}""")
        assertEquals(null, alarm(8))
    }

    @Test
    fun aLocalPushWithoutAlarmIdReportsCode3AndSetsNoAlarm() {
        // A missing alarmId must leave the scheduled alarms as they were, so their count is taken
        // first and compared afterwards.
        val before = alarms().scheduledAlarms.size
        PushHelper.setLocalPush("""{"time":${System.currentTimeMillis()},"title":"t","text":"x"}""")
        assertEquals(listOf("3 alarmId is null"), results)
        assertEquals(before, alarms().scheduledAlarms.size)
    }

    @Test
    fun getPushTokenReturnsTheMessagingToken() {
        // Only a non-empty token is checked, so any token the messaging service gives passes.
        assertNotEquals("", PushHelper.getPushToken(""))
    }
}
