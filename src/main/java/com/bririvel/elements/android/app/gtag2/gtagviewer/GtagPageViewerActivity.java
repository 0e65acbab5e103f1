/*
 * Shows the user's tags as swipeable pages and swaps to an empty-state fragment when there are
 * none. onCreate fills the adapter from the facade's current tag list, then subscribes to put and
 * remove streams. Their handlers update the adapter and the page indicator, and choose whether the
 * pager or the empty container is visible. Both subscriptions share one CompositeSubscription,
 * which onDestroy releases. onCreate also refreshes a stored weekly timestamp in Realm and, on
 * Android 6.0 and later, asks for location and camera permissions.
 */
package com.bririvel.elements.android.app.gtag2.gtagviewer;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.bririvel.elements.android.app.gtag2.GtagApplication;
import com.bririvel.elements.android.app.gtag2.R;
import com.bririvel.elements.android.app.gtag2.bleengine.Gtag;
import com.bririvel.elements.android.app.gtag2.bleengine.GtagApiFacade;
import com.bririvel.elements.android.app.gtag2.realm.GAKeeperCountTime;
import com.bririvel.elements.android.app.gtag2.utils.UIUtils;
import com.bririvel.elements.android.app.gtag2.utils.pagetransformers.PageTransformers;
import com.viewpagerindicator.CirclePageIndicator;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Date;

import rx.subscriptions.CompositeSubscription;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Activity that displays user's GTAGs in ViewPager.
 * If no GTAGs available then {@link EmptyGtagPageFragment} is shown.
 */
public class GtagPageViewerActivity extends AppCompatActivity {
    private final static String TAG = GtagPageViewerActivity.class.getSimpleName();
    /**
     * 7 days × 24 h × 60 min × 60 s × 1000 ms = 604,800,000 ms, which still fits in int arithmetic
     * before it is widened to long.
     */
    private static final long GOOGLE_ANALYTICS_PERIOD = 7 * 24 * 60 * 60 * 1000; //MILLIS

    @BindDimen(R.dimen.gtagPageMarginDip)
    float pageMarginDip;

    @BindView(R.id.view_pager)
    ViewPager viewPager;

    @BindView(R.id.empty_fragment)
    FrameLayout emptyFragmentContainer;

    @BindView(R.id.page_indicator)
    CirclePageIndicator pageIndicator;

    private GtagApiFacade gtagApiFacade;
    private CompositeSubscription compositeSubscription;
    private GtagPageAdapter pageAdapter;

    private static final int REQUEST_CODE_FINE_GPS = 123;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its font handling to views
        // inflated in this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gtagApiFacade = GtagApplication.getGtagApiFacade();
        compositeSubscription = new CompositeSubscription();

        // The layout must be set before binding, because the fields are looked up among the
        // window's views.
        setContentView(R.layout.gtag_view_pager_activity);

        setSupportActionBar(null);

        ButterKnife.bind(this);

        pageAdapter = new GtagPageAdapter(getSupportFragmentManager());
        // Pages are seeded from the facade's tag list at creation; later changes arrive through
        // the listeners set up below.
        pageAdapter.set(gtagApiFacade.getAllGtags());

        viewPager.setAdapter(pageAdapter);

        viewPager.setPageTransformer(false, PageTransformers.none());
        viewPager.setPageMargin(UIUtils.convertDip2Pixels(this, pageMarginDip));
        viewPager.setPageMarginDrawable(R.color.gtagPageMargin);

        // The indicator is attached after the adapter is set, so it follows the pager's pages.
        pageIndicator.setViewPager(viewPager);

        emptyFragmentContainer.setVisibility(View.GONE);

        updatePageIndicatorVisibility();
        initGtagListeners();

        // add empty fragment
        getSupportFragmentManager().beginTransaction().replace(R.id.empty_fragment,
                EmptyGtagPageFragment.newInstance(), EmptyGtagPageFragment.class.getSimpleName()).commit();


        // The empty fragment is added on every creation; whether it shows depends only on its
        // container's visibility, chosen here from the initial page count.
        if (pageAdapter.getCount() == 0) {
            showEmptyFragment();
        } else {
            hideEmptyFragment();
        }

        gaRequest();


