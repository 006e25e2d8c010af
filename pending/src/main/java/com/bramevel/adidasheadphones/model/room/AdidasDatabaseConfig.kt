/*
 * Supplies the database file name and the migration from schema 1 to 2, whose body hands K a
 * statement that creates the solarGain table.
 */
package com.bramevel.adidasheadphones.model.room

import androidx.sqlite.db.SupportSQLiteDatabase
import p1.b_2

internal object AdidasDatabaseConfig {
	const val DATABASE_NAME = "database-adidas"

	fun getMigration1To2() = MIGRATION_1_2


	private val MIGRATION_1_2 = object : b_2(1, 2) {
		override fun a(database: SupportSQLiteDatabase) {
			database.K(
				"CREATE TABLE `solarGain` (" +
					"`timestamp` INTEGER PRIMARY KEY NOT NULL, " +
					"`gain` REAL NOT NULL, " +
					"`timeDelta` INTEGER NOT NULL, " +
					" `serial` TEXT NOT NULL" +
					")"
			)
		}
	}
}
