/*
 * Declares the Room queries the binding uses: cursor reads per table, filtered by the parent id,
 * and one unfiltered delete per table. The caller must close each cursor returned. ORDER BY rowid
 * follows insertion order in a freshly cleared table, which keeps the catalogue's list order
 * across a save and reload; a row replaced on a key conflict gets a new rowid and moves to the
 * end.
 */
package com.raltalor.purple.android.kiosk.purple.database;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Query;
import android.database.Cursor;

import com.raltalor.purple.android.kiosk.purple.model.database.Publication;

import java.util.List;

/**
 * Reads and clears the kiosk tables. Rows come back as cursors in the order they were written;
 * the entities read them through their ContentValues constructors.
 */
@Dao
public interface KioskDao {

    @Query("SELECT * FROM publications ORDER BY rowid")
    Cursor getPublications();

    /**
     * Same rows as getPublications, but mapped by Room to Publication entities instead of a
     * cursor.
     */
    @Query("SELECT * FROM publications ORDER BY rowid")
    List<Publication> publications();

    @Query("SELECT * FROM issues WHERE publication_id = :publicationId ORDER BY rowid")
    Cursor getIssues(String publicationId);

    @Query("SELECT * FROM preview_issues WHERE issue_id = :issueId")
    Cursor getPreviewIssue(String issueId);

    @Query("SELECT * FROM content_bundles WHERE issue_id = :issueId ORDER BY rowid")
    Cursor getContentBundles(String issueId);

    @Query("SELECT * FROM assets WHERE issue_id = :issueId ORDER BY rowid")
    Cursor getAssets(String issueId);

    @Query("SELECT * FROM subscriptions WHERE publication_id = :publicationId ORDER BY rowid")
    Cursor getSubscriptions(String publicationId);

    @Query("DELETE FROM publications")
    void deletePublications();

    @Query("DELETE FROM issues")
    void deleteIssues();

    @Query("DELETE FROM preview_issues")
    void deletePreviewIssues();

    @Query("DELETE FROM content_bundles")
    void deleteContentBundles();

    @Query("DELETE FROM assets")
    void deleteAssets();

    @Query("DELETE FROM subscriptions")
    void deleteSubscriptions();
}