        checkPermissions();
    }

    /** check FINE GPS permission */
    private void checkPermissions() {
        // Runtime permissions exist from API 23; on older versions they are granted at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only fine location is checked, but when it is missing, all three permissions are
            // requested together.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION},
                        REQUEST_CODE_FINE_GPS);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Result codes other than this activity's own request are ignored.
        switch (requestCode) {
            case REQUEST_CODE_FINE_GPS: {
                // an empty result means the request was cancelled; fine location is the second
                // permission asked for
                if (grantResults.length < 2 || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                    Log.w(TAG, "Can't obtain ACCESS_FINE_LOCATION permission");
                }
            }
            break;
        }
    }

    private void gaRequest() {
        // The Realm instance opened here is closed at the end of the method.
        Realm realm = Realm.getDefaultInstance();
        RealmResults<GAKeeperCountTime> res = realm.where(GAKeeperCountTime.class).findAll();
        long time;
        SharedPreferences countTimePreferences;

        // With no stored record, the timestamp falls back to a long in private preferences, which
        // is 0 when absent.
        if (res.size() == 0) {
            countTimePreferences = getApplicationContext().getSharedPreferences("ga_keeper_count_time", Context.MODE_PRIVATE);
            time = countTimePreferences.getLong("time", 0);
        } else {
            time = res.get(0).getTime();
        }

        for (Gtag gtag : gtagApiFacade.getAllGtags()) {
            String ver = gtagApiFacade.getFirmwareVersion(gtag);

            boolean isFirmwareFound = GtagApiFacade.contains(GtagApiFacade.gtagFirmware, ver);
        }

        Date date = new Date();
        // A timestamp of 0 counts as never recorded. Example: a time 8 days old gives 691,200,000
        // ms, above the period, so the record is replaced; a time 6 days old is left alone.
        if ((time == 0) || ((date.getTime() - time) > GOOGLE_ANALYTICS_PERIOD)) {
            realm.executeTransaction((realmTransaction) -> {
                // Deleting every record first leaves exactly one, so the next call's res.get(0)
                // reads this new timestamp.
                res.deleteAllFromRealm();
                GAKeeperCountTime gaTime = realmTransaction.createObject(GAKeeperCountTime.class);
                gaTime.setTime(date.getTime());
            });
        }
        realm.close();
    }

    @Override
    protected void onDestroy() {
        // Stops the put and remove handlers before the views they touch are torn down.
        compositeSubscription.unsubscribe();
        super.onDestroy();
    }

    /** hide/show page indicator when there are 2+ pages */
    private void updatePageIndicatorVisibility() {
        // With 0 or 1 page the dots carry no information, so they are removed from the layout; 2
        // or more pages show them.
        if (pageAdapter.getCount() < 2) {
            pageIndicator.setVisibility(View.GONE);
        } else {
            pageIndicator.setVisibility(View.VISIBLE);
        }
        // Makes the indicator redraw for the new page count.
        pageIndicator.notifyDataSetChanged();
    }

    /** listen to gtag changes */
    private void initGtagListeners() {
        // retry resubscribes to a stream after an error, so one failing event does not end updates
        // for the rest of the activity's life.
        compositeSubscription.add(gtagApiFacade.onGtagPut()
                .doOnNext(this::onGtagPut)
                .retry()
                .subscribe());

        compositeSubscription.add(gtagApiFacade.onGtagRemoved()
                .doOnNext(this::onRemovalRequested)
                .retry()
                .subscribe());
    }

    /** place new gtag page into fragment adapter */
    private void onGtagPut(Gtag gtag) {
        // put reports whether the adapter changed; when it returns false, nothing on screen is
        // touched.
        if (pageAdapter.put(gtag)) {
            hideEmptyFragment();
            pageAdapter.notifyDataSetChanged();
            updatePageIndicatorVisibility();
            if (pageAdapter.getCount() > 1) {
                // Jumps to the last page without animation.
                viewPager.setCurrentItem(pageAdapter.getCount()-1, false);
                viewPager.invalidate();
            }
        }
    }

    /** handle gtag page removal and change UI appropriately */
    private void onRemovalRequested(Gtag gtag) {
        // Removal events for tags that have no page are ignored.
        if (!pageAdapter.contains(gtag)) {
            return;
        }

        // Removing the page on screen while others remain moves the pager to a neighbouring page;
        // every other case goes through removePageFor.
        if (isDisplayed(gtag) && (pageAdapter.getCount() > 1)) {
            // another page will be rendered
            int prev = Math.max(viewPager.getCurrentItem()-1, 0);

            // prev was computed from the position before removal: on page 2 of three pages it is
            // 1, and on page 0 it stays 0.
            pageAdapter.remove(gtag);
            pageAdapter.notifyDataSetChanged();

            if (pageAdapter.getCount() == 0) {
                showEmptyFragment();
            }

            updatePageIndicatorVisibility();
            // refresh UI to match our changes
            viewPager.setCurrentItem(prev, true);
        } else {
            removePageFor(gtag);
        }
    }

    /** remove page for removed gtag from adapter */
    private void removePageFor(Gtag gtag) {
        // remove returns false when the tag had no page, and the UI is then left as it is.
        if (pageAdapter.remove(gtag)) {
            pageAdapter.notifyDataSetChanged();
            if (pageAdapter.getCount() == 0) {
                // this was the last GTAG page
                showEmptyFragment();
            }
            updatePageIndicatorVisibility();
        }
    }

    private boolean isDisplayed(Gtag gtag) {
        // True when the tag's adapter position equals the pager's current item.
        return pageAdapter.getGtagPosition(gtag) == viewPager.getCurrentItem();
    }

    private void showEmptyFragment() {
        // The pager and the empty container are always set to opposite states, so only one of them
        // is visible.
        emptyFragmentContainer.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.GONE);
    }

    private void hideEmptyFragment() {
        emptyFragmentContainer.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
    }
}
