/*
 * Realm model of one stored gtag, keyed by address, with its serialized form, a coordinate pair
 * and an image string. Its class and field names must match what KeeperRealmMigration creates or
 * renames.
 */
package com.bririvel.elements.android.app.gtag2.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class StoredGtag extends RealmObject {
    /**
     * Primary key, so the store holds at most one StoredGtag per address.
     */
    @PrimaryKey
    private String address;
    private String serializedGtag;
    private double longitude;
    private double latitude;
    private String image;

    public StoredGtag() {
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public String getSerializedGtag() {
        return serializedGtag;
    }

    public void setSerializedGtag(String serializedGtag) {
        this.serializedGtag = serializedGtag;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Takes a boxed Double and unboxes it into the primitive field, so a null argument throws
     * NullPointerException.
     */
    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * Unboxes the argument in the same way as setLongitude.
     */
    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
