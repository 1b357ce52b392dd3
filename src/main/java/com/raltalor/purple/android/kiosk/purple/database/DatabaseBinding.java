/*
 * Mirrors a Catalog into the kiosk tables and back. saveKiosk clears all six tables in one
 * transaction, then rewrites the publications, their issues with content bundles, assets and
 * preview issue, and their subscriptions. getKiosk rebuilds the same tree by querying each level
 * through KioskDao, turning rows into ContentValues and then into entities. load and
 * getSubscriptions derive from getKiosk, so each subscription to them reads the whole catalogue
 * again. Nothing runs until the returned Rx type is subscribed.
 */
package com.raltalor.purple.android.kiosk.purple.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.raltalor.purple.android.kiosk.categoryRepo.CacheSource;
import com.raltalor.purple.android.kiosk.purple.model.entities.Asset;
import com.raltalor.purple.android.kiosk.purple.model.entities.Catalog;
import com.raltalor.purple.android.kiosk.purple.model.entities.ContentBundle;
import com.raltalor.purple.android.kiosk.purple.model.entities.Issue;
import com.raltalor.purple.android.kiosk.purple.model.entities.KioskCategory;
import com.raltalor.purple.android.kiosk.purple.model.entities.KioskIssueGroup;
import com.raltalor.purple.android.kiosk.purple.model.entities.KioskSettings;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the catalogue in the kiosk database. Publications, issues with their preview issue,
 * content bundles and assets, and subscriptions are stored; thumbnails, properties and the promo
 * content are not. Reads and writes must run off the main thread.
 */
public class DatabaseBinding implements CacheSource {

    private final KioskDatabase database;

    public DatabaseBinding(final KioskDatabase database) {
        this.database = database;
    }

    @Override
    public Single<Catalog> getKiosk() {
        return Single.fromCallable(this::readCatalog);
    }

    @Override
    public Observable<KioskSettings> getSubscriptions() {
        return load().flatMapIterable(KioskCategory::getSubscriptions);
    }

    @Override
    public Observable<KioskCategory> load() {
        // Emits each category of the catalogue read by getKiosk; an empty list completes without
        // items.
        return getKiosk().flattenAsObservable(Catalog::getCategories);
    }

    @Override
    public Completable saveKiosk(final Catalog catalog) {
        // runInTransaction makes the delete-and-insert atomic: if any insert throws, the old
        // catalogue stays and the Completable errors, instead of the tables being left emptied or
        // half written.
        return Completable.fromAction(() -> database.runInTransaction(() -> writeCatalog(catalog)));
    }

    private Catalog readCatalog() {
        final KioskDao dao = database.kioskDao();
        final Catalog catalog = new Catalog();
        final List<KioskCategory> publications = new ArrayList<>();
        for (ContentValues row : rows(dao.getPublications())) {
            // The id read from this row keys the issue and subscription queries below through
            // their publication_id column.
            final KioskCategory publication = new KioskCategory(row);
            final List<Issue> issues = new ArrayList<>();
            for (ContentValues issueRow : rows(dao.getIssues(publication.getId()))) {
                issues.add(readIssue(dao, new Issue(issueRow)));
            }
            publication.setIssues(issues);
            final List<KioskSettings> subscriptions = new ArrayList<>();
            for (ContentValues subscriptionRow : rows(dao.getSubscriptions(publication.getId()))) {
                subscriptions.add(new KioskSettings(subscriptionRow));
            }
            publication.setSubscriptions(subscriptions);
            publications.add(publication);
        }
        catalog.setPublications(publications);
        return catalog;
    }

