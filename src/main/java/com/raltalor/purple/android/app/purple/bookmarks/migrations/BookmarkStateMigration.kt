/*
 * Upgrades the bookmark database from schema 20 to 21 by rebuilding the bookmarks table with a new
 * state BLOB column and filling that column from the per-bookmark rows of the states table.
 * migrate copies the plain columns first, then for each bookmark gathers its state rows as
 * Bundles, reshapes them with convertStructure, and packs the result into MessagePack bytes with
 * convertToStateBytes and serializeMap. A failure on one bookmark is logged and skipped, so that
 * bookmark's state stays null. SQL errors abort the whole migration, and foreign keys are switched
 * back on in every case.
 */
package com.raltalor.purple.android.app.purple.bookmarks.migrations

import android.arch.persistence.db.SupportSQLiteDatabase
import android.arch.persistence.room.migration.Migration
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import com.raltalor.purple.android.commons.utils.Utils
import java.io.ByteArrayOutputStream
import mu.KLogging
import org.msgpack.core.MessagePack

/**
 * Room runs this migration when opening a database at version 20 that the app declares as 21.
 */
class BookmarkStateMigration : Migration(20, 21) {

    override fun migrate(db: SupportSQLiteDatabase) {
        try {
            // Foreign keys stay off while the table is renamed and rebuilt, and the finally block
            // switches them back on even when an exception is thrown.
            db.execSQL("PRAGMA foreign_keys=OFF;")
            // rename old one
            db.execSQL("ALTER TABLE bookmarks RENAME TO bookmarks_old2;")

            // create fresh table
            db.execSQL("create table bookmarks\n" +
                    "(\n" +
                    "\tcontent_id VARCHAR,\n" +
                    "\tcontent_name VARCHAR,\n" +
                    "\tid INTEGER\n" +
                    "\t\tprimary key,\n" +
                    "\tnote VARCHAR,\n" +
                    "\tpage INTEGER,\n" +
                    "\tpage_label VARCHAR,\n" +
                    "\tpresenter VARCHAR,\n" +
                    "\tsection VARCHAR,\n" +
                    "\tstate BLOB,\n" +
                    "\tthumbnail_path VARCHAR,\n" +
                    "\ttitle VARCHAR\n" +
                    ")")

            // restore content
            db.execSQL("\n                INSERT INTO bookmarks(`id`, `content_id`, `content_name`, `section`, `title`, `page`, `page_label`, `note`, `thumbnail_path`)\n                SELECT `id`, `content_id`, `content_name`, `section`, `title`, `page`, `page_label`, `note`, `thumbnail_path`\n                FROM bookmarks_old2;\n                ")

            // restore all existing state
            db.query("SELECT * FROM bookmarks", emptyArray<String>()).use { bookmarks ->
                while (bookmarks.moveToNext()) {
                    // The id is read as text so it can be passed as a bind argument to the states
                    // query and the update below.
                    val bookmarkId = bookmarks.getString(bookmarks.getColumnIndex("id"))
                    // This catch covers a single bookmark, so one bad state row, or a null Bundle
                    // value hit by the !! in convertStructure, skips only that bookmark.
                    try {
                        db.query("SELECT * FROM states WHERE `bookmark_id` = ?", arrayOf(bookmarkId)).use { states ->
                            val bundles = HashMap<String, Bundle>()
                            // If a bookmark has several rows with the same state_name, the last
                            // one read replaces the earlier ones in the map.
                            while (states.moveToNext()) {
                                val stateName = states.getString(states.getColumnIndex("state_name"))
                                val stateValue = states.getString(states.getColumnIndex("state_value"))
                                val stateBundle = Utils.deserializeBundle(stateValue)
                                bundles[stateName] = stateBundle
                            }
                            // With no state rows the map is empty, so an empty byte array is
                            // stored.
                            val converted = convertStructure(bundles)
                            val serialized = convertToStateBytes(converted)

                            val values = ContentValues()
                            values.put("state", serialized)

                            // The row is matched by its primary key, so at most one row changes
                            // and the debug log only fires when it did.
                            val updated = db.update("bookmarks", SQLiteDatabase.CONFLICT_REPLACE, values, "`id` = ?", arrayOf(bookmarkId))
                            if (updated == 1) {
                                logger.debug("Migrated bookmark with id {}", bookmarkId)
                            }
                        }
                    } catch (e: Exception) {
                        // do not fail migration completely
                        logger.warn("Could not migrate state for bookmark with id {}", bookmarkId, e)
                    }
                }
            }
        } catch (e: android.database.SQLException) {
            // SQL errors are rethrown unchecked so the migration fails as a whole instead of
            // leaving a half-built schema.
            throw RuntimeException(e)
        } catch (e: java.sql.SQLException) {
            throw RuntimeException(e)
        } finally {
            db.execSQL("PRAGMA foreign_keys=ON;")
        }
    }

