/*
 * Keeps runtime status for each tag in a HashMap keyed by Gtag, which matches by address. An entry
 * exists only between create and remove. Any put outside that span is dropped and returns false,
 * and every get then returns null. Fields inside an entry start as null, meaning nothing has been
 * reported yet.
 */
package com.bririvel.elements.android.app.gtag2.bleengine;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

/**
 * Provide a memory cache to know the current status/data of each {@link Gtag}.
 */
public class GtagMemoryCache {

    /**
     * Boxed fields let null mean unknown, kept apart from reported values such as false or 0.
     */
    private static final class GtagCache {
        Boolean rangeStatus;
        Integer batteryLevel;
        String firmwareVersion;
        String productionDate;
        String gtagName;
    }

    private final HashMap<Gtag, GtagCache> cache;

    public GtagMemoryCache() {
        // Initial capacity of 1; the map grows as tags are added.
        cache = new HashMap<>(1);
    }

    public void create(Gtag gtag) {
        // An existing entry is kept, so re-creating a tag preserves its status and only the name
        // is refreshed.
        if (!cache.containsKey(gtag)) {
            cache.put(gtag, new GtagCache());
        }
        // The name is copied from the Gtag on every create, including a null name.
        putName(gtag, gtag.name());
    }

    public void remove(Gtag gtag) {
        cache.remove(gtag);
    }

    /**
     * Stores the value only when the tag has an entry, and the return value says whether it did.
     */
    public boolean putRangeStatus(@NonNull Gtag gtag, @Nullable Boolean rangeStatus) {
        final GtagCache gtagCache = cache.get(gtag);
        if (gtagCache != null) {
            gtagCache.rangeStatus = rangeStatus;
            return true;
        }
        return false;
    }


    @Nullable
    public Boolean getRangeStatus(@NonNull Gtag gtag) {
        final GtagCache gtagCache = cache.get(gtag);
        // null means either that there is no entry or that no report has arrived yet. Callers
        // cannot tell these apart.
        return gtagCache != null ? gtagCache.rangeStatus : null;
    }

    public boolean putBatteryLevel(@NonNull Gtag gtag, @Nullable Integer batteryLevel) {
        final GtagCache gtagCache = cache.get(gtag);
        if (gtagCache != null) {
            gtagCache.batteryLevel = batteryLevel;
            return true;
        }
        return false;
    }

    @Nullable
    public Integer getBatteryLevel(@NonNull Gtag gtag) {
        final GtagCache gtagCache = cache.get(gtag);
        return gtagCache != null ? gtagCache.batteryLevel : null;
    }

    public boolean putFirmwareVersion(@NonNull Gtag gtag, @Nullable String firmwareVersion) {
        final GtagCache gtagCache = cache.get(gtag);
        if (gtagCache != null) {
            gtagCache.firmwareVersion = firmwareVersion;
            return true;
        }
        return false;
    }

    @Nullable
    public String getFirmwareVersion(@NonNull Gtag gtag) {
        final GtagCache gtagCache = cache.get(gtag);
        return gtagCache != null ? gtagCache.firmwareVersion : null;
    }

    public boolean putProductionDate(@NonNull Gtag gtag, @Nullable String productionDate) {
        final GtagCache gtagCache = cache.get(gtag);
        if (gtagCache != null) {
            gtagCache.productionDate = productionDate;
            return true;
        }
        return false;
    }

    @Nullable
    public String getProductionDate(@NonNull Gtag gtag) {
        final GtagCache gtagCache = cache.get(gtag);
        return gtagCache != null ? gtagCache.productionDate : null;
    }

    /**
     * Also called by create, so the cached name follows the Gtag passed to the latest create.
     */
    public boolean putName(@NonNull Gtag gtag, @Nullable String gtagName) {
        final GtagCache gtagCache = cache.get(gtag);
        if (gtagCache != null) {
            gtagCache.gtagName = gtagName;
            return true;
        }
        return false;
    }

    @Nullable
    public String getName(@NonNull Gtag gtag) {
        final GtagCache gtagCache = cache.get(gtag);
        return gtagCache != null ? gtagCache.gtagName : null;
    }

}
