/*
 * Robolectric tests of the base screens. A recording activity checks that setup calls its four
 * hooks in a fixed order and that the loading dialog can be shown, closed and shown again as the
 * same dialog. A counting fragment checks that freshData runs once for the fragment's first view
 * and not again after a detach and re-attach.
 */
package com.dalteza.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BaseScreensTest {

    /**
     * Appends each template hook as it is called, so the first test can check the whole call order
     * with one string comparison.
     */
    public static class StepsActivity extends BaseActivity {
        final List<String> steps = new ArrayList<String>();

        /**
         * Installs a plain FrameLayout as content so the activity has a view hierarchy, and
         * android.R.id.content can host the fragment in the second test.
         */
        protected void setContentview() {
            steps.add("setContentview");
            setContentView(new FrameLayout(this));
        }

        protected void initializeViews() {
            steps.add("initializeViews");
        }

        protected void initializeData() {
            steps.add("initializeData");
        }

        protected void initializeonclick() {
            steps.add("initializeonclick");
        }

        public void onClick(View v) {
        }
    }

    public static class CountingFragment extends BaseFragment {
        /**
         * Counts freshData calls. The second test expects 1 after the first attach and still 1
         * after a detach and re-attach.
         */
        int freshed;

        protected View creatFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(getActivity());
        }

        protected void freshData() {
            freshed++;
        }

        public void onClick(View v) {
        }
    }

    @Test
    public void activitySetsUpInOrderAndReusesOneLoadingDialog() {
        StepsActivity activity = Robolectric.buildActivity(StepsActivity.class).setup().get();
        // The string is List.toString of the recorded steps, so any reordering, missing hook or
        // repeated hook fails this check.
        assertEquals("[setContentview, initializeViews, initializeData, initializeonclick]", activity.steps.toString());

        activity.showLoadingDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        activity.closeLoadingDialog();
        assertFalse(dialog.isShowing());
        // A second close on a dialog that is already hidden is expected to pass without an
        // exception.
        activity.closeLoadingDialog();
        activity.showLoadingDialog("提交中...");
        // The latest dialog is the same instance as before, even with a message passed, so the
        // message form is expected to reuse the first dialog rather than build a new one.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void fragmentFreshesDataOnceAfterItsViewExists() {
        StepsActivity activity = Robolectric.buildActivity(StepsActivity.class).setup().get();
        CountingFragment fragment = new CountingFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // Runs the commit at once instead of on a later main-loop pass, so the count can be read
        // on the next line.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertEquals(1, fragment.freshed);
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        // Re-attaching makes the fragment build its view again. The unchanged count of 1 shows
        // that freshData follows only the first view.
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertEquals(1, fragment.freshed);
    }
}
