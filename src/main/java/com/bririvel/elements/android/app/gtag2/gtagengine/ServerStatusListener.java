/*
 * Declares a package-private callback that receives one GtagServerStatus value.
 */
package com.bririvel.elements.android.app.gtag2.gtagengine;

interface ServerStatusListener {
    void informServerStatus(GtagServerStatus serverStatus);
}
