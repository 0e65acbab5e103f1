/*
 * Plays the keeper for the engine and update tests. Construction builds the services once and
 * installs an interceptor on the shadow remote device, so each gatt the app opens later gets them
 * along with a recording callback. Tests then call connect to accept the newest gatt, disconnect
 * to drop it, pressButton or reportServerStatus to push a value, and written or writeOrder to read
 * back what the app wrote. The write lists and the listened set are filled on callback threads and
 * read on the test thread, which is why they are locked or concurrent. Pushing a value waits until
 * the app has turned that characteristic's notification on.
 */
package com.bririvel.elements.android.app.gtag2.gtagengine;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.bririvel.elements.android.app.gtag2.AppHost;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A keeper played by Robolectric's Bluetooth shadows: each gatt that the app opens to it offers
 * GtagBle's services, and the app's gatt callback is wrapped to keep every write and to see when
 * the app has turned each notification on.
 */
public final class KeeperDevice {

    /**
     * Built with the short-form helper; the other four are full UUIDs used as they stand.
     */
    public static final UUID ALERT_LEVEL = uuid("2a06");
    public static final UUID PATCH_DATA = UUID.fromString("457871e8-d516-4ca1-9116-57d0b17b9cb2");
    public static final UUID PATCH_LEN = UUID.fromString("9d84b9a3-000c-49d8-9183-855b673fda31");
    public static final UUID MEM_DEV = UUID.fromString("8082caa8-41a6-4021-91c6-56f9b954cc34");
    public static final UUID GPIO_MAP = UUID.fromString("724249f0-5ec3-4b5f-8804-42345af08651");

    private final AppHost host;
    private final String address;
    /**
     * Offered again to each new gatt by the interceptor.
     */
    private final List<BluetoothGattService> services = new ArrayList<>();
    /**
     * Every characteristic built by notifying(); connect counts a gatt as set up once listened has
     * as many entries as this list.
     */
    private final List<BluetoothGattCharacteristic> notifying = new ArrayList<>();
    /** UUIDs of the characteristics whose notifications are on over the newest gatt. */
    private final Set<UUID> listened = ConcurrentHashMap.newKeySet();
    /** The characteristic and the value of each write, in order. */
    private final List<UUID> writes = new ArrayList<>();
    /**
     * Parallel to writes: index i of both describes the same write, and both grow together under
     * the writes lock.
     */
    private final List<byte[]> values = new ArrayList<>();
    /**
     * Kept so pressButton and reportServerStatus can set values on these characteristics and pass
     * them on.
     */
    private final BluetoothGattCharacteristic button;
    private final BluetoothGattCharacteristic serverStatus;
    /**
     * How many gatts connect has already accepted, so it can tell when the app has opened a newer
     * one.
     */
    private int gattsConnected;

