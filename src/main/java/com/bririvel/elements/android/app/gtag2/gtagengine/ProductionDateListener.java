/*
 * Declares a package-private callback that receives one GtagProductionDate value.
 */
package com.bririvel.elements.android.app.gtag2.gtagengine;

interface ProductionDateListener {
    void informProductionDate(GtagProductionDate productionDate);
}
