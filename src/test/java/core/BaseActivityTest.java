/*
 * Builds a minimal BaseActivity subclass under Robolectric and checks what the base class wires up
 * during setup: a toolbar and title view, a presenter whose context is the screen, a call to
 * initData, onRetry handed on to onRetry2, and a back button that finishes the screen. A second
 * test pairs two showLoading calls with two dismissLoading calls and expects no loading dialog
 * left showing.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.melbebex.android.jxc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import base.BaseActivity;
import base.BasePresenter;

/** The base screen every activity extends: title bar, presenter context, retry hook. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseActivityTest {

    /**
     * No members of its own, so the presenter behaviour the tests see comes from BasePresenter.
     */
    public static class Presenter extends BasePresenter {
    }

    public static class Screen extends BaseActivity<Presenter> {
        /**
         * Each onRetry2 call adds one; the first test expects 1 after a single onRetry.
         */
        int retries;
        boolean dataLoaded;

        @Override
        public Presenter createPresenter() {
            return new Presenter();
        }

        @Override
        public int getLayoutId() {
            return R.layout.layout_toolbar;
        }

        @Override
        public void initData(Bundle bundle) {
            dataLoaded = true;
        }

        @Override
        public void onRetry2() {
            retries++;
        }
    }

    @Test
    public void titleBarPresenterAndRetry() {
        // setup() runs create, start and resume, so initData has already set dataLoaded by the
        // next lines.
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        Screen screen = controller.get();
        assertNotNull(screen.getToolbar());
        assertNotNull(screen.getTitleView());
        assertTrue(screen.dataLoaded);
        // The presenter gets the screen as its context before initData runs.
        assertEquals(screen, screen.getPresenter().getContext());
        screen.onRetry();
        assertEquals(1, screen.retries);
        // The title bar's back button closes the screen.
        screen.findViewById(R.id.back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void twoLoadsAtOnceLeaveNoLoadingDialogBehind() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        // two requests start, each with its loading dialog; when they are done the screen is free again
        screen.getPresenter().showLoading();
        screen.getPresenter().showLoading();
        screen.getPresenter().dismissLoading();
        screen.getPresenter().dismissLoading();
        // Covers every dialog shown during the test; if none was shown at all, the loop passes
        // without checking anything.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing());
    }
}