    private Issue readIssue(final KioskDao dao, final Issue issue) {
        final List<ContentBundle> bundles = new ArrayList<>();
        for (ContentValues row : rows(dao.getContentBundles(issue.getId()))) {
            bundles.add(new ContentBundle(row));
        }
        issue.setContentBundles(bundles);
        final List<Asset> assets = new ArrayList<>();
        for (ContentValues row : rows(dao.getAssets(issue.getId()))) {
            assets.add(new Asset(row));
        }
        issue.setAssets(assets);
        // If several rows came back, the last one would win; with none, setPreviewIssue is not
        // called.
        for (ContentValues row : rows(dao.getPreviewIssue(issue.getId()))) {
            issue.setPreviewIssue(new KioskIssueGroup(row));
        }
        return issue;
    }

    /**
     * Reads and closes the cursor. Values come back as strings, which the entities' readers parse.
     */
    private static List<ContentValues> rows(final Cursor cursor) {
        final List<ContentValues> rows = new ArrayList<>();
        // The finally closes the cursor even when reading a row throws, so every cursor passed in
        // is owned and closed here.
        try {
            while (cursor.moveToNext()) {
                final ContentValues row = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, row);
                rows.add(row);
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    private void writeCatalog(final Catalog catalog) {
        final KioskDao dao = database.kioskDao();
        // Clearing first removes any publication, issue or subscription that is absent from the
        // new catalogue, rather than keeping it from the previous save.
        dao.deletePublications();
        dao.deleteIssues();
        dao.deletePreviewIssues();
        dao.deleteContentBundles();
        dao.deleteAssets();
        dao.deleteSubscriptions();
        // KioskDao only reads and deletes, so rows are inserted through the open helper's writable
        // database, inside the transaction begun in saveKiosk.
        final SupportSQLiteDatabase db = database.getOpenHelper().getWritableDatabase();
        for (KioskCategory publication : catalog.getCategories()) {
            final ContentValues row = new ContentValues();
            publication.fillContentValues(row);
            // CONFLICT_REPLACE lets a duplicate key in the catalogue overwrite the earlier row
            // instead of failing the whole save.
            db.insert("publications", SQLiteDatabase.CONFLICT_REPLACE, row);
            for (Issue issue : publication.getIssues()) {
                writeIssue(db, issue);
            }
            for (KioskSettings subscription : publication.getSubscriptions()) {
                final ContentValues subscriptionRow = new ContentValues();
                subscription.fillContentValues(subscriptionRow);
                // Put after fillContentValues, so this link overrides any publication_id the
                // subscription wrote; getSubscriptions matches on it.
                subscriptionRow.put("publication_id", publication.getId());
                db.insert("subscriptions", SQLiteDatabase.CONFLICT_REPLACE, subscriptionRow);
            }
        }
    }

    private void writeIssue(final SupportSQLiteDatabase db, final Issue issue) {
        final ContentValues row = new ContentValues();
        issue.fillContentValues(row);
        db.insert("issues", SQLiteDatabase.CONFLICT_REPLACE, row);
        for (ContentBundle bundle : issue.getContentBundles()) {
            db.insert("content_bundles", SQLiteDatabase.CONFLICT_REPLACE, contentRow(bundle, issue));
        }
        for (Asset asset : issue.getAssets()) {
            db.insert("assets", SQLiteDatabase.CONFLICT_REPLACE, contentRow(asset, issue));
        }
        // Only a non-null preview is stored; readIssue restores it by issue_id.
        final KioskIssueGroup preview = issue.getIssueGroup();
        if (preview != null) {
            final ContentValues previewRow = new ContentValues();
            preview.fillContentValues(previewRow);
            previewRow.put("issue_id", issue.getId());
            db.insert("preview_issues", SQLiteDatabase.CONFLICT_REPLACE, previewRow);
        }
    }

    /**
     * Serves both bundles and assets; the issue_id is put after the content's own values, so it
     * wins over any value they wrote.
     */
    private static ContentValues contentRow(final com.raltalor.purple.android.kiosk.purple.model.entities.IssueContent content,
                                            final Issue issue) {
        final ContentValues row = new ContentValues();
        content.fillContentValues(row);
        row.put("issue_id", issue.getId());
        return row;
    }
}
