/*
 * Checks the notification DAO on a database that preparePhone has emptied. Two records are
 * inserted, one with location and compass and one with raw settings JSON. They are read back in
 * insertion order, counted, and one is deleted by id.
 */
package com.example.configuradorcameras

import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NotificationStoreTest {
    @Test
    fun storesReadsCountsAndDeletesRecords() = runBlocking {
        preparePhone(ApplicationProvider.getApplicationContext())
        val dao = AppDatabase.getDatabase(ApplicationProvider.getApplicationContext()).notificationDao()
        dao.insert(Notification(token = "t", user = "u", title = "A", message = "m", priority = -1, timestamp = "1", latitude = -23.5, azimuth = 90f))
        dao.insert(Notification(token = "t", user = "u", title = "B", message = "m", priority = 0, timestamp = "2", rawSettingsJson = "{}"))
        val all = dao.getAll()
        assertEquals(listOf("A", "B"), all.map { it.title })
        assertEquals(-23.5, all[0].latitude!!, 0.0)
        assertEquals(90f, all[0].azimuth)
        assertEquals(2, dao.getCount())
        // The id comes from the row read back, because the Notification objects passed to insert
        // were built without one.
        dao.deleteById(all[0].id)
        assertEquals(listOf("B"), dao.getAll().map { it.title })
        assertEquals(1, dao.getCount())
    }
}
