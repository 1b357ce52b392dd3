/*
 * Supplies BookmarkDatabase by handing the Application from its provider to
 * AppModule.provideBookmarkDatabase; nothing is cached here, so each get() calls the module again.
 */
package com.raltalor.purple.android.app.purple;

import android.app.Application;

import com.raltalor.purple.android.app.purple.bookmarks.BookmarkDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BookmarkDatabaseFactory implements Factory<BookmarkDatabase> {
  private final Provider<Application> applicationProvider;

  public BookmarkDatabaseFactory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public BookmarkDatabase get() {
    // A null result from the module throws NullPointerException with this message rather than
    // reaching the caller.
    return Preconditions.checkNotNull(
        AppModule.provideBookmarkDatabase(applicationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static BookmarkDatabaseFactory create(Provider<Application> applicationProvider) {
    return new BookmarkDatabaseFactory(applicationProvider);
  }
}
