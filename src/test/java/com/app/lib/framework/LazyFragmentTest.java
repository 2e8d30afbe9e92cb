/*
 * A single test drives LazyFragment through a minimal subclass. It adds the fragment hidden, flips
 * its user-visible hint, then detaches and reattaches it. Tab counts onLazyLoad calls and records
 * each onVisibleChanged value, so the asserts can check both how often a load happens and which
 * visibility changes are reported.
 */
package com.app.lib.framework;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A pager tab loads once, on its first visible moment, and again after its view is re-created. */
@RunWith(RobolectricTestRunner.class)
public class LazyFragmentTest {

    public static class Tab extends LazyFragment {
        int loads;
        final List<Boolean> changes = new ArrayList<>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // A bare View is enough, since only the lifecycle callbacks are under test.
            return new View(getContext());
        }

        @Override
        protected void onLazyLoad() {
            loads++;
        }

        @Override
        protected void onVisibleChanged(boolean isVisible) {
            changes.add(isVisible);
        }
    }

    @Test
    public void loadsOnFirstVisibleAndReportsVisibilityChanges() {
        FragmentManager fm = Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager();
        Tab tab = new Tab();
        // The hint is set before the add, so the fragment is attached hidden and must not load
        // yet.
        tab.setUserVisibleHint(false);
        fm.beginTransaction().add(android.R.id.content, tab).commitNow();
        assertEquals(0, tab.loads);
        assertFalse(tab.isShowing());

        // The hint goes true, false, false, true. The repeated false gives no second report, so
        // changes holds [true, false, true], and the second true does not load again, so loads
        // stays 1.
        tab.setUserVisibleHint(true);
        tab.setUserVisibleHint(false);
        tab.setUserVisibleHint(false);
        tab.setUserVisibleHint(true);
        assertEquals(1, tab.loads);
        assertEquals(Arrays.asList(true, false, true), tab.changes);
        assertTrue(tab.isShowing());

        // Detaching destroys the fragment's view and attaching creates it again. That counts as a
        // new first visible moment while the hint is still true, so loads reaches 2.
        fm.beginTransaction().detach(tab).commitNow();
        fm.beginTransaction().attach(tab).commitNow();
        assertEquals(2, tab.loads);
        assertTrue(tab.isShowing());
    }
}
