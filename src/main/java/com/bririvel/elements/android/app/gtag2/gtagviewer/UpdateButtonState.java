package com.bririvel.elements.android.app.gtag2.gtagviewer;

/**
 * What the action button of {@link FirmwareUpdateActivity} does when tapped: start the update,
 * start it again after a failure, or close the screen once the update is done.
 */
public enum UpdateButtonState {
    UPDATE,
    RETRY,
    DONE
}
