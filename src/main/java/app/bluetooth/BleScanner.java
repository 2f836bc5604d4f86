/*
 * Scans for BLE devices and connects to one, then subscribes to a notifying characteristic and
 * keeps its latest decoded value in heartRate. isBleScanSupported returns false, so the
 * constructor creates no scan callback and toggleScan returns at once; connect does not depend on
 * scanning. connect opens a GATT connection whose callback discovers services and enables
 * notifications through the configuration descriptor. It then marks the device connected and opens
 * MainActivity, and a 10-second timer disconnects if that has not happened. One shared instance
 * comes from getInstance.
 */
package app.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import app.util.Utilities;

import com.velrazo.croberts.mantis.activities.MainActivity;

import java.util.UUID;

public class BleScanner {
    private final String tag = "BLE_WATCH";
    public static boolean isBleScanSupported() {
        return false;
    }

    public interface ScanListener {
        void onDeviceFound(BluetoothDevice device);

        void onScanFinished();
    }

    public boolean scanning = false;
    private final Handler handler = new Handler();
    // Stops scanning after 10 seconds.
    private final long SCAN_TIMEOUT_MS = 10000;
    private ScanCallback scanCallback;
    private BluetoothLeScanner scanner;
    /**
     * Receives found devices and the scan-finished call; when it is null, results are ignored.
     */
    public ScanListener listener;

    public BleScanner() {
        if (BleScanner.isBleScanSupported())
            this.scanCallback = new ScanCallback() {
                @Override
                public void onScanResult(final int callbackType, final ScanResult scanResult) {
                    super.onScanResult(callbackType, scanResult);

                    if (listener != null)
                        listener.onDeviceFound(scanResult.getDevice());
                }
            };
    }
    public boolean connected = false;
    private static BleScanner instance = null;

    /**
     * Creates the instance on first use and returns the same one afterwards.
     */
    public static BleScanner getInstance() {
        if (BleScanner.instance == null)
            BleScanner.instance = new BleScanner();
        return BleScanner.instance;
    }

    public void toggleScan(Context context) {
        if (!BleScanner.isBleScanSupported()) return;

        // The scanner is looked up once through the system BluetoothManager and cached. If the
        // adapter has no LE scanner, the toast shows and the next call tries the lookup again.
        if (scanner == null) {
            final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            final BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
            this.scanner = bluetoothAdapter.getBluetoothLeScanner();
        }

        if (scanner != null) {
            if (!scanning) startScan();
            else stopScan();
        } else {
            Utilities.showToast("Bluetooth setting not found");
        }
    }

    /**
     * Posted by startScan so that an unattended scan ends after SCAN_TIMEOUT_MS through the same
     * stopScan path, which also tells the listener.
     */
    private final Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };

    /**
     * stopScan removes this post, so after a manual stop it does not call stopScan and
     * onScanFinished again.
     */
    public void startScan() {
        handler.postDelayed(scanTimeout, SCAN_TIMEOUT_MS);
        scanning = true;
        scanner.startScan(this.scanCallback);
        Log.i(tag, "Start Scan");
    }

    public void stopScan() {
        scanning = false;
        handler.removeCallbacks(scanTimeout);
        scanner.stopScan(this.scanCallback);
        Log.i(tag, "Stop Scan");

        if (listener != null)
            listener.onScanFinished();
    }

    public int heartRate;
    public String deviceName;

    /**
     * All four UUIDs are built from 16-bit ids with uuidFromShortId.
     */
    private UUID serviceUuid = BleScanner.uuidFromShortId(0x180D);
    private UUID notifyCharacteristicUuid = BleScanner.uuidFromShortId(0x2A37);

    private UUID writeCharacteristicUuid = BleScanner.uuidFromShortId(0x2A39);
    // Client Characteristic Configuration descriptor
    private UUID descriptorUuid = BleScanner.uuidFromShortId(0x2902);

    public void connect(final Context context, BluetoothDevice device) {
        Log.i(tag, device.toString());
        final BluetoothGatt gatt = device.connectGatt(context, true, new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                Log.i(tag, gatt.toString());
                // 2 is BluetoothProfile.STATE_CONNECTED. Any other new state is treated as lost
                // and clears connected.
                if (newState == 2) {
                    Log.i(tag, "found watch");
                    gatt.discoverServices();
                    Log.i(tag, "discovered services");
                } else {
                    Log.i(tag, "lost watch");
                    connected = false;
                    Toast.makeText(context, "Watch Disconnected", Toast.LENGTH_SHORT);
                }
                Log.i(tag, "end");

            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
                // Bit 0 of the first byte picks the width of the value at offset 1. With first
                // byte 0x00 one unsigned byte is read; with 0x01 two bytes are read as
                // little-endian, so bytes 01 2C 01 give 300.
                final int format = (characteristic.getValue()[0] & 0x01) != 0 ? BluetoothGattCharacteristic.FORMAT_UINT16 : BluetoothGattCharacteristic.FORMAT_UINT8;
                heartRate = characteristic.getIntValue(format, 1);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                Log.i(tag, "hers");
                // The device must expose this service and characteristic, since both lookups are
                // used directly.
                final BluetoothGattCharacteristic characteristic = gatt.getService(serviceUuid).getCharacteristic(notifyCharacteristicUuid);
                Log.i(tag, String.valueOf(characteristic));

                // Notifications need both this local enable and the write of
                // ENABLE_NOTIFICATION_VALUE to the configuration descriptor; that write completes
                // in onDescriptorWrite.
                gatt.setCharacteristicNotification(characteristic, true);
                Log.i(tag, "start char");

                final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(descriptorUuid);
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);

                Log.i(tag, characteristic.toString());
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                Log.i(tag, "on write reach");
                final BluetoothGattCharacteristic controlPoint = gatt.getService(serviceUuid).getCharacteristic(writeCharacteristicUuid);
                // connected is set only here, after the descriptor write completes, so the
                // 10-second check in connect passes only once notifications are set up.
                if (controlPoint != null) controlPoint.setValue(new byte[]{0x01, 0x01});
                connected = true;
                // The context given to connect must be an Activity, because it is cast to one here
                // to start MainActivity.
                Intent intent = new Intent((Activity) context, MainActivity.class);
                ((Activity) context).startActivity(intent);
                Log.i(tag, "on write");
            }
        });

        // Read right after connectGatt returns, before the connection is established.
        deviceName = device.getName();

        Log.i(tag, "connected device");
        // Fires SCAN_TIMEOUT_MS, 10 s, after connect. Unless onDescriptorWrite has set connected
        // by then, the connection is dropped and a toast is shown.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!connected) {
                    gatt.disconnect();
                    Log.i(tag, "unable connected device");
                    Toast.makeText(context, "Unable to connect to device", Toast.LENGTH_SHORT).show();

                }
            }
        },SCAN_TIMEOUT_MS);
    }

    public static UUID uuidFromShortId(final int shortId) {
        // Places the 16-bit id in bits 32 to 47 of the Bluetooth base UUID. For example, 0x180D
        // gives most-significant bits 0x0000180D00001000, that is
        // 0000180d-0000-1000-8000-00805f9b34fb.
        return new UUID((long) shortId << 32 | 0x1000L, 0x800000805f9b34fbL);
    }
}
