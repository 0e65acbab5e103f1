/*
 * Robolectric tests of the tag pager screen, driven through the shared tag facade: tags are put
 * into or removed from the facade, and the test checks which pages, indicator and empty page the
 * activity shows. Each test first swaps RxJava's computation scheduler for a test scheduler that
 * is never advanced, then resets the hooks afterwards. The helper that opens the activity and the
 * one that settles it both drain the host and then advance the main looper by one second, so pager
 * scrolls finish before the next assertion.
 */
package com.bririvel.elements.android.app.gtag2.gtagviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bririvel.elements.android.app.gtag2.AppHost;
import com.bririvel.elements.android.app.gtag2.GtagApplication;
import com.bririvel.elements.android.app.gtag2.R;
import com.bririvel.elements.android.app.gtag2.bleengine.Gtag;
import com.bririvel.elements.android.app.gtag2.bleengine.GtagApiFacade;
import com.bririvel.elements.android.app.gtag2.wizard.ScanningActivity;

import org.junit.Rule;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class GtagPageViewerActivityTest {

    /**
     * The rule supplies idle(), which the helpers below use to drain pending work after each
     * action; the facade field is read from the application once the test instance is built.
     */
    @Rule
    public final AppHost host = new AppHost();
    private final GtagApiFacade facade = GtagApplication.getGtagApiFacade();

    /** Keeps the engine's connection steps (computation timers) from running on into later tests. */
    @Before
    public void holdTimers() {
        // The lambda ignores the scheduler it is given and returns a fresh TestScheduler that no
        // test advances, so any delay or interval on the computation scheduler never fires.
        RxJavaHooks.setOnComputationScheduler(scheduler -> new TestScheduler());
    }

    @After
    public void resetTimers() {
        // Restores RxJava's default hooks so later test classes get the real computation scheduler
        // back.
        RxJavaHooks.reset();
    }

    private GtagPageViewerActivity open() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // settle() runs.
        GtagPageViewerActivity activity = Robolectric.buildActivity(GtagPageViewerActivity.class).setup().get();
        settle();
        return activity;
    }

    /** Lets the pager lay out and finish its page scrolls. */
    private void settle() {
        host.idle();
        // The second idle() runs whatever the tasks due within this one-second step posted in
        // turn, such as work queued at the end of a scroll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        host.idle();
    }

    private static Gtag keeper(String address, String name) {
        return new Gtag.Builder(address, "Bririvel keeper").withName(name).build();
    }

    /**
     * The names on the pages, in page order; null for a page that the pager holds no view for
     * (more than one page away from the shown one).
     */
    private static List<String> pageNames(GtagPageViewerActivity activity) {
        List<String> names = new ArrayList<>();
        // Each page is a fragment from the adapter; its view is null until the pager has created
        // it or after the pager has dropped it.
        GtagPageAdapter adapter = (GtagPageAdapter) activity.viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View page = adapter.getItem(i).getView();
            // For example, with three pages and index 2 shown, page 0 is two pages away, so its
            // entry is null and the list reads [null, "Bag", "Bike"].
            names.add(page == null ? null
                    : ((TextView) page.findViewById(R.id.gtag_keeper_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void withoutTagsShowsTheEmptyPageAndItsAddButton() {
        GtagPageViewerActivity activity = open();

        // With no tags the pager is hidden and only the empty page's text and add button remain on
        // screen.
        assertEquals(View.GONE, activity.viewPager.getVisibility());
        View emptyPage = activity.findViewById(R.id.empty_fragment);
        TextView text = emptyPage.findViewById(R.id.gtag_view_no_gtag_text);
        assertTrue(text.isShown());
        assertEquals(activity.getString(R.string.dashboard_nogtags), text.getText().toString());
        View add = emptyPage.findViewById(R.id.gtag_view_add_button);
        assertTrue(add.isShown());
        assertEquals(View.GONE, emptyPage.findViewById(R.id.gtag_view_circle_contents).getVisibility());

        add.performClick();
        // Runs ButterKnife's re-enabling of clicks, which would else stay off for later tests.
        host.idle();
        // getNextStartedActivity takes the intent the click started off the queue; its class must
        // be the scanning screen.
        assertEquals(ScanningActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showsAPagePerTagAndFollowsTagsPutAndRemoved() {
        Gtag keys = keeper("AA:BB:CC:DD:EE:01", "Keys");
        Gtag bag = keeper("AA:BB:CC:DD:EE:02", "Bag");
        facade.putGtag(keys);
        facade.putGtag(bag);

        GtagPageViewerActivity activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.empty_fragment).getVisibility());
        // Pages follow the order in which the tags were put: "Keys" first, then "Bag".
        assertEquals(Arrays.asList("Keys", "Bag"), pageNames(activity));
        assertEquals(View.VISIBLE, activity.pageIndicator.getVisibility());

        // A tag put while the pages are open gets its page, which is shown.
        facade.putGtag(keeper("AA:BB:CC:DD:EE:03", "Bike"));
        settle();
        // The new page is scrolled to, so index 2 is current and the "Keys" page, two away, has no
        // view.
        assertEquals(Arrays.asList(null, "Bag", "Bike"), pageNames(activity));
        assertEquals(2, activity.viewPager.getCurrentItem());

        // Removing the shown tag moves to the page before it; one page left hides the indicator.
        facade.removeGtag(keeper("AA:BB:CC:DD:EE:03", "Bike"));
        settle();
        assertEquals(Arrays.asList("Keys", "Bag"), pageNames(activity));
        // Index 1 is "Bag", the page just before the removed "Bike"; after the scroll "Keys" is in
        // reach again and has its view.
        assertEquals(1, activity.viewPager.getCurrentItem());
        facade.removeGtag(keys);
        settle();
        assertEquals(Arrays.asList("Bag"), pageNames(activity));
        // With a single page left, the indicator is hidden even though the pager still shows
        // "Bag".
        assertEquals(View.GONE, activity.pageIndicator.getVisibility());

        facade.removeGtag(bag);
        settle();
        // Removing the last tag empties the adapter, and the empty page's text is on screen again.
        assertEquals(0, activity.viewPager.getAdapter().getCount());
        assertTrue(activity.findViewById(R.id.empty_fragment).findViewById(R.id.gtag_view_no_gtag_text).isShown());
    }
}
