/*
 * Checks under Robolectric that a fragment which was replaced and then popped back from the back
 * stack still saves its current state. TextFragment is a minimal BaseFragment whose only state is
 * a text field, which saveState writes to the bundle. The test drives a support FragmentManager
 * through add, replace with back stack, and pop. It then changes the field and saves the instance
 * state by hand.
 */
package com.raltalor.purple.android.commons;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltalor.purple.android.app.ActionBarDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {

    /** A screen whose state is the text it shows. */
    public static class TextFragment extends BaseFragment {
        /**
         * Left mutable so the test can change it after the pop. The saved bundle must carry the
         * value at save time, not the value from when the fragment left the screen.
         */
        String text = "first";

        @Override
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
            // A bare view is enough, because the test only needs the fragment to reach a created
            // view.
            return new View(inflater.getContext());
        }

        @Override
        protected void initialize(final Context context) {
        }

        @Override
        protected void saveState(final Bundle bundle) {
            // This is the one value the assertion reads back, under the key "text".
            bundle.putString("text", text);
        }

        @Override
        protected void onViewDestroyed() {
        }

        @Override
        public ActionBarDelegate.ActionBarConfig getActionBarConfig() {
            return null;
        }
    }

    @Test
    public void stateChangedAfterComingBackFromTheBackStackIsSaved() {
        final FragmentManager fragments = Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager();
        final TextFragment fragment = new TextFragment();
        fragments.beginTransaction().add(android.R.id.content, fragment).commitNow();
        // commit only schedules the replace, so executePendingTransactions must run it before the
        // back stack holds an entry to pop.
        fragments.beginTransaction().replace(android.R.id.content, new TextFragment()).addToBackStack(null).commit();
        fragments.executePendingTransactions();
        // Popping brings the first fragment back in place of the second one.
        fragments.popBackStackImmediate();
        fragment.text = "second";
        final Bundle outState = new Bundle();
        // The assertion expects BaseFragment's onSaveInstanceState to reach saveState with the
        // field's current value.
        fragment.onSaveInstanceState(outState);
        assertEquals("second", outState.getString("text"));
    }
}
