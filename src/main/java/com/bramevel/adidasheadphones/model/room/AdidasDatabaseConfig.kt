/*
 * Supplies the database file name and the migration from schema 1 to 2, whose body hands execSQL a
 * statement that creates the solarGain table.
 */
package com.bramevel.adidasheadphones.model.room

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

internal object AdidasDatabaseConfig {
	const val DATABASE_NAME = "database-adidas"

	fun getMigration1To2() = MIGRATION_1_2


	private val MIGRATION_1_2 = object : Migration(1, 2) {
		override fun migrate(database: SupportSQLiteDatabase) {
			database.execSQL(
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
