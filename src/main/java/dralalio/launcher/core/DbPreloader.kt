/*
 * Builds the database from the given context when invoked as a suspending function, and returns it
 * wrapped in a DataSnapshot; the scope argument is ignored.
 */
package dralalio.launcher.core

import android.content.Context

import dralalio.launcher.savesystem.sql.DataBase

import kotlinx.coroutines.CoroutineScope

import unnamed.DatabaseProvider

internal class DbPreloader(
    private val context: Context
) : suspend (CoroutineScope) -> DataSnapshot {

    override suspend fun invoke(scope: CoroutineScope): DataSnapshot {
        val dataBase: DataBase = DatabaseProvider.buildDatabase(context)
        return DataSnapshot(dataBase)
    }
}
