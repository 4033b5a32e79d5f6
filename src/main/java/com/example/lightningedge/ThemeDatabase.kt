/*
 * Stores themes in a Room database and hands out its DAO. Colour lists pass through a Gson
 * converter into a JSON text column, so a theme can be found by an exact string match on its
 * colours.
 */
package com.example.lightningedge

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Database
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverter
import androidx.room.TypeConverters
import androidx.room.Update
import com.example.lightningedge.model.ColorList
import com.example.lightningedge.model.ThemeModel
import com.google.gson.Gson

@Dao
interface ThemeDao {
    @Query("SELECT * FROM ThemeModel")
    fun all(): LiveData<List<ThemeModel>>

    @Query("SELECT COUNT(*) FROM ThemeModel")
    suspend fun count(): Int

    /**
     * Matches the JSON text exactly, so the same colours in another order count as a different
     * theme. LIMIT 1 returns a single row even when several rows share the colours.
     */
    @Query("SELECT * FROM ThemeModel WHERE colorList = :colorList LIMIT 1")
    suspend fun find(colorList: ColorList): ThemeModel?

    @Insert
    suspend fun insert(vararg themes: ThemeModel)

    /**
     * Finds the row by its primary key, so the theme must carry the id it was stored with.
     */
    @Update
    suspend fun update(theme: ThemeModel)
}

/** Colours are stored as JSON, so equal colour lists compare equal in SQL. */
class ColorListConverter {
    private val gson = Gson()

    @TypeConverter
    fun toJson(colors: ColorList?): String? = colors?.let(gson::toJson)

    @TypeConverter
    fun fromJson(json: String?): ColorList? = json?.let { gson.fromJson(it, ColorList::class.java) }
}

@Database(entities = [ThemeModel::class], version = 1, exportSchema = false)
@TypeConverters(ColorListConverter::class)
abstract class ThemeDatabase : RoomDatabase() {
    abstract fun themeDao(): ThemeDao

    companion object {
        private var instance: ThemeDatabase? = null
        private var owner: Context? = null

        /** One database per application, so every screen's LiveData sees the others' writes. */
        @Synchronized
        fun get(context: Context): ThemeDatabase {
            val app = context.applicationContext
            // An application object other than the one the cached instance was built for gets a
            // new database, and the same application reuses the cached one.
            if (owner !== app) {
                instance = Room.databaseBuilder(app, ThemeDatabase::class.java, "themes.db").build()
                owner = app
            }
            return instance!!
        }
    }
}
