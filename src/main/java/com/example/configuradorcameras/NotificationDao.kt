/*
 * Declares suspend operations to insert, list, count and delete stored notifications by id.
 */
package com.example.configuradorcameras

interface NotificationDao {
    suspend fun insert(notification: Notification)
    suspend fun getAll(): List<Notification>
    suspend fun getCount(): Int
    suspend fun deleteById(id: Int)
}
