/*
 * Runs a firmware update on one tag: an image from the app's assets is cut into chunks and pushed
 * through GtagApiFacade, and each status byte the tag sends back picks the next step. A tap on the
 * action button resets the flags, reopens the file, stops battery notifications and sends the
 * memory parameters; the reply sets port and patch length and sends the first block, each block
 * acknowledgement sends the next, and when the file is exhausted done(true) sends the end and
 * reboot signals. Three Rx subscriptions on status, range and Bluetooth run from onPostCreate to
 * onDestroy and fail a running transfer through done(false), and the flags they share decide what
 * the action button offers.
 */
package com.bririvel.elements.android.app.gtag2.gtagviewer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bririvel.elements.android.app.gtag2.GtagApplication;
import com.bririvel.elements.android.app.gtag2.R;
import com.bririvel.elements.android.app.gtag2.bleengine.BleState;
import com.bririvel.elements.android.app.gtag2.bleengine.Gtag;
import com.bririvel.elements.android.app.gtag2.bleengine.GtagApiFacade;
import com.bririvel.elements.android.app.gtag2.firmwareupdate.FirmwareFile;
import com.bririvel.elements.android.app.gtag2.gtagengine.GtagBleEngine;
import com.bririvel.elements.android.app.gtag2.utils.ToSpannable;

import java.io.IOException;

