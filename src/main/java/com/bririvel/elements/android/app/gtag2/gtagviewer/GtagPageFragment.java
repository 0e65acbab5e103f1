/*
 * Shows the page for one tag: whether it is in range, a radar mode that sounds the tag's alarm and
 * tracks its distance, an offer to update its firmware, and a static map with the tag's last known
 * location and address. The lifecycle drives it. onCreate takes the tag from the arguments,
 * onCreateView and onViewCreated bind the views and attach a child map fragment, onStart lays out
 * the page for the current range and reads the stored location, and onResume refreshes the tag and
 * starts the Rx subscriptions, which onPause and onStop cancel again. Each range event switches
 * between a basic circle view and a map view, and going out of range forces range-status mode. The
 * methods share the mode field, the last known location, the firmware and production-date strings,
 * and the Subscription fields.
 */
package com.bririvel.elements.android.app.gtag2.gtagviewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindDrawable;
import butterknife.BindInt;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bririvel.elements.android.app.gtag2.GtagApplication;
import com.bririvel.elements.android.app.gtag2.R;
import com.bririvel.elements.android.app.gtag2.bleengine.Gtag;
import com.bririvel.elements.android.app.gtag2.bleengine.GtagApiFacade;
import com.bririvel.elements.android.app.gtag2.firmwareupdate.FirmwareFile;
import com.bririvel.elements.android.app.gtag2.gtagengine.GtagDistance;
import com.bririvel.elements.android.app.gtag2.gtagviewer.presenters.GetAddressByLocationTask;
import com.bririvel.elements.android.app.gtag2.gtagviewer.presenters.LastKnownLocationView;
import com.bririvel.elements.android.app.gtag2.realm.StoredGtag;
import com.bririvel.elements.android.app.gtag2.settings.SettingsActivity;
import com.bririvel.elements.android.app.gtag2.utils.Delayer;
import com.bririvel.elements.android.app.gtag2.utils.IOUtils;
import com.bririvel.elements.android.app.gtag2.utils.StatusUtils;
import com.bririvel.elements.android.app.gtag2.wizard.ScanningActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;

import rx.Subscription;
import rx.functions.Actions;
import rx.subjects.BehaviorSubject;
import rx.subscriptions.Subscriptions;

/**
 * Page showing a single GTAG with its range status, radar and last known location.
 */