    /**
     * Turns the named Bundles into a map with at most two keys: STATE_CURRENT_PAGE and
     * STATE_ENGINE, where STATE_ENGINE maps each page name to its view state.
     */
    private fun convertStructure(bundles: Map<String, Bundle>): Map<String, Any> {
        val result = HashMap<String, Any>()
        val pages = HashMap<String, Any>()
        for ((key, value) in bundles) {
            // The magazine entry only contributes its current page, and any other sub-keys are
            // ignored.
            if (key == "pkState:Magazine") {
                val keys = value.keySet()
                for (subKey in keys) {
                    if ("pkState:Magazine:currentPage" == subKey) {
                        result["STATE_CURRENT_PAGE"] = value.getInt(subKey)
                    }
                }
            } else {
                // Stripping "_zoomer" merges the zoomer Bundle into its page's entry. For example,
                // "page3" gives currentScene and "page3_zoomer" gives customScale, scrollX and
                // scrollY, and all four end up under "page3".
                var pageName = key
                if (pageName.endsWith("_zoomer")) {
                    pageName = pageName.substring(0, pageName.length - "_zoomer".length)
                }
                val view = value
                val viewState = getOrCreateStateMap(pages, pageName)
                val keys = view.keySet()
                for (subKey in keys) {
                    // Only these four sub-keys are carried over, with new names. Others are
                    // dropped, and a null value throws at the !!.
                    when {
                        subKey == "stState:StageView:currentScene" -> {
                            viewState["currentScene"] = view.get(subKey)!!
                        }
                        subKey == "stState:Zoomer:customScale" -> {
                            viewState["customScale"] = view.get(subKey)!!
                        }
                        subKey == "stState:Zoomer:relativeX" -> {
                            viewState["scrollX"] = view.get(subKey)!!
                        }
                        subKey == "stState:Zoomer:relativeY" -> {
                            viewState["scrollY"] = view.get(subKey)!!
                        }
                    }
                }
                // The map is stored back so that a later Bundle for the same page finds it through
                // getOrCreateStateMap.
                pages[pageName] = viewState
            }
        }
        // STATE_ENGINE is left out when no page Bundles were present.
        if (pages.isNotEmpty()) {
            result["STATE_ENGINE"] = pages
        }
        return result
    }

    @Suppress("UNCHECKED_CAST")
    private fun getOrCreateStateMap(viewStates: Map<String, Any>, pageName: String): MutableMap<String, Any> {
        // Returns the page's existing map so that entries from both Bundles of a page collect in
        // one place, or a new empty map that the caller must store.
        val pageMap = viewStates[pageName]
        return if (pageMap is MutableMap<*, *>) {
            pageMap as MutableMap<String, Any>
        } else {
            HashMap()
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun convertToStateBytes(map: Map<String, Any>): ByteArray {
        val byteArrayOutputStream = ByteArrayOutputStream()
        // Writes key/value pairs one after another with no surrounding map header. Closing the
        // packer through use flushes its buffer before toByteArray reads the stream.
        MessagePack.newDefaultPacker(byteArrayOutputStream).use { packer ->
                for (key in map.keys) {
                    val value = map[key]
                    // Only String, Int and Map values are written at this level, and keys with any
                    // other value type are left out.
                    if (value is String) {
                        packer.packString(key)
                        packer.packString(value.toString())
                    } else if (value is Int) {
                        packer.packString(key)
                        // Ints are widened and written as longs, the same as in serializeMap.
                        packer.packLong(value.toLong())
                    } else if (value is Map<*, *>) {
                        packer.packString(key)
                        val bytes = serializeMap(value as Map<String, Any>)
                        // A nested map is packed on its own and embedded as an extension value of
                        // type 66 whose length is the packed size.
                        packer.packExtensionTypeHeader(66.toByte(), bytes.size)
                        packer.writePayload(bytes)
                    }
                }
        }
        return byteArrayOutputStream.toByteArray()
    }

    @Suppress("UNCHECKED_CAST")
    private fun serializeMap(map: Map<String, Any>): ByteArray {
        val byteArrayOutputStream = ByteArrayOutputStream()
        MessagePack.newDefaultPacker(byteArrayOutputStream).use { packer ->
                for (key in map.keys) {
                    val value: Any? = map[key]
                    // keys whose value has an unsupported type are skipped entirely
                    when (value) {
                        is Int -> {
                            packer.packString(key)
                            packer.packLong(value.toLong())
                        }
                        is Long -> {
                            packer.packString(key)
                            packer.packLong(value)
                        }
                        is Float -> {
                            packer.packString(key)
                            // The value is already a Float here, so the conversion changes
                            // nothing, and packFloat writes it in single precision.
                            packer.packFloat(value.toFloat())
                        }
                        is Double -> {
                            packer.packString(key)
                            packer.packDouble(value.toDouble())
                        }
                        is String -> {
                            packer.packString(key)
                            packer.packString(value)
                        }
                        is Boolean -> {
                            packer.packString(key)
                            packer.packBoolean(value)
                        }
                        is Map<*, *> -> {
                            packer.packString(key)
                            val bytes = serializeMap(value as Map<String, Any>)
                            // Nested maps use the same extension type 66 as at the top level, so
                            // every level shares one format.
                            packer.packExtensionTypeHeader(66.toByte(), bytes.size)
                            packer.writePayload(bytes)
                        }
                    }
                }
        }
        return byteArrayOutputStream.toByteArray()
    }

    /**
     * The companion object gives the class the logger used in migrate.
     */
    companion object : KLogging()
}
