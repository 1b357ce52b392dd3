/*
 * Builds BookmarkRepository through AppModule.provideBookmarkRepository from three provided
 * inputs: the Application, a BookmarkDatabase and a TrackingManager. The factory keeps only the
 * providers, so every get() resolves them and calls the module anew. Whether instances are shared
 * depends on how those providers are scoped, not on this class.
 */
package com.raltalor.purple.android.app.purple;

import android.app.Application;

import com.raltalor.purple.android.app.purple.bookmarks.BookmarkDatabase;
import com.raltalor.purple.android.app.purple.bookmarks.BookmarkRepository;
import com.raltalor.purple.android.app.tracking.TrackingManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BookmarkManagerFactory implements Factory<BookmarkRepository> {
  private final Provider<Application> applicationProvider;
  private final Provider<BookmarkDatabase> bookmarkDatabaseProvider;
  private final Provider<TrackingManager> trackingProvider;

  public BookmarkManagerFactory(
      Provider<Application> applicationProvider,
      Provider<BookmarkDatabase> bookmarkDatabaseProvider,
      Provider<TrackingManager> trackingProvider) {
    this.applicationProvider = applicationProvider;
    this.bookmarkDatabaseProvider = bookmarkDatabaseProvider;
    this.trackingProvider = trackingProvider;
  }

  @Override
  public BookmarkRepository get() {
    // The providers are resolved left to right, application first, before the module runs. A null
    // repository fails here with NullPointerException.
    return Preconditions.checkNotNull(
        AppModule.provideBookmarkRepository(
            applicationProvider.get(),
            bookmarkDatabaseProvider.get(),
            trackingProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static BookmarkManagerFactory create(
      Provider<Application> applicationProvider,
      Provider<BookmarkDatabase> bookmarkDatabaseProvider,
      Provider<TrackingManager> trackingProvider) {
    // Arguments keep the constructor's order. Swapping two would not compile, because each
    // provider has a different type argument.
    return new BookmarkManagerFactory(
        applicationProvider, bookmarkDatabaseProvider, trackingProvider);
  }
}
