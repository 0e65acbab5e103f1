/*
 * Service-side dispatcher for requests. parse first checks for the service category, then switches
 * on the action string and calls one interactor callback with extras read under the same keys
 * ClientSender writes. A true result means the intent was consumed. False means it lacked the
 * category or had an unknown action, so the caller can handle it another way. Each callback runs
 * synchronously, on the thread that calls parse, before parse returns.
 */
package com.bririvel.elements.android.app.gtag2.bleengine.protocol;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.bririvel.elements.android.app.gtag2.bleengine.Gtag;

/**
 * Tries to parse an Intent sent to the GtagService,
 * calling the appropriate method in the interactor if that Intent is addressed to the GtagService
 */
public class IntentParser {

    /**
     * Assigned only in the constructor; every recognised action goes to this one interactor.
     */
    private IntentParserInteractor interactor;

    public IntentParser(@NonNull IntentParserInteractor interactor) {
        this.interactor = interactor;
    }

    /**
     *
     * @param intent Intent to parse
     * @return true if the {@code intent} is addressed with the GtagService's category and a known action;
     * false otherwise.
     */
    public boolean parse(Intent intent) {
        // The category is checked before the action, so an intent with a known action but no
        // service category is ignored and yields false.
        if (!intent.hasCategory(IntentUtils.CATEGORY_GTAG_SERVICE)) {
            return false;
        }

        // A switch on a String needs a non-null value, so an intent that has the category but no
        // action throws NullPointerException here instead of returning false.
        switch (intent.getAction()) {
            case IntentUtils.ACTION_REFRESH_TRACKING_GTAGS_REQ:
                interactor.onRefreshTrackingGtags();
                break;

            case IntentUtils.ACTION_START_TRACKING_DISTANCE_REQ:
                // getParcelableExtra yields null when the extra is missing, and that null is passed
                // on to the interactor.
                interactor.onStartTrackingDistance(intent.getParcelableExtra(IntentUtils.EXTRAS_GTAG));
                break;

            case IntentUtils.ACTION_STOP_TRACKING_DISTANCE_REQ:
                interactor.onStopTrackingDistance(intent.getParcelableExtra(IntentUtils.EXTRAS_GTAG));
                break;

            case IntentUtils.ACTION_START_ALARM_REQ:
                interactor.onStartAlarm(intent.getParcelableExtra(IntentUtils.EXTRAS_GTAG));
                break;

            case IntentUtils.CLOSE_CONNECTIONS:
                interactor.onCloseConnections();
                break;

            case IntentUtils.ACTION_START_FIRMWARE_UPDATE:
                // getByteArrayExtra yields null when the patch extra is missing, and the null is
                // passed on as it is.
                interactor.onFirmwareUpdate(intent.getParcelableExtra(IntentUtils.EXTRAS_GTAG),
                        intent.getByteArrayExtra(IntentUtils.EXTRAS_BYTES));
                break;

            case IntentUtils.ACTION_SEND_SIGNAL:
                interactor.onSetMemoryParameters(intent.getParcelableExtra(IntentUtils.EXTRAS_GTAG),
                        intent.getByteArrayExtra(IntentUtils.EXTRAS_BYTES));
                break;

            case IntentUtils.ACTION_SET_SUOTA_PATCH_LENGTH:
                // If the int extra is absent, the interactor gets -1. For example, an intent
                // carrying only EXTRAS_GTAG arrives as onSetSuotaPatchLength(gtag, -1).
                interactor.onSetSuotaPatchLength(intent.getParcelableExtra(IntentUtils.EXTRAS_GTAG),
                        intent.getIntExtra(IntentUtils.EXTRAS_SUOTA_PATCH_LENGTH, -1));
                break;

            // No extras are read for this action, or for the refresh, close-connections and
            // resume-retries actions.
            case IntentUtils.ACTION_STOP_PHONE_RINGING:
                interactor.onStopPhoneRinging();
                break;

            case IntentUtils.ACTION_SET_MEMORY_PARAMETERS_REQ:
                interactor.onSetMemoryParameters(intent.getParcelableExtra(IntentUtils.EXTRAS_GTAG),
                        intent.getByteArrayExtra(IntentUtils.EXTRAS_BYTES));
                break;

            case IntentUtils.ACTION_SET_PORT_PARAMETERS_REQ:
                interactor.onSetPortParameters(intent.getParcelableExtra(IntentUtils.EXTRAS_GTAG),
                        intent.getByteArrayExtra(IntentUtils.EXTRAS_BYTES));
                break;

            case IntentUtils.ACTION_ABORT_CONNECTION_RETRIES_REQ:
                interactor.onAbortConnectionRetries(intent.getParcelableExtra(IntentUtils.EXTRAS_GTAG));
                break;

            case IntentUtils.ACTION_RESUME_CONNECTION_RETRIES_REQ:
                interactor.onResumeConnectionRetries();
                break;

            case IntentUtils.ACTION_READ_FIRMWARE_VERSION_REQ:
                interactor.onReadFirmwareVersion(intent.getParcelableExtra(IntentUtils.EXTRAS_GTAG));
                break;

            case IntentUtils.ACTION_READ_PRODUCTION_DATE_REQ:
                interactor.onReadProductionDate(intent.getParcelableExtra(IntentUtils.EXTRAS_GTAG));
                break;

            case IntentUtils.ACTION_STOP_BATTERY_NOTIFICATION_REQ:
                interactor.onStopBatteryLevelNotification(intent.getParcelableExtra(IntentUtils.EXTRAS_GTAG));
                break;

            case IntentUtils.ACTION_START_BATTERY_NOTIFICATION_REQ:
                interactor.onStartBatteryLevelNotification(intent.getParcelableExtra(IntentUtils.EXTRAS_GTAG));
                break;

            // Unknown actions return without calling the interactor, so the caller sees the intent
            // as not handled.
            default:
                return false;
        }

        // Reached only after exactly one callback has run.
        return true;
    }
}
