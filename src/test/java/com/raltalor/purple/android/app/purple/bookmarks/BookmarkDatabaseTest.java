/*
 * Builds a version-20 bookmarks database by hand and opens it through
 * AppModule.provideBookmarkDatabase, which must bring it to version 23. The hand-built database
 * has a bookmarks table and a states table whose values are Base64 text of marshalled Parcel
 * bundles. The bookmark row is expected to keep its columns and gain a state blob that merges its
 * old state rows, and the old tables are expected to be gone. serialize produces the old encoding;
 * unpack reads the new blob as MessagePack pairs, recursing into nested maps.
 */
package com.raltalor.purple.android.app.purple.bookmarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.arch.persistence.db.SupportSQLiteDatabase;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Base64;

import com.raltalor.purple.android.app.purple.AppModule;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.msgpack.core.MessagePack;
import org.msgpack.core.MessageUnpacker;
import org.msgpack.value.ValueType;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The bookmark database as the app opens it (AppModule's migrations).
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarkDatabaseTest {

    @Test
    public void databaseOfVersion20IsMigratedWithTheReadersStateInTheBookmark() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // The test relies on this being the file the app's database opens, so the migration runs
        // on it.
        try (SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("bookmarks.db"), null)) {
            old.execSQL("CREATE TABLE bookmarks (id INTEGER PRIMARY KEY, content_id VARCHAR, content_name VARCHAR, section VARCHAR, title VARCHAR,"
                    + " page INTEGER, page_label VARCHAR, note VARCHAR, thumbnail_path VARCHAR)");
            old.execSQL("CREATE TABLE states (bookmark_id INTEGER, state_name VARCHAR, state_value VARCHAR)");
            // Bookmark 7 on page 3. Every other column stays null.
            old.execSQL("INSERT INTO bookmarks (id, content_id, title, page) VALUES (?, ?, ?, ?)", new Object[]{7, "issue-1", "Cover", 3});
            final Bundle magazine = new Bundle();
            // currentPage 3 becomes STATE_CURRENT_PAGE 3. The other key, holding 9, is absent from
            // the expected map, so it must not be carried over.
            magazine.putInt("pkState:Magazine:currentPage", 3);
            magazine.putInt("pkState:Magazine:other", 9);
            final Bundle stage = new Bundle();
            stage.putInt("stState:StageView:currentScene", 2);
            final Bundle zoomer = new Bundle();
            zoomer.putFloat("stState:Zoomer:customScale", 1.5f);
            // The rows page3 and page3_zoomer both end up under STATE_ENGINE.page3, with each key
            // cut after its last colon. For example, stState:StageView:currentScene becomes
            // currentScene with value 2, and stState:Zoomer:customScale becomes customScale with
            // value 1.5.
            old.execSQL("INSERT INTO states VALUES (7, 'pkState:Magazine', ?), (7, 'page3', ?), (7, 'page3_zoomer', ?)",
                    new Object[]{serialize(magazine), serialize(stage), serialize(zoomer)});
            // Opening a database at version 20 is what makes the app run its migrations up to 23.
            old.setVersion(20);
        }

        final SupportSQLiteDatabase db = AppModule.provideBookmarkDatabase(app).getOpenHelper().getWritableDatabase();
        assertEquals(23, db.getVersion());
        try (Cursor bookmark = db.query("SELECT content_id, title, page, state FROM bookmarks WHERE id = ?", new Object[]{7})) {
            assertTrue(bookmark.moveToNext());
            assertEquals("issue-1", bookmark.getString(0));
            assertEquals(3, bookmark.getInt(2));
            final Map<String, Object> page = new HashMap<>();
            // Integers compare as Long and the scale as Float, because that is how unpack decodes
            // them.
            page.put("currentScene", 2L);
            page.put("customScale", 1.5f);
            final Map<String, Object> engine = new HashMap<>();
            engine.put("page3", page);
            final Map<String, Object> state = new HashMap<>();
            state.put("STATE_CURRENT_PAGE", 3L);
            state.put("STATE_ENGINE", engine);
            assertEquals(state, unpack(bookmark.getBlob(3)));
        }
        // Neither bookmarks_old2 nor states may remain.
        try (Cursor tables = db.query("SELECT name FROM sqlite_master WHERE name IN (?, ?)", new Object[]{"bookmarks_old2", "states"})) {
            assertFalse("the old tables are dropped", tables.moveToNext());
        }
    }

    private static String serialize(final Bundle bundle) {
        final Parcel parcel = Parcel.obtain();
        parcel.writeBundle(bundle);
        // Base64.DEFAULT wraps lines, so the stored text has line breaks, as the old column held.
        final String serialized = Base64.encodeToString(parcel.marshall(), Base64.DEFAULT);
        // Recycled only after marshall has copied the bytes out.
        parcel.recycle();
        return serialized;
    }

    /** The migration's state blob: key/value pairs without a header, a nested map as extension 66. */
    private static Map<String, Object> unpack(final byte[] bytes) throws Exception {
        final Map<String, Object> map = new HashMap<>();
        try (MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(bytes)) {
            // With no map header there is no count, so pairs are read until the input runs out.
            while (unpacker.hasNext()) {
                final String key = unpacker.unpackString();
                final ValueType type = unpacker.getNextFormat().getValueType();
                if (type == ValueType.EXTENSION) {
                    final org.msgpack.core.ExtensionTypeHeader header = unpacker.unpackExtensionTypeHeader();
                    assertEquals(66, header.getType());
                    // The extension payload has the same pair layout, so it is decoded by calling
                    // unpack on it.
                    map.put(key, unpack(unpacker.readPayload(header.getLength())));
                } else {
                    // A float is narrowed back so that it equals the expected 1.5f. Any other
                    // value is read as a long, so a string value would throw.
                    map.put(key, type == ValueType.FLOAT ? (Object) (float) unpacker.unpackDouble() : unpacker.unpackLong());
                }
            }
        }
        return map;
    }
}
