/*
 * Gives Room access to the notification DAO through one shared database instance.
 */
package com.example.configuradorcameras

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase

abstract class AppDatabase : RoomDatabase() {
    abstract fun notificationDao(): NotificationDao

    companion object {
        @Volatile
        private var instance: AppDatabase? = null

        /**
         * Double-checked locking: the second null check inside the lock stops two racing threads
         * from each building a database.
         */
        fun getDatabase(context: Context): AppDatabase = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "notifications.db")
                .build()
                .also { instance = it }
        }
    }
}