    public KeeperDevice(AppHost host, String address, String firmwareVersion) {
        this.host = host;
        this.address = address;
        // Every characteristic is built before the interceptor is installed, so each gatt gets the
        // full services and notification list.
        service("1802", writable(ALERT_LEVEL));
        service("180a", readable("2a26", firmwareVersion), readable("2a29", "2019-07-02"));
        service("180f", notifying(uuid("2a19")));
        service("fff0", button = notifying(UUID.fromString("66696c69-7020-726f-6d61-6e6f77736b69")));
        service("fef5", writable(PATCH_DATA), writable(PATCH_LEN), writable(MEM_DEV), writable(GPIO_MAP),
                serverStatus = notifying(UUID.fromString("5f78df94-798c-46f5-990a-b3eb6a065c88")));
        // Runs for each gatt opened to this address.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)).setGattConnectionInterceptor(gatt -> {
            final ShadowBluetoothGatt shadow = shadowOf(gatt);
            services.forEach(shadow::addDiscoverableService);
            notifying.forEach(shadow::allowCharacteristicNotification);
            // The app's own callback is wrapped, so every event still reaches it after the
            // Recorder has noted it.
            shadow.setGattCallback(new Recorder(shadow.getGattCallback()));
            // Notifications turned on over an older gatt do not count for the new one, so the set
            // starts empty for each gatt.
            listened.clear();
        });
    }

    /** Connects the next gatt that the app opens, and waits until the app has set it up. */
    public void connect() {
        // After one accepted gatt, gattsConnected is 1 and the next call waits until a second gatt
        // exists.
        host.await(() -> gatts().size() > gattsConnected, 5000);
        gattsConnected = gatts().size();
        shadowOf(gatt()).notifyConnection(address);
        // Returns once all three notifying characteristics have had their descriptor writes passed
        // on over this gatt.
        host.await(() -> listened.size() == notifying.size(), 5000);
    }

    public void disconnect() {
        shadowOf(gatt()).notifyDisconnection(address);
        host.idle();
    }

    /** The newest gatt that the app opened to the keeper. */
    public BluetoothGatt gatt() {
        // Before the app has opened any gatt this is get(-1), which throws
        // IndexOutOfBoundsException.
        return gatts().get(gatts().size() - 1);
    }

    private List<BluetoothGatt> gatts() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)).getBluetoothGatts();
    }

    public void pressButton() {
        notifyValue(button, 1);
    }

    public void reportServerStatus(int status) {
        notifyValue(serverStatus, status);
    }

    /** The values written to the characteristic, in order. */
    public List<byte[]> written(UUID characteristic) {
        // Walks the two parallel lists under the lock and picks the values whose UUID matches,
        // keeping their order.
        final List<byte[]> written = new ArrayList<>();
        synchronized (writes) {
            for (int i = 0; i < writes.size(); i++) {
                if (writes.get(i).equals(characteristic)) {
                    written.add(values.get(i));
                }
            }
        }
        return written;
    }

    /** The characteristics of all writes, in order. */
    public List<UUID> writeOrder() {
        synchronized (writes) {
            // A copy, so callers can read it while callbacks keep appending.
            return new ArrayList<>(writes);
        }
    }

    private void notifyValue(BluetoothGattCharacteristic characteristic, int value) {
        // A value pushed before the app listens would not be turned into a notification, so this
        // waits for the descriptor write first.
        host.await(() -> listened.contains(characteristic.getUuid()), 5000);
        // Only the low eight bits of the status are kept: 0x15 becomes {0x15}, and 256 would
        // become {0}.
        characteristic.setValue(new byte[]{(byte) value});
        // Calls the gatt's current callback, which is the Recorder, so the value reaches the app
        // the same way real notifications do.
        shadowOf(gatt()).getGattCallback().onCharacteristicChanged(gatt(), characteristic);
        host.idle();
    }

    private void service(String uuid, BluetoothGattCharacteristic... characteristics) {
        // The short id is expanded with uuid(), so "1802" becomes a full 128-bit UUID.
        final BluetoothGattService service = new BluetoothGattService(uuid(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (BluetoothGattCharacteristic characteristic : characteristics) {
            service.addCharacteristic(characteristic);
        }
        services.add(service);
    }

    private static BluetoothGattCharacteristic readable(String uuid, String value) {
        final BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid(uuid),
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.setValue(value);
        return characteristic;
    }

    private static BluetoothGattCharacteristic writable(UUID uuid) {
        // Writable characteristics have no descriptor and are not added to notifying, so connect
        // does not wait on them.
        return new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
    }

    /** With the client configuration descriptor, which RxAndroidBle writes to turn it on. */
    private BluetoothGattCharacteristic notifying(UUID uuid) {
        final BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        characteristic.addDescriptor(new BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE));
        // Each call adds to the count connect waits for, so building another notifying
        // characteristic raises that count.
        notifying.add(characteristic);
        return characteristic;
    }

    private static UUID uuid(String shortUuid) {
        // For example, "2a06" becomes 00002a06-0000-1000-8000-00805f9b34fb.
        return UUID.fromString("0000" + shortUuid + "-0000-1000-8000-00805f9b34fb");
    }

    /**
     * Passes each callback on. A notification counts as on once its descriptor write is passed
     * on: RxAndroidBle hands callbacks to one thread in order, so a later value reaches the app.
     */
    private final class Recorder extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Recorder(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            synchronized (writes) {
                // The write is recorded before the app hears of it, so a test that sees the app
                // react also sees the write.
                writes.add(characteristic.getUuid());
                // Cloned because the same characteristic object is reused and set again by later
                // writes.
                values.add(characteristic.getValue().clone());
            }
            app.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            app.onCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(gatt, descriptor, status);
            // Marked only after the app's callback has run.
            listened.add(descriptor.getCharacteristic().getUuid());
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            app.onReadRemoteRssi(gatt, rssi, status);
        }
    }
}