public class GtagPageFragment extends Fragment implements GtagPageToolbar.GtagToolbarCallbacks
        ,LastKnownLocationView {

    private static final String TAG = GtagPageFragment.class.getSimpleName();
    /**
     * Key under which newInstance stores the parcelable tag and onCreate reads it back.
     */
    private static final String ARG_GTAG = "GTAG";

    /**
     * Asset read in onStart. Its text becomes appFirmwareVersion, the firmware version bundled
     * with the app, which updateFirmwareUpdateButton compares with the version the tag reports.
     */
    private static final String FIRMWARE_VERSION_FILE_NAME = "suota/firmware_version.txt";
    /**
     * Request code that onActivityResult checks to recognise the result of the firmware update
     * activity.
     */
    private static final int FIRMWARE_UPDATE_REQUEST = 0;

    @BindView(R.id.gtag_view_find_button) ImageButton findGtagButton;
    @BindView(R.id.gtag_keeper_name) TextView titleTextView;
    @BindView(R.id.gtag_view_update_firmware) TextView updateButton;
    @BindView(R.id.gtag_view_toolbar) GtagPageToolbar toolbar;
    @BindView(R.id.gtag_view_circle_measure_map) MeasureCircleView distanceCircleView;
    @BindView(R.id.settings_picture_background) ImageView backgroundImage;
    @BindView(R.id.gtag_view_circle_picture) CircleImageView gtagPicture;
    @BindView(R.id.gtag_view_circle_contents) RelativeLayout circleContents;
    @BindView(R.id.circle_overlay) RelativeLayout circleOverlayView;
    @BindView(R.id.gtag_view_location_inform) LinearLayout informLayout;
    @BindView(R.id.gtag_view_location_address) TextView locationAddress;
    @BindView(R.id.toolbar_settings_image_view_badger) ImageView badger;

    @BindDrawable(R.drawable.and_keeper_tag_find_start) Drawable drawableFindStart;
    @BindDrawable(R.drawable.and_keeper_find_stop) Drawable drawableFindStop;


    /**
     * Alpha values passed to setImageAlpha on the find button, one for the disabled state and one
     * for the enabled state.
     */
    @BindInt(R.integer.findButtonDisabledStateOpacity) int findButtonDisabledStateOpacity;
    @BindInt(R.integer.findButtonEnabledStateOpacity) int findButtonEnabledStateOpacity;

    private Unbinder viewUnbinder;
    private String appFirmwareVersion;
    private String keeperFirmwareVersion;
    private String appProductionDate;
    private String keeperProductionDate;
    private Gtag gtag;
    /**
     * Each Subscription field starts as Subscriptions.empty(), so any stop method can call
     * unsubscribe before the matching start method has run, without a null check.
     */
    private Subscription startAlarmSubscription = Subscriptions.empty();
    private GtagApiFacade apiFacade;
    /**
     * The page starts in RANGE_STATUS. Because switchMode returns early when asked for the current
     * mode, the call to switchMode(Mode.RANGE_STATUS) in onStart changes nothing on a fresh page.
     */
    private Mode gtagMode = Mode.RANGE_STATUS;
    private GtagCircleWrapper gtagCircle;
    private Subscription trackRangeSubscription = Subscriptions.empty();
    private Subscription trackDistanceSubscription = Subscriptions.empty();
    private Subscription trackFirmwareVersionSubscription = Subscriptions.empty();
    private Subscription trackProductionDateSubscription = Subscriptions.empty();
    private Subscription trackLocationSubscription = Subscriptions.empty();
    private Subscription trackWriteCharacteristicFailureSubscription = Subscriptions.empty();

    private PowerManager.WakeLock wakeLock;
    /**
     * A new subject is created on every in-range event and handed to Delayer with the argument 3.
     * startAlarm waits for this subject to complete before raising the alarm, and raises it at
     * once while the field is still null.
     */
    private BehaviorSubject<Void> delayedFindKeeperSubject;
    /**
     * Null until a location is read from Realm or arrives from trackLastKnownLocation. Coordinates
     * of (0,0) are treated as no location, both when reading and in checkShowMapPossibility.
     */
    private LatLng lastKnownLocation;

    private SupportMapFragment mapFragment;

    static GtagPageFragment newInstance(Gtag gtag) {
        GtagPageFragment fragment = new GtagPageFragment();

        Bundle args = new Bundle(1);
        args.putParcelable(ARG_GTAG, gtag);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Assigned before super.onCreate. getArguments only holds the tag when the fragment was
        // built through newInstance.
        gtag = getArguments().getParcelable(ARG_GTAG);
        apiFacade = GtagApplication.getGtagApiFacade();
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gtag_page_fragment, null);

        // Binds the @BindView, @BindDrawable and @BindInt fields and the @OnClick methods to this
        // view. onDestroyView releases them through viewUnbinder, so those fields must not be used
        // after the view is destroyed.
        viewUnbinder = ButterKnife.bind(this, view);
        toolbar.setGtagToolbarCallbacks(this);

        // A new wrapper is created for each view, because onDestroyView unbinds the previous one.
        gtagCircle = new GtagCircleWrapper();
        gtagCircle.bind(inflater.getContext(), view);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        FragmentManager fragMgr = getChildFragmentManager();
        // Looks up the child fragment by the tag "map", so a map fragment the child manager
        // already holds after recreation is reused instead of a second one being added.
        mapFragment = (SupportMapFragment) fragMgr.findFragmentByTag("map");

        // no existing map Fragment..
        if (mapFragment == null)
        {
            // create MapFragment
            mapFragment = new SupportMapFragment();
            // add the fragment to the map container
            // with a tag (can be used to retrieve the fragment from findFragmentByTag)
            FragmentTransaction fragTransaction = fragMgr.beginTransaction();
            fragTransaction.add(R.id.map_container, mapFragment, "map");
            fragTransaction.commit();
            // run the transaction immediately
            fragMgr.executePendingTransactions();
        }

        // initMap needs mapFragment to be non-null, which the block above guarantees.
        initMap();
    }

    @Override
    public void onStart() {
        // Called without animation. It takes effect only if the page was left in radar mode.
        switchMode(Mode.RANGE_STATUS);
        toolbar.hideTitle(false);
        // A snapshot of the range, used only for the initial layout below. Later changes arrive
        // through startTrackingRange.
        boolean isInRange = apiFacade.isInRange(gtag);
        gtagCircle.setRangeStatus(isInRange);

        // Reads the stored location before updateLocationAndAddress so the address lookup gets the
        // saved coordinates. lastKnownLocation can still be null at this point.
        readLastKnownLocation();
        updateLocationAndAddress();

        if (!isInRange){
            updateButton.setVisibility(View.GONE);
            // The map view is chosen only when the location is known, is not (0,0) and the device
            // is online. Otherwise the basic view is shown.
            showMapIfPossible();
        } else {
            circleOverlayView.setVisibility(View.GONE);
            informLayout.setVisibility(View.GONE);
            findGtagButton.setVisibility(View.VISIBLE);
            circleContents.setVisibility(View.VISIBLE);
        }

        gtagCircle.setName(gtag.name());
        this.findGtagButton.setImageAlpha(isInRange ? findButtonEnabledStateOpacity : findButtonDisabledStateOpacity);
        this.findGtagButton.setEnabled(isInRange);
        appFirmwareVersion = IOUtils.readAsset(getActivity().getAssets(), FIRMWARE_VERSION_FILE_NAME);
        super.onStart();
    }

    @Override
    public void onResume() {
        // If the facade no longer knows this tag, the fragment removes itself from the activity.
        if (apiFacade.getGtag(gtag) == null){
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        } else {
            // Replaces the copy taken from the arguments with the facade's current object, so
            // every later facade call uses it.
            gtag = apiFacade.getGtag(gtag);
            keeperFirmwareVersion = apiFacade.getFirmwareVersion(gtag);
            toolbar.setTitle(apiFacade.getName(gtag));
            titleTextView.setVisibility(View.VISIBLE);
            backgroundImage.setVisibility(View.VISIBLE);
            titleTextView.setText(apiFacade.getName(gtag));
            // Firmware and production-date tracking start here only if the tag is in range now.
            // Otherwise the range subscription starts them on the next in-range event.
            if (apiFacade.isInRange(gtag)){
                startTrackingFirmwareVersion();
                startTrackingProductionDate();
            }
            startTrackingRange();
            startTrackingLastKnownLocation();
            updateFirmwareUpdateButton();
            loadImageFromStorage();
            shouldShowBadger();
        }

        // The settings badge is visible when Wi-Fi is off, the device is offline, or location
        // services are disabled, and invisible otherwise.
        if (shouldShowBadger()){
            badger.setVisibility(View.VISIBLE);
        } else {
            badger.setVisibility(View.INVISIBLE);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // onPause leaves production-date tracking and the wake lock alone. onStop below also stops
        // production-date tracking and releases the wake lock.
        stopTrackingDistance();
        stopTrackingFirmwareVersion();
        stopTrackingLastKnownLocation();
        stopTrackingRange();
        stopTrackingWriteCharacteristicFailure();
        super.onPause();
    }

    /**
     * Runs the address lookup task on lastKnownLocation, which may be null. The task reports back
     * through informLastKnownLocation.
     */
    void updateLocationAndAddress() {
        new GetAddressByLocationTask().withContext(getActivity()).withView(this)
                .execute(lastKnownLocation);
    }

    private void readLastKnownLocation() {
        Realm defaultInstance = Realm.getDefaultInstance();
        // Stored records are matched by the tag's address, and only the first match is used.
        RealmResults<StoredGtag> storedGtagRealmResults = defaultInstance.where(StoredGtag.class).equalTo("address",gtag.address()).findAll();
        if (storedGtagRealmResults.size() > 0){
            StoredGtag storedGtag = storedGtagRealmResults.first();
            // A record holding (0,0) leaves lastKnownLocation unchanged.
            if (storedGtag.getLatitude() != 0 || storedGtag.getLongitude() != 0) {
                lastKnownLocation = new LatLng(storedGtag.getLatitude(), storedGtag.getLongitude());
            }
        }
        // The Realm instance is closed only after the coordinates have been copied into a LatLng.
        defaultInstance.close();
    }

    private void initMap() {
        // The map is configured when it becomes ready. With every gesture and control disabled it
        // acts as a fixed preview that the user cannot pan or zoom.
        mapFragment.getMapAsync(map -> {
            map.getUiSettings().setScrollGesturesEnabled(false);
            map.getUiSettings().setRotateGesturesEnabled(false);
            map.getUiSettings().setTiltGesturesEnabled(false);
            map.getUiSettings().setZoomGesturesEnabled(false);
            map.getUiSettings().setZoomControlsEnabled(false);
            map.getUiSettings().setCompassEnabled(false);

            if (lastKnownLocation != null) {
                map
                        .moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lastKnownLocation.latitude, lastKnownLocation.longitude)));

                // After the camera jumps to the location, it animates to zoom level 15.
                map.animateCamera(CameraUpdateFactory.zoomTo(15));
            }
            // Re-centres on lastKnownLocation each time the camera settles. The field is read at
            // that moment, so a location that arrived later is used. Each call to initMap replaces
            // this listener on the map.
            map.setOnCameraIdleListener(() -> {
                if (lastKnownLocation == null) {
                    return;
                }
                map
                        .moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lastKnownLocation.latitude, lastKnownLocation.longitude)));
            });
        });
    }

    private boolean shouldShowBadger() {
        // True if any one of the three conditions holds: Wi-Fi off, no network, or location
        // services disabled.
        if (StatusUtils.isWifiOff(getActivity()) || !StatusUtils.isOnline(getActivity()) || StatusUtils.isLocationServiceDisabled(getActivity())){
            return true;
        }
        return false;
    }

    @Override
    public void onStop() {
        // Stops every tracking subscription, including production date, and releases the screen
        // wake lock that the radar may still hold.
        stopTrackingRange();
        stopTrackingDistance();
        stopTrackingFirmwareVersion();
        stopTrackingProductionDate();
        stopTrackingLastKnownLocation();
        stopTrackingWriteCharacteristicFailure();
        releaseWakeLock();

        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // After unbind, the bound view fields no longer point at live views.
        super.onDestroyView();
        viewUnbinder.unbind();
        gtagCircle.unbind();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // When the page stops being visible, radar mode is dropped. That stops distance and
        // write-failure tracking and resumes connection retries.
        if (!isVisibleToUser) {
            switchMode(Mode.RANGE_STATUS);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @OnClick(R.id.gtag_view_find_button) void onFindGtagButtonClicked() {
        toggleMode();
    }

    @OnClick(R.id.gtag_view_add_button) void onAddGtagButtonClicked(){
        Intent intent = new Intent(getContext(),ScanningActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.gtag_view_update_firmware) void onFirmwareUpdateClicked() {
        // Ignored while the circle shows the tag as out of range.
        if (!gtagCircle.getRangeStatus()){
            return;
        }
        // The stored firmware version is cleared before the update activity starts, and the result
        // comes back in onActivityResult.
        apiFacade.clearFirmwareVersion(gtag);
        Intent intent = new Intent(getContext(), FirmwareUpdateActivity.class);
        intent.putExtra(FirmwareUpdateActivity.EXTRAS_GTAG, gtag);
        startActivityForResult(intent, FIRMWARE_UPDATE_REQUEST);
    }

    @OnClick(R.id.circle_overlay) void onClickNavigateButton(){
        // Builds a directions link to the last known coordinates. The overlay is made visible only
        // by the MAP case of viewSwitcher, and that case is chosen only when lastKnownLocation is
        // non-null.
        Intent navigation = new Intent(Intent.ACTION_VIEW,  Uri.parse(
                "http://maps.google.com/maps?daddr="+lastKnownLocation.latitude+","+lastKnownLocation.longitude));
        startActivity(navigation);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful update, clearing appFirmwareVersion means the next version the tag
        // reports is copied into it by onFirmwareVersionReceived, and the button is hidden
        // straight away.
        if ((requestCode == FIRMWARE_UPDATE_REQUEST) && (resultCode == Activity.RESULT_OK)) {
            appFirmwareVersion = "";
            updateButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onToolbarSettingsClicked() {
        // The firmware version and production date passed here are the last values received, and
        // they stay null if the tag never reported them.
        Intent intent = new Intent(getContext(), SettingsActivity.class);
        intent.putExtra(SettingsActivity.EXTRAS_GTAG, gtag);
        intent.putExtra(SettingsActivity.EXTRAS_FIRMWARE, keeperFirmwareVersion);
        intent.putExtra(SettingsActivity.EXTRAS_PRODUCTION_DATE, keeperProductionDate);
        startActivity(intent);
    }

    @OnClick(R.id.gtag_view_circle_measure_map)
    public void mapCircleClicked() {
        // Locale.ENGLISH makes %f use a dot as the decimal separator, and %f prints six decimals.
        // For example, 52.5 and 13.4 give "geo:52.500000,13.400000?q=52.500000,13.400000". Reached
        // through the circle view, which viewSwitcher makes visible only in the MAP case, where
        // lastKnownLocation is non-null.
        String geoURI = String.format(Locale.ENGLISH, "geo:%f,%f?q=%f,%f", lastKnownLocation.latitude, lastKnownLocation.longitude, lastKnownLocation.latitude, lastKnownLocation.longitude);
        Intent navigatorIntent  = new Intent(android.content.Intent.ACTION_VIEW,  Uri.parse(geoURI));
        startActivity(navigatorIntent);
    }

    private void onFirmwareVersionReceived(String firmware) {
        keeperFirmwareVersion = firmware;
        // If the asset was missing, or was emptied after an update, the tag's own version is taken
        // as the app version.
        if (appFirmwareVersion==null || appFirmwareVersion.equals("")) {
            appFirmwareVersion = keeperFirmwareVersion;
        }
        updateFirmwareUpdateButton();
    }


    private void onProductionDateReceived(String productionDate) {
        keeperProductionDate = productionDate;
        // The same fallback for the production date. The app-side value is only ever set from the
        // tag here.
        if (appProductionDate == null || appProductionDate.equals("")){
            appProductionDate = keeperProductionDate;
        }
    }

    /**
     * The button is hidden when the tag's version is unknown, when the tag is out of range, or
     * when the version matches an entry of GtagApiFacade.gtagFirmware, ignoring case. Otherwise it
     * is shown only if compareFirmwareVersions puts the tag's version before the app's version.
     */
    private void updateFirmwareUpdateButton() {
        if (keeperFirmwareVersion == null || keeperFirmwareVersion.length() == 0) {
            updateButton.setVisibility(View.GONE);
            return;
        }

        if (!apiFacade.isInRange(gtag)) {
            updateButton.setVisibility(View.GONE);
            return;
        }

        for (String firmware : GtagApiFacade.gtagFirmware) {
            if (firmware.equalsIgnoreCase(keeperFirmwareVersion)) {
                updateButton.setVisibility(View.GONE);
                return;
            }
        }

        boolean isNewerAvailable = FirmwareFile.compareFirmwareVersions(keeperFirmwareVersion, appFirmwareVersion) < 0;
        updateButton.setVisibility(isNewerAvailable ? View.VISIBLE : View.GONE);
    }

    private void toggleMode() {
        // Called by the find button, which is enabled only while the tag is in range.
        if (gtagMode == Mode.RANGE_STATUS) {
            switchMode(Mode.RADAR, true);
        } else {
            switchMode(Mode.RANGE_STATUS, true);
        }
    }

    @Override
    public void informLastKnownLocation(String address) {
        if (locationAddress!=null){
            locationAddress.setText(address);
        }
        // initMap runs again so the map centres on the location whose address just arrived.
        initMap();
    }

    /**
     * The two layouts viewSwitcher can apply: MAP for the location preview and BASIC for the tag
     * circle.
     */
    private enum GtagPageView {
        MAP,
        BASIC
    }

    private enum Mode {
        RANGE_STATUS,
        RADAR
    }

    private void switchMode(Mode newMode) {
        switchMode(newMode, false);
    }

    private void switchMode(Mode newMode, boolean animate) {
        // Returning early means repeated requests for the same mode never restart the alarm or add
        // duplicate subscriptions.
        if (newMode == gtagMode) {
            return;
        }

        // Set before any tracking starts. The distance filter reads it, and write-failure
        // callbacks that ask for the current mode return early.
        gtagMode = newMode;

        switch (newMode) {
            case RADAR:
                toolbar.showTitle(true);
                gtagCircle.enableRadarMode(animate);
                findGtagButton.setImageDrawable(drawableFindStop);
                startTrackingWriteCharacteristicFailure();
                findGtagButton.setImageDrawable(drawableFindStop);
                // In this order: raise the alarm, possibly delayed, start distance tracking, which
                // also acquires the wake lock, then ask the facade to abort connection retries for
                // this tag.
                startAlarm();
                startTrackingDistance();
                abortConnectionRetries();
                break;
            // Handles RANGE_STATUS, the only other mode.
            default:
                toolbar.hideTitle(true);
                gtagCircle.disableRadarMode(animate);
                findGtagButton.setImageDrawable(drawableFindStart);
                // stopTrackingDistance also cancels the alarm subscription, so a delayed alarm
                // that has not fired yet is dropped.
                stopTrackingDistance();
                stopTrackingWriteCharacteristicFailure();
                resumeConnectionRetries();
                break;
        }
    }

    private void startTrackingLastKnownLocation() {
        // Each emitted location replaces the field, picks the map or basic view, and starts a new
        // address lookup. Errors are only printed.
        trackLocationSubscription = apiFacade.trackLastKnownLocation(gtag)
                .subscribe((data) -> {
                    lastKnownLocation = new LatLng(data.getLatitude(), data.getLongitude());
                    showMapIfPossible();
                    updateLocationAndAddress();
                }, Throwable::printStackTrace);

    }

    private void stopTrackingLastKnownLocation() {
        trackLocationSubscription.unsubscribe();
    }

    private void startTrackingWriteCharacteristicFailure() {

        trackWriteCharacteristicFailureSubscription = apiFacade.trackWriteCharacteristicFailure(gtag).subscribe(b -> {
            // Only the first byte is read. A value of 1 returns the page to range status, 0 puts
            // it in radar mode, and any other value is ignored. Because switchMode returns early
            // for the current mode, a repeated signal changes nothing.
            if (b[0] == 1){
                switchMode(Mode.RANGE_STATUS, true);
            } else if (b[0] == 0){
                switchMode(Mode.RADAR, true);
            }
        }, error -> {
            Log.e(TAG, "writeCharacteristic", error);
        });
    }

    private void stopTrackingWriteCharacteristicFailure() {
        trackWriteCharacteristicFailureSubscription.unsubscribe();
    }

    private void startTrackingRange() {
        // retry() resubscribes to trackRange after any error, so the per-event work in doOnNext
        // keeps running. The final subscriber does nothing with the items.
        trackRangeSubscription = apiFacade
                .trackRange(gtag)
                .doOnNext(isInRange -> {
                    if (isInRange) {
                        // Each in-range event creates a fresh delay subject, so an alarm requested
                        // soon after reconnection waits for Delayer to complete it.
                        delayedFindKeeperSubject = BehaviorSubject.create();
                        Delayer.delay(delayedFindKeeperSubject, 3);
                        startTrackingFirmwareVersion();
                        startTrackingProductionDate();
                        viewSwitcher(GtagPageView.BASIC);
                        updateFirmwareUpdateButton();
                    } else {
                        updateButton.setVisibility(View.GONE);
                        stopTrackingFirmwareVersion();
                        stopTrackingProductionDate();
                        if (checkShowMapPossibility()) {
                            viewSwitcher(GtagPageView.MAP);
                        } else {
                            viewSwitcher(GtagPageView.BASIC);
                        }
                    }
                    gtagCircle.setRangeStatus(isInRange);
                    setEnabledFindGtagButton(isInRange);
                    // Going out of range forces range-status mode, which stops distance tracking
                    // and the alarm subscription. The find button has just been disabled.
                    if (!isInRange) {
                        switchMode(Mode.RANGE_STATUS);
                        updateButton.setVisibility(View.GONE);
                        if (checkShowMapPossibility()){
                            viewSwitcher(GtagPageView.MAP);
                        }else{
                            viewSwitcher(GtagPageView.BASIC);
                        }
                    } else {
                        viewSwitcher(GtagPageView.BASIC);
                    }

                })
                .retry()
                .subscribe(Actions.empty(), Throwable::printStackTrace)
        ;
    }

    private void stopTrackingRange() {
        trackRangeSubscription.unsubscribe();
    }

    private void startTrackingDistance() {
        // Clears the previous reading before the first new value arrives.
        gtagCircle.setDistance(0);

        // The wake lock is held only while this subscription is active. Readings that arrive after
        // radar mode ends are filtered out. Each signal strength is converted to a distance,
        // smoothed, then truncated by intValue, so 3.7 is shown as 3. An error or completion of
        // the stream returns the page to range status.
        trackDistanceSubscription = apiFacade
                .trackDistance(gtag)
                .doOnSubscribe(() -> acquireWakeLock())
                .doOnUnsubscribe(() -> releaseWakeLock())
                .filter(d -> {
                    // ignore values once radar mode has been left
                    return gtagMode == Mode.RADAR;
                })
                .map(GtagDistance::rssiToUiFriendlyDistance)
                .compose(RxValueTransitions.smooth())
                .map(Double::intValue)
                .subscribe(distance -> {
                    gtagCircle.setDistance(distance);
                }, e -> switchMode(Mode.RANGE_STATUS), () -> switchMode(Mode.RANGE_STATUS));
    }

    private void stopTrackingDistance() {
        // Also cancels any pending delayed alarm started in radar mode.
        startAlarmSubscription.unsubscribe();
        trackDistanceSubscription.unsubscribe();
    }

    private void abortConnectionRetries() {
        apiFacade.abortConnectionRetries(gtag);
    }

    private void resumeConnectionRetries() {
        apiFacade.resumeConnectionRetries();
    }

    /**
     * BASIC shows the tag circle and find button and hides the map overlay. MAP does the reverse
     * and also shows the toolbar title.
     */
    private void viewSwitcher(GtagPageView targetView){
        switch (targetView){
            case BASIC: //hide map
                toolbar.hideTitle(true);
                circleOverlayView.setVisibility(View.GONE);
                informLayout.setVisibility(View.GONE);
                distanceCircleView.setVisibility(View.GONE);
                findGtagButton.setVisibility(View.VISIBLE);
                circleContents.setVisibility(View.VISIBLE);
                backgroundImage.setVisibility(View.VISIBLE);
                break;
            case MAP:
                toolbar.showTitle(true);
                circleOverlayView.setVisibility(View.VISIBLE);
                informLayout.setVisibility(View.VISIBLE);
                findGtagButton.setVisibility(View.GONE);
                circleContents.setVisibility(View.GONE);
                backgroundImage.setVisibility(View.GONE);
                distanceCircleView.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void startAlarm() {
        // With no subject yet, the alarm starts at once. Otherwise it starts when the subject
        // completes. A BehaviorSubject that has already completed delivers that completion to new
        // subscribers immediately, so the alarm then fires without waiting.
        if (delayedFindKeeperSubject != null) {
            startAlarmSubscription = delayedFindKeeperSubject.subscribe(Actions.empty(),
                    Throwable::printStackTrace,
                    () -> apiFacade.startAlarm(gtag)
            );
        } else {
            apiFacade.startAlarm(gtag);
        }
    }

    private void startTrackingFirmwareVersion() {
        // Cancels the previous subscription first, so repeated in-range events and onResume calls
        // never leave two active at once.
        trackFirmwareVersionSubscription.unsubscribe();
        trackFirmwareVersionSubscription = apiFacade.trackFirmwareVersion(gtag)
                .subscribe(this::onFirmwareVersionReceived, Throwable::printStackTrace);
    }

    private void startTrackingProductionDate() {
        // The same replace-before-subscribe step as for the firmware version.
        trackProductionDateSubscription.unsubscribe();
        trackProductionDateSubscription = apiFacade.trackProductionDate(gtag)
                .subscribe(this::onProductionDateReceived, Throwable::printStackTrace);
    }

    private void stopTrackingFirmwareVersion() {
        trackFirmwareVersionSubscription.unsubscribe();
    }

    private void stopTrackingProductionDate() {
        trackProductionDateSubscription.unsubscribe();
    }


    private void setEnabledFindGtagButton(boolean isEnabled){
        findGtagButton.setEnabled(isEnabled);
        findGtagButton.setImageAlpha(isEnabled ? findButtonEnabledStateOpacity : findButtonDisabledStateOpacity);
    }

    private void acquireWakeLock() {
        // Releases any lock still held, so at most one lock exists at a time.
        releaseWakeLock();

        // Keeps the screen on at full brightness while the radar is running.
        PowerManager pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        // The lock is tagged with this class's name.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass().getName());
        wakeLock.acquire();
    }

    private void releaseWakeLock() {
        if (wakeLock != null) {
            // Cleared after release, so a second call does nothing.
            wakeLock.release();
            wakeLock = null;
        }
    }

    private void showMapIfPossible(){
        if (checkShowMapPossibility()) {
            viewSwitcher(GtagPageView.MAP);
        } else {
            viewSwitcher(GtagPageView.BASIC);
        }
    }

    private boolean checkShowMapPossibility(){
        // Requires a non-null location that is not (0,0) and a network connection, matching the
        // test readLastKnownLocation uses for stored values.
        return (lastKnownLocation != null && StatusUtils.isOnline(getActivity()) && (lastKnownLocation.latitude != 0 || lastKnownLocation.longitude !=0));
    }

    private void loadImageFromStorage()
    {
        Realm defaultInstance = Realm.getDefaultInstance();
        // The image path is looked up from the first stored record with this tag's address.
        RealmResults<StoredGtag> storedGtags = defaultInstance.where(StoredGtag.class).equalTo("address", gtag.address()).findAll();
        if (storedGtags.size() > 0){
            StoredGtag storedGtag = storedGtags.first();
            if (storedGtag.getImage() != null && !storedGtag.getImage().equals("")){
                try
                {
                    File f = new File(storedGtag.getImage());
                    FileInputStream in = new FileInputStream(f);
                    // The same decoded bitmap goes to both the background and the circle picture.
                    // decodeStream returns null if the file cannot be decoded, which clears both.
                    Bitmap b = BitmapFactory.decodeStream(in);
                    in.close();
                    backgroundImage.setImageBitmap(b);
                    gtagPicture.setImageBitmap(b);
                }
                catch (IOException e)
                {
                    // Any IOException, such as a missing file, leaves the current images
                    // unchanged.
                    e.printStackTrace();
                }
            } else {
                // A null or empty stored path clears both images.
                backgroundImage.setImageBitmap(null);
                gtagPicture.setImageBitmap(null);
            }

        }
        defaultInstance.close();
    }
}
