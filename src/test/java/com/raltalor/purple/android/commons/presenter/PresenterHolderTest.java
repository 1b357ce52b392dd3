/*
 * Tests how PresenterHolder keeps a presenter alive across screen re-creation. It parks the
 * presenter in a PresenterRegistry under an id kept in the saved Bundle. Each holder is inited
 * with a registry, an optional saved bundle and a factory. It then attaches and detaches a view,
 * saves state and finally releases into the registry. Whether release destroys the presenter
 * depends on whether state was saved. When the registry no longer has the id, a new presenter is
 * built and restored from the saved state.
 */
package com.raltalor.purple.android.commons.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PresenterHolderTest {

    /** A registry as a screen keeps it: presenters by id, handed on across re-creation. */
    static class Registry implements PresenterRegistry {
        /**
         * Keyed by the id that nextId handed out. A released presenter may be stored back as null.
         */
        final Map<Long, Presenter> presenters = new HashMap<>();
        long next;

        @Override
        @SuppressWarnings("unchecked")
        public <T extends Presenter> T getPresenter(final long id) {
            return (T) presenters.get(id);
        }

        @Override
        public void putPresenter(final long id, final Presenter presenter) {
            presenters.put(id, presenter);
        }

        @Override
        public long nextId() {
            // Post-increment, so ids run 0, 1, 2 … within one registry.
            return next++;
        }
    }

    /**
     * Records which lifecycle callbacks ran, so the tests can assert on them.
     */
    static class CountingPresenter extends BasePresenter<String> {
        boolean destroyed;
        boolean restored;
        /**
         * Null when restoreState ran without saved state.
         */
        PresenterState restoredState;

        @Override
        public void restoreState(final PresenterState state) {
            restored = true;
            restoredState = state;
        }

        @Override
        public void onDestroy() {
            destroyed = true;
        }
    }

    @Test
    public void presenterIsKeptAcrossRecreation() {
        Registry registry = new Registry();
        PresenterHolder<String, CountingPresenter> first = new PresenterHolder<>();
        // With no saved bundle the factory creates a new presenter.
        first.init(registry, null, CountingPresenter::new);
        first.attachView("view-1");
        CountingPresenter presenter = first.getPresenter();
        assertEquals("view-1", presenter.getView());

        // the screen is re-created: its state is saved, the view detached and the holder released
        Bundle saved = new Bundle();
        // Saving before release marks the presenter as needed again. So the release at 288 leaves
        // it in the registry instead of destroying it.
        first.saveState(saved);
        first.detachView();
        first.release(registry);
        // After release the presenter is neither destroyed nor holding a view.
        assertTrue(!presenter.destroyed && !presenter.hasView());

        PresenterHolder<String, CountingPresenter> second = new PresenterHolder<>();
        // The saved bundle carries the id, so the registry gives back the same presenter instead
        // of the factory making one.
        second.init(registry, saved, CountingPresenter::new);
        second.attachView("view-2");
        assertSame(presenter, second.getPresenter());
        assertEquals("view-2", presenter.getView());
    }

    @Test
    public void releasedWithoutSavedStateThePresenterIsDestroyed() {
        Registry registry = new Registry();
        PresenterHolder<String, CountingPresenter> holder = new PresenterHolder<>();
        holder.init(registry, null, CountingPresenter::new);
        // resume after saveState means the screen carried on, so the saved state no longer counts.
        // Release then destroys the presenter.
        holder.saveState(new Bundle());
        holder.resume();
        holder.release(registry);
        assertTrue(holder.getPresenter().destroyed);
        // The destroyed presenter's registry slot is overwritten with null.
        assertTrue(registry.presenters.containsValue(null));
    }

    @Test
    public void aLostRegistryCreatesANewPresenterFromTheSavedState() {
        Registry registry = new Registry();
        PresenterHolder<String, CountingPresenter> first = new PresenterHolder<>();
        first.init(registry, null, CountingPresenter::new);
        Bundle saved = new Bundle();
        first.saveState(saved);

        // the process died: a new registry holds nothing
        PresenterHolder<String, CountingPresenter> second = new PresenterHolder<>();
        // The new registry has no entry for the saved id, so the factory builds a new presenter
        // and restoreState gets the state from the bundle.
        second.init(new Registry(), saved, CountingPresenter::new);
        assertNotSame(first.getPresenter(), second.getPresenter());
        assertNotNull(second.getPresenter().restoredState);

        PresenterHolder<String, CountingPresenter> fresh = new PresenterHolder<>();
        fresh.init(new Registry(), null, CountingPresenter::new);
        // restoreState is called even without saved state, then with null.
        assertTrue(fresh.getPresenter().restored);
        assertNull(fresh.getPresenter().restoredState);
    }
}
