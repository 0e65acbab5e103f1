/*
 * Describes one registered tag. It is built through Builder and passed between Android components
 * as a Parcelable. Identity is the address alone: equals and hashCode ignore every other field, so
 * instances that differ only in name or settings are interchangeable as map keys and in stream
 * filters. The connection flag is the only mutable field, and it is left out of the parcel, so a
 * parceled copy always arrives disconnected.
 */
package com.bririvel.elements.android.app.gtag2.bleengine;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class Gtag implements Parcelable {
    public static final Creator<Gtag> CREATOR = new Creator<Gtag>() {
        @Override
        public Gtag createFromParcel(Parcel in) {
            // Reads fields in exactly the order writeToParcel writes them: address, type, creation
            // time, name, then the three flags. Changing one side without the other misaligns
            // every later field.
            return new Gtag.Builder(in.readString(), in.readString())
                    .withCreationTime(in.readLong())
                    .withName(in.readString())
                    .enableNotification(byte2bool(in.readByte()))
                    .enableOutOfRangeNotification(byte2bool(in.readByte()))
                    .enableInRangeNotification(byte2bool(in.readByte()))
                    .build();
        }

        @Override
        public Gtag[] newArray(int size) {
            return new Gtag[size];
        }
    };
    /**
     * Sentinel that tells build() to stamp the current time. Passing -1 to withCreationTime has
     * the same effect.
     */
    private static final int CURRENT_TIME = -1;
    final String address;
    final String type;
    final long creationTime;
    final String name;
    final boolean isNotificationEnabled;
    final boolean isOutOfRangeNotificationEnabled;
    final boolean isInRangeNotificationEnabled;

    /**
     * Not final and not parceled. It changes only through setConnected after construction.
     */
    boolean connected;

    private Gtag(Builder builder) {
        address = builder.address;
        creationTime = builder.creationTime;
        name = builder.name;
        isNotificationEnabled = builder.isNotificationEnabled;
        isOutOfRangeNotificationEnabled = builder.isOutOfRangeNotificationEnabled;
        isInRangeNotificationEnabled = builder.isInRangeNotificationEnabled;
        type = builder.type;
        connected = builder.isConnected;
    }

    public String address() {
        return address;
    }

    public long creationTime() {
        return creationTime;
    }

    public String name() {
        return name;
    }

    public boolean isNotificationEnabled() {
        return isNotificationEnabled;
    }

    public boolean isOutOfRangeNotificationEnabled() {
        return isOutOfRangeNotificationEnabled;
    }

    public boolean isInRangeNotificationEnabled() {
        return isInRangeNotificationEnabled;
    }

    public String getType() {
        return type;
    }

    public Gtag.Builder createBuilder() {
        return new Gtag.Builder(this);
    }

    static Gtag.Builder createBuilder(String address, String type) {
        return new Gtag.Builder(address, type);
    }

    @Override
    public String toString() {
        return "" + getClass().getSimpleName() + "{" +
                "address=" + address +
                ", creationTime=" + creationTime +
                ", name=" + name +
                ", isNotificationEnabled=" + isNotificationEnabled +
                ", isOutOfRangeNotificationEnabled=" + isOutOfRangeNotificationEnabled +
                ", isInRangeNotificationEnabled=" + isInRangeNotificationEnabled +
                ", type=" + type +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        // Requires an exact class match, so an instance of a subclass never equals a Gtag even
        // when the address is the same.
        if (o == null || getClass() != o.getClass()) return false;

        Gtag gtag = (Gtag) o;

        // Only the address decides equality, so cache lookups and filters keyed by Gtag match any
        // instance that carries the same address.
        return Objects.equals(address, gtag.address);
    }

    @Override
    public int hashCode() {
        return Objects.hash(address);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the read order used by CREATOR.createFromParcel. The connected flag
        // is not written.
        dest.writeString(address);
        dest.writeString(type);
        dest.writeLong(creationTime);
        dest.writeString(name);
        dest.writeByte(bool2byte(isNotificationEnabled));
        dest.writeByte(bool2byte(isOutOfRangeNotificationEnabled));
        dest.writeByte(bool2byte(isInRangeNotificationEnabled));
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    private static byte bool2byte(boolean b) {
        // Booleans travel as a single byte, 1 or 0. byte2bool treats any nonzero byte as true.
        return b ? (byte) 1 : (byte) 0;
    }

    private static boolean byte2bool(byte b) {
        return b != 0;
    }

    /**
     * Mutable staging object for a Gtag. Defaults are: all three notifications on, no name,
     * disconnected, and the creation time stamped at build.
     */
    public static final class Builder {
        final String address;
        final String type;
        long creationTime = CURRENT_TIME;
        String name = null;
        boolean isNotificationEnabled = true;
        boolean isOutOfRangeNotificationEnabled = true;
        boolean isInRangeNotificationEnabled = true;
        boolean isConnected = false;

        /**
         * The copy constructor does not copy isConnected, so rebuilding from an existing tag
         * yields connected=false unless withConnectionState is called.
         */
        Builder(Gtag gtag) {
            address = gtag.address;
            creationTime = gtag.creationTime;
            name = gtag.name;
            isNotificationEnabled = gtag.isNotificationEnabled;
            isOutOfRangeNotificationEnabled = gtag.isOutOfRangeNotificationEnabled;
            type = gtag.type;
            isInRangeNotificationEnabled = gtag.isInRangeNotificationEnabled;
        }

        public Builder(String address, String type) {
            // The address is the identity key, so null is rejected here. The type may be null.
            if (address == null) throw new NullPointerException("address is null");
            this.address = address;
            this.type = type;
        }

        public Gtag build() {
            // Example: a new Builder left at the -1 default is stamped with the current time. The
            // stamp is written back into the builder, so a second build() from the same builder
            // keeps the first time.
            if(creationTime == CURRENT_TIME){
                creationTime = System.currentTimeMillis();
            }
            return new Gtag(this);
        }

        /**
         * Set creation time used to create Gtag instance.
         * Creation time is an Unix timestamp in milliseconds.
         *
         * @param creationTime Unix timestamp in milliseconds
         * @return A Gtag Builder instance.
         */
        public Builder withCreationTime(long creationTime) {
            this.creationTime = creationTime;
            return this;
        }

        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        public Builder enableNotification(boolean onOff) {
            isNotificationEnabled = onOff;
            return this;
        }

        public Builder enableOutOfRangeNotification(boolean onOff) {
            isOutOfRangeNotificationEnabled = onOff;
            return this;
        }

        public Builder enableInRangeNotification(boolean onOff) {
            isInRangeNotificationEnabled = onOff;
            return this;
        }

        public Builder withConnectionState(boolean connected) {
            this.isConnected = connected;
            return this;
        }
    }
}