import rx.Subscription;
import rx.subscriptions.Subscriptions;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class FirmwareUpdateActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "FirmwareUpdateActivity";

    /*0xFE - end of image data
            0xFD - activate the new application code and reset*/
    private static final byte[]
            END_SIGNAL = new byte[]{(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0xFE},
            REBOOT_SIGNAL = new byte[]{(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0xFD},
            MEMORY_PARAMETERS = new byte[]{0x00, (byte) 0x00, (byte) 0x00, 0x13},
            PORT_PARAMETERS = new byte[]{0x00, 0x01, 0x06, 0x05};

    //GTAG Status Codes:
    private static final byte
            BLOCK_OK = 0x02,
            MEMORY_PARAMETERS_OK = 0x10,
            SAME_IMAGE_ERROR = 0x15;

    /**
     * Chunks sent per acknowledged block; null or empty chunks are dropped in sendChunk, so the
     * final block may carry fewer.
     */
    private static final int CHUNKS_NUMBER = 12;

    // Extras
    public static final String EXTRAS_GTAG = "GTAG";
    /**
     * Read by initFile on every Update or Retry, so each attempt starts again from the first
     * chunk.
     */
    private static final String SUOTA_FILE_NAME = "suota/app_Upd_549.img";

    //Views
    @BindView(R.id.progress_bar) ProgressBar progressBar;
    @BindView(R.id.image_view) ImageView image;
    @BindView(R.id.firmware_update_title) TextView title;
    @BindView(R.id.firmware_update_description) TextView description;
    @BindView(R.id.action_button) TextView actionButton;
    @BindView(R.id.skip_button) TextView skipButton;
    @BindView(R.id.percent_number) TextView percentNumber;

    /**
     * Decides what onClick does with the action button; only updateRetryButton moves it to RETRY
     * and only showDoneScreen(true) moves it to DONE.
     */
    private UpdateButtonState buttonState = UpdateButtonState.UPDATE;

    private GtagApiFacade apiFacade;
    private Gtag gtag;
    private FirmwareFile firmwareFile;
    private boolean isRunning,// set if we currently send update signals
            sameImage,// set if server returns the same image error
            isInFailure,// set if we have any problems
            isRebooting,// set once the reboot signal is sent
            isBluetoothEnabled = true,// bluetooth is enabled
            isInRange = true;// gtag in range

    /**
     * Starting as empty subscriptions lets onDestroy and done unsubscribe without a null check,
     * even before tracking begins.
     */
    private Subscription trackServerStatusSubscription = Subscriptions.empty();
    private Subscription rangeStatusSubscription = Subscriptions.empty();
    private Subscription bleStateObserverSubscription = Subscriptions.empty();

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    // Activity methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        apiFacade = GtagApplication.getGtagApiFacade();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmware_update);
        // The tag must arrive as a Parcelable extra under EXTRAS_GTAG; with no extras at all,
        // getExtras() returns null and this line throws.
        gtag = getIntent().getExtras().getParcelable(EXTRAS_GTAG);
        ButterKnife.bind(this);
        title.setText(ToSpannable.toSpannable(getString(R.string.suota_firmware_update)));
        actionButton.setOnClickListener(this);
        // A low battery leaves the action button disabled, so no update can start here; skip is
        // still wired below.
        if (apiFacade.isBatteryLow(gtag)) {
            description.setText(R.string.suota_low_battery);
            image.setImageDrawable(getResources().getDrawable(R.drawable.keeper_firmware_low_battery));
            actionButton.setEnabled(false);
            actionButton.setTextColor(getResources().getColor(R.color.firmware_update_button_disabled_text));
        }
        skipButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopTrackingServerStatus();
        stopTrackingRange();
        stopTrackingBluetooth();
    }

    /**
     * The trackers run from here until onDestroy, so a transfer goes on while the screen is paused
     * or stopped.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        startTrackingServerStatus();
        startTrackingRange();
        startTrackingBluetooth();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a transfer runs so it cannot be left half sent; after success or
        // failure it works again.
        if (isRunning) return;
        super.onBackPressed();
    }


    /**
     * Track the Bluetooth state
     */
    private void startTrackingBluetooth() {
        // retry() resubscribes after a stream error, so tracking continues. Any state other than
        // ENABLED fails a running transfer.
        bleStateObserverSubscription = apiFacade.observeBluetoothState()
                .doOnNext(state -> {
                    // Each change refreshes the action button on the main thread;
                    // updateRetryButton does nothing until a failure has set isInFailure.
                    if (state == BleState.ENABLED) {
                        isBluetoothEnabled = true;
                        runOnUiThread(this::updateRetryButton);
                    } else {
                        isBluetoothEnabled = false;
                        runOnUiThread(this::updateRetryButton);
                        if (isRunning) done(false);
                    }
                })
                .retry()
                .subscribe();
    }

    private void stopTrackingBluetooth() {
        bleStateObserverSubscription.unsubscribe();
    }


    // Server status tracking

    /**
     * Tracks Gtag's Status
     */
    private void startTrackingServerStatus() {
        // An error fails a running transfer, and retry() resubscribes so that a retried transfer
        // still hears the tag.
        trackServerStatusSubscription = apiFacade.trackServerStatus(gtag)
                .doOnNext(this::onStatusReceived)
                .doOnError(throwable -> {
                    throwable.printStackTrace();
                    if (isRunning) done(false);
                })
                .retry()
                .subscribe();
    }

    private void stopTrackingServerStatus() {
        trackServerStatusSubscription.unsubscribe();
    }

    /**
     * Track GTAG's connection Range
     */
    private void startTrackingRange() {
        // Going out of range during a transfer fails it. After the reboot signal, it is reported as
        // RESULT_OK with the done screen; this is how the success screen appears.
        rangeStatusSubscription = apiFacade.trackRange(gtag)
                .doOnNext(isInRange -> {
                    // Stored before the refresh so updateRetryButton sees it and keeps Retry
                    // disabled while the tag is out of range.
                    this.isInRange = isInRange;
                    runOnUiThread(this::updateRetryButton);
                    if (!isInRange) {
                        if (isRunning) {
                            done(false);
                        } else if (isRebooting) {
                            setResult(Activity.RESULT_OK);
                            showDoneScreen(true);
                        }
                    }
                })
                .retry()
                .subscribe();
    }

    private void stopTrackingRange() {
        rangeStatusSubscription.unsubscribe();
    }

    // Data transfer methods

    /**
     * Called when Gtag server sends its status
     **/
    private void onStatusReceived(byte[] status) {
        // Status arriving before the first tap, or after done has cleared isRunning, is ignored.
        if (!isRunning) return;
        Log.d(TAG, "Status received: " + status[0]);
        switch (status[0]) {
            // sameImage keeps Retry disabled in updateRetryButton until the next attempt resets it
            // in onClick.
            case SAME_IMAGE_ERROR:
                sameImage = true;
                done(false);
                break;
            case BLOCK_OK:
                // Progress and label changes go through runOnUiThread, so they run on the main
                // thread whichever thread delivered the status.
                runOnUiThread(() -> {
                    // The bar's max was set to the chunk count, so the chunk pointer is already in
                    // bar units.
                    progressBar.setProgress(firmwareFile.getChunkPointer());
                    float dpRate = getResources().getDisplayMetrics().density;
                    Paint textPaint = new Paint();
                    // The paint only measures the percent string at 20dp; the offset lines up only
                    // if the label is drawn at that size.
                    textPaint.setTextSize(20 * dpRate);
                    String number = firmwareFile.getPercent();
                    int textWidth = (int)textPaint.measureText(number);
                    percentNumber.setText(number);
                    // Pixel where the filled part ends, e.g. progress 30 of max 120 on a 400px bar
                    // gives 100; a 40px label then gets a start margin of 60 so its right edge
                    // meets the fill, and near the start the margin stays at 0.
                    int start = (int)(((double)progressBar.getProgress() / (double)progressBar.getMax()) * progressBar.getWidth());
                    int offset = Math.max(0, start - textWidth);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)percentNumber.getLayoutParams();
                    layoutParams.setMarginStart(offset);
                    percentNumber.setLayoutParams(layoutParams);
                });
                // Each acknowledgement triggers the next block, so the tag's replies pace the
                // transfer; sendBlock calls done(true) once nothing is left.
                sendBlock();
                break;
            case MEMORY_PARAMETERS_OK:
                // This is the reply to setMemoryParameters from onClick: port parameters and patch
                // length go out before the first block, and nothing is sent if the file already
                // reports its last chunk.
                if (!firmwareFile.isLastChunkReturned()) {
                    setPortParameters();
                    setPatchLength();
                    sendBlock();
                }
                break;
            default:
                done(false);
        }
    }

    /**
     * On success the end and reboot signals go out and status and Bluetooth tracking stop, leaving
     * the range tracker to show the success screen; on failure the failed screen is shown and
     * battery notifications, stopped when the transfer began, are restarted.
     */
    private void done(boolean isSuccessful) {
        isRunning = false;
        if (isSuccessful) {
            setResult(Activity.RESULT_OK);
            sendEndSignal();
            sendRebootSignal();
            // Read by the range tracker: with isRunning already false, losing range from now on
            // leads to the success screen.
            isRebooting = true;
            bleStateObserverSubscription.unsubscribe();
            trackServerStatusSubscription.unsubscribe();

        } else {
            setResult(Activity.RESULT_CANCELED);
            // Set before showDoneScreen, whose posted updateRetryButton call returns early unless
            // isInFailure is true.
            isInFailure = true;
            showDoneScreen(false);
            startBatteryLevelNotification();
        }
    }

    private void showDoneScreen(boolean isSuccessful) {
        runOnUiThread(() -> {
            percentNumber.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            description.setVisibility(View.GONE);
            actionButton.setVisibility(View.VISIBLE);
            // Skip is offered only after a failure; on success the action button reads Done and
            // closes the screen.
            skipButton.setVisibility(isSuccessful ? View.GONE : View.VISIBLE);
            int titleId;
            int imageId;
            if (isSuccessful) {
                actionButton.setText(R.string.suota_done);
                buttonState = UpdateButtonState.DONE;
                titleId = R.string.suota_firmware_updated;
                imageId = R.drawable.keeper_firmware_done;
                // Range tracking ends here, so a later range change cannot show this screen again.
                rangeStatusSubscription.unsubscribe();
            } else {
                titleId = R.string.suota_update_failed;
                updateRetryButton();
                imageId = R.drawable.keeper_firmware_failed;
            }
            title.setText(ToSpannable.toSpannable(getString(titleId)));
            Drawable drawable;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                drawable = getResources().getDrawable(imageId, getTheme());
            } else {
                drawable = getResources().getDrawable(imageId);
            }
            image.setImageDrawable(drawable);
        });
    }

    private void updateRetryButton() {
        // Retry stays disabled while the tag reported the same image, is out of range or Bluetooth
        // is off; buttonState becomes RETRY only when none of these holds, so a disabled button
        // keeps its previous state.
        if (!isInFailure) return;
        actionButton.setText(R.string.suota_retry);
        if (sameImage || !isInRange || !isBluetoothEnabled) {
            actionButton.setEnabled(false);
            actionButton.setTextColor(getResources().getColor(R.color.firmware_update_button_disabled_text));
        } else {
            buttonState = UpdateButtonState.RETRY;
            actionButton.setEnabled(true);
            actionButton.setTextColor(getResources().getColor(R.color.firmware_update_button));
        }
    }

    /**
     * Send chunks from bin file to ble server
     */
    private void sendBlock() {
        // Sends up to CHUNKS_NUMBER chunks as one block, or finishes with done(true) once the file
        // reports its last chunk returned.
        if (!firmwareFile.isLastChunkReturned()) {
            // Before a short last block the patch length is set to the bytes left, e.g. 100
            // remaining bytes gives 100 instead of BLOCK_SIZE, so the tag expects the shorter
            // block.
            if (!firmwareFile.hasFullBlock()) {
                setPatchLength();
            }
            for (int i = 0; i < CHUNKS_NUMBER; i++) {
                sendChunk(gtag, firmwareFile.getNextChunk());
            }
        } else {
            done(true); // last chunk sent
        }
    }

    /**
     * Chunking
     **/
    private void sendChunk(Gtag gtag, byte[] chunk) {
        if (chunk == null || chunk.length == 0) return;
        apiFacade.sendFirmwareBytes(gtag, chunk);
    }

    private void initFile() {
        try {
            // A new FirmwareFile per attempt starts the chunk pointer over; an IOException here is
            // only printed.
            firmwareFile = new FirmwareFile(this.getAssets().open(SUOTA_FILE_NAME));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Updating Methods

    private void setPatchLength() {
        apiFacade.setSuotaPatchLength(gtag, firmwareFile.hasFullBlock()
                ? FirmwareFile.BLOCK_SIZE
                : firmwareFile.bytesLeft()
        );
    }

    private void setMemoryParameters() {
        apiFacade.setMemoryParameters(gtag, MEMORY_PARAMETERS);
    }

    // Battery level notification Methods

    private void stopBatteryLevelNotification() {
        apiFacade.stopBatteryLevelNotification(gtag);
    }

    private void startBatteryLevelNotification() {
        apiFacade.startBatteryLevelNotification(gtag);
    }

    private void setPortParameters() {
        apiFacade.setPortParameters(gtag, PORT_PARAMETERS);
    }

    /**
     * Signal
     * 0xFE - end of image data
     * 0xFD - activate the new application code and reset
     **/
    private void sendEndSignal() {
        apiFacade.sendSignal(gtag, END_SIGNAL);
    }

    private void sendRebootSignal() {
        apiFacade.sendSignal(gtag, REBOOT_SIGNAL);
    }


    // Views

    @Override
    public void onClick(View view) {
        if (view == actionButton) {
            switch (buttonState) {
                // UPDATE falls through into RETRY, so the first attempt and every retry run the
                // same setup.
                case UPDATE:
                    GtagBleEngine.updateInProgress = true;
                case RETRY:
                    GtagBleEngine.updateInProgress = true;
                    // isRunning is set before the memory parameters go out, so the status tracker
                    // accepts the tag's reply to them.
                    isRunning = true;
                    sameImage = false;
                    // Bluetooth and range flags are taken as true for the new attempt until the
                    // next tracker event says otherwise.
                    isBluetoothEnabled = true;
                    isInRange = true;
                    isInFailure = false;
                    skipButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    percentNumber.setVisibility(View.VISIBLE);
                    percentNumber.setText("0%");
                    progressBar.setProgress(0);
                    actionButton.setVisibility(View.GONE);
                    description.setVisibility(View.GONE);
                    image.setImageDrawable(getResources().getDrawable(R.drawable.keeper_firmware_progress));
                    title.setText(ToSpannable.toSpannable(getString(R.string.suota_update_in_progress)));
                    initFile();
                    progressBar.setMax(firmwareFile.getChunksNumber());
                    stopBatteryLevelNotification();
                    // This is the only call that starts the exchange; the rest follows from the
                    // tag's MEMORY_PARAMETERS_OK reply.
                    setMemoryParameters();
                    break;
                case DONE:
                    // The static updateInProgress flag is cleared when the screen is left by
                    // either button.
                    GtagBleEngine.updateInProgress = false;
                    finish();
            }
        } else if (view == skipButton) {
            GtagBleEngine.updateInProgress = false;
            finish();
        }
    }
}
