/*
 * Drives a Bluetooth LE link to a sensor, normally through the instance from getInstance. connect
 * opens a GATT client, and the callback discovers services and stores the characteristics it
 * recognizes. It then either subscribes to v1 data, or, for V2 devices, subscribes to calibration,
 * queues identity reads and starts a packet stream. Every read, write and subscription is queued
 * on account, and each completion callback calls processQueue. Notifications go to BootState,
 * settingListener or the current ShotDataPipe, and a 3-second watchdog disconnects when forwarded
 * data stops. disconnect tears the link down, deferring while a recording is active.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.core.DataController;
import app.detection.DetectionAlgorithm;
import app.detection.DetectionManager;
import app.training.AppSettings;
import app.training.ConnectionController;
import app.util.AnalyticsLogger;
import app.util.BuildFlags;
import app.util.DebugLog;
import app.util.Utilities;

import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class BluetoothRegulator {
    /**
     * setNotification looks this descriptor up to turn a characteristic's notifications on or off;
     * a characteristic without it gets no subscription queued.
     */
    private final static UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Created lazily by getInstance and then shared by every caller of it.
     */
    private static BluetoothRegulator instance;
    private String TAG = "BluetoothRegulator";
    /**
     * Current GATT client: set by connect, set to null by disconnect, and checked by
     * setNotification and writeCharacteristic before they queue anything.
     */
    private BluetoothGatt gatt;
    /**
     * These characteristic fields start null and are filled by onServicesDiscovered from the UUIDs
     * it recognizes. The read and notification callbacks compare against them by identity, so a
     * field still null never matches.
     */
    private BluetoothGattCharacteristic ssidCharacteristic;
    private BluetoothGattCharacteristic wifiPasswordCharacteristic;
    private BluetoothGattCharacteristic adminChangePasswordCharacteristic;
    private BluetoothGattCharacteristic wifiStatusCharacteristic;
    private BluetoothGattCharacteristic deviceIpCharacteristic;
    private BluetoothGattCharacteristic netmaskCharacteristic;
    private BluetoothGattCharacteristic adminPasswordCharacteristic;
    private BluetoothGattCharacteristic serverIpCharacteristic;
    private BluetoothGattCharacteristic serverPortCharacteristic;
    private BluetoothGattCharacteristic serverStartStopCharacteristic;
    public BluetoothGattCharacteristic v2DataCharacteristic;
    public BluetoothGattCharacteristic packetTypeCharacteristic;
    public BluetoothGattCharacteristic downsampleCharacteristic;
    private BluetoothGattCharacteristic batteryCharacteristic;
    public BluetoothGattCharacteristic mountLocationCharacteristic;
    private BluetoothGattCharacteristic productCharacteristic;
    /**
     * Set when the packet type characteristic is seen during discovery; nothing here clears it.
     */
    private boolean packetTypeFound = false;
    /**
     * Size and joined UUID list of the service that holds the v2 data characteristic, recorded
     * when that characteristic is found.
     */
    private int v2CharacteristicCount = 0;
    private String v2CharacteristicList = "";
    private ConnectionListener connectionListener;
    /**
     * Runs the streaming watchdog. stopStreaming and startNotifications clear its pending
     * runnables, so a new stream never inherits an old timer.
     */
    private Handler watchdogHandler = new Handler();
    /**
     * Used only for the 300 ms re-attempt that disconnect schedules while a recording is being
     * stopped.
     */
    private Handler disconnectHandler = new Handler();
    /**
     * Set by every forwarded stream packet and cleared by each watchdog pass; a pass that finds it
     * still false disconnects.
     */
    private boolean receivedSinceWatchdog = false;
    private BluetoothDeviceScanner connectionState = new BluetoothDeviceScanner();
    public BluetoothDevice device;
    /**
     * True once a notification other than calibration or mount location has arrived since the last
     * connect or disconnect. onConnectionStateChange uses it to decide whether a drop is retried,
     * only reported, or torn down fully.
     */
    private boolean hasReceivedData = false;
    /**
     * True from a fresh connectGatt until the first reconnect attempt, which allows one automatic
     * retry when the link drops before any data.
     */
    private boolean retryingConnect = false;
    /**
     * Becomes true with the first forwarded packet and is reset when the v2 data subscription is
     * requested again, so the first packet of each subscription arms the watchdog once.
     */
    private boolean streamStarted = false;
    private boolean hardwareCalibrated = false;
    /**
     * Set by startNotifications and cleared by stopStreaming; for V2 devices, notifications reach
     * ShotDataPipe only while it is true.
     */
    private boolean streamingRequested = false;
    /**
     * Marks a disconnect as requested by this code, so an unexpected drop during a release-build
     * recording can be told apart in analytics.
     */
    private boolean disconnectRequested = false;
    public boolean disconnected = true;
    /**
     * Compared with "I" in startHPacketStream to choose packet type 6 instead of 5 on elite
     * devices.
     */
    public String packetMode = "H";
    public SettingListener settingListener;
    /**
     * Set when disconnect is deferred by an active recording. The next descriptor write completion
     * then calls disconnect, and a finished teardown clears the flag.
     */
    private boolean disconnectAfterRecording = false;
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        // Every UUID, upper-cased, is preceded by ", ", so two entries give ", A, B"; an empty
        // list adds nothing.
        private String joinUuids(List<BluetoothGattCharacteristic> list) {
            String joined = "";
            for (BluetoothGattCharacteristic characteristic : list) {
                joined += ", " + characteristic.getUuid().toString().toUpperCase();
            }
            return joined;
        }

        @Override // android.bluetooth.BluetoothGattCallback
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Order matters here: the boot exchange takes every notification while it is active,
            // then admin results and calibration are intercepted, and everything else falls
            // through to the shared stream handling below.
            byte[] value = characteristic.getValue();
            if (BootState.getInstance().isActive()) {
                BootState.getInstance().receive(value);
                return;
            }
            // Both admin branches return early, so their bytes never reach the stream pipe or
            // touch the connection state.
            if (BluetoothRegulator.this.adminChangePasswordCharacteristic == characteristic) {
                DebugLog.logInfo(BluetoothRegulator.this.TAG, "Admin change password onCharacteristicChanged");
                if (BluetoothRegulator.this.settingListener != null) {
                    // A first byte of 0 means success; an empty value or any other first byte
                    // reports failure. For example, {0} gives true with "Success" and {3} gives
                    // false with the failure text.
                    BluetoothRegulator.this.settingListener.onSettingChanged("CHANGE_PASSWORD", value.length != 0 && value[0] == 0, value.length == 0 || value[0] != 0 ? "Failed to set password" : "Success");
                }
                return;
            }
            if (BluetoothRegulator.this.adminPasswordCharacteristic == characteristic) {
                DebugLog.logInfo(BluetoothRegulator.this.TAG, "Admin password onCharacteristicChanged");
                if (BluetoothRegulator.this.settingListener != null) {
                    BluetoothRegulator.this.settingListener.onSettingChanged("ADMIN", value.length != 0 && value[0] == 0, value.length == 0 || value[0] != 0 ? "Incorrect password" : "Success");
                }
                return;
            }
            // Calibration notifications are intercepted only until hardwareCalibrated is set;
            // after that they continue into the stream handling below like other notifications.
            if (BluetoothRegulator.this.calibrationCharacteristic == characteristic) {
                DebugLog.logInfo(BluetoothRegulator.this.TAG, "Hardware calibration onCharacteristicChanged");
                if (!BluetoothRegulator.this.hardwareCalibrated) {
                    byte isCalibrated = value[0];
                    // A first byte of 0 means calibrated, which starts the H packet stream through
                    // onHardwareCalibrated; any other value only reports the state and waits for a
                    // later notification.
                    if (isCalibrated == 0) {
                        DebugLog.logInfo(BluetoothRegulator.this.TAG, "Hardware calibration onCharacteristicChanged CALIBRATED");
                        AppSettings.getInstance().onSettingChanged("Firmware Calibrated");
                        BluetoothRegulator.this.onHardwareCalibrated("onCharacteristicChanged");
                    } else {
                        DebugLog.logInfo(BluetoothRegulator.this.TAG, "Hardware calibration onCharacteristicChanged NOT CALIBRATED");
                        AppSettings.getInstance().onSettingChanged("Firmware Not Calibrated");
                    }
                    return;
                }
            } else if (characteristic == BluetoothRegulator.this.mountLocationCharacteristic) {
                Log.i("quinn", "mount location char changed!!");
            } else if (!BluetoothRegulator.this.hasReceivedData) {
                BluetoothRegulator.this.setHasReceivedData(true);
                DebugLog.logInfo(BluetoothRegulator.this.TAG, "onCharacteristicChanged: We have received data! remember " + gatt.getDevice().getName());
                MantisDevice.saveLastName(gatt.getDevice().getName());
                if (MantisDevice.getCurrent().readyOnFirstData()) {
                    BluetoothRegulator.this.notifyListenerReady();
                }
            }
            // Every notification that reaches this point sets the connection state, including ones
            // not forwarded below.
            BluetoothRegulator.this.connectionState.setState(6);
            // V1 devices always forward; V2 devices forward only after startNotifications. The
            // first forwarded packet of a subscription schedules the first watchdog pass 3000 ms
            // later, and each packet marks data as received for the current pass.
            if (BluetoothRegulator.this.streamingRequested || !MantisDevice.getCurrent().isV2()) {
                if (!BluetoothRegulator.this.streamStarted) {
                    AppSettings.getInstance().onSettingChanged("Getting Data Stream");
                    BluetoothRegulator.this.watchdogHandler.postDelayed(new Runnable() {
                        @Override // java.lang.Runnable
                        public void run() {
                            BluetoothRegulator.this.watchdog(true);
                        }
                    }, 3000);
                }
                BluetoothRegulator.this.receivedSinceWatchdog = true;
                BluetoothRegulator.this.streamStarted = true;
                // Raw notification bytes go to whichever pipe startHPacketStream or
                // startEPacketStream installed last.
                ShotDataPipe.getInstance().onBytes(value);
            }
        }

        @Override // android.bluetooth.BluetoothGattCallback
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Reads are matched first by standard UUID string, then by identity against the stored
            // setting characteristics; each of those branches skips a null value.
            byte[] value = characteristic.getValue();
            String uuid = characteristic.getUuid().toString().toUpperCase();
            if (uuid.equals("00002A19-0000-1000-8000-00805F9B34FB") && value != null) {
                // The existing curve in numbers: rawLevel 80 gives tan(1.2) * 20, about 51.4, so
                // 51 is stored. rawLevel 50 gives about 18.6, stored as 18. rawLevel 100 gives
                // about 282, so the minimum keeps 100.
                byte rawLevel = value[0];
                // Battery level mapped onto a tangent curve, never above the raw value
                int battery = (int) Math.min(rawLevel, Math.tan(rawLevel / 100.0f * 3.0f / 2.0f) * 20.0d);
                MantisDevice.getCurrent().setBattery(battery);
            } else if (uuid.equals("00002A24-0000-1000-8000-00805F9B34FB") && value != null) {
                MantisDevice.getCurrent().setProductName(new String(value, Charset.forName("UTF-8")));
            } else if (uuid.equals("00002A27-0000-1000-8000-00805F9B34FB") && value != null) {
                MantisDevice.getCurrent().setHardwareVersion(new String(value, Charset.forName("UTF-8")));
            } else if (uuid.equals("00002A26-0000-1000-8000-00805F9B34FB") && value != null) {
                MantisDevice.getCurrent().setFirmwareVersion(new String(value, Charset.forName("UTF-8")));
            } else if (uuid.equals("00002A25-0000-1000-8000-00805F9B34FB") && value != null) {
                // A serial made only of 0xFF bytes is treated as unset
                boolean hasData = false;
                String serial = null;
                int i = 0;
                // Stops at the first byte that is not -1, which is 0xFF as a signed byte; an empty
                // array leaves hasData false and stores a null serial.
                while (true) {
                    if (i >= value.length) {
                        break;
                    } else if (value[i] != -1) {
                        hasData = true;
                        break;
                    } else {
                        i++;
                    }
                }
                if (hasData) {
                    serial = new String(value, Charset.forName("UTF-8"));
                }
                // The same value, possibly null, goes to both the device record and the saved
                // settings.
                MantisDevice.getCurrent().setSerialNumber(serial);
                AppSettings.getInstance().setSerialNumber(serial);
            } else {
                // Setting reads are reported to settingListener under a fixed key, with success
                // always true. Address values are formatted by Utilities.bytesToDottedString, and
                // the others are decoded as UTF-8.
                if (characteristic == BluetoothRegulator.this.ssidCharacteristic && value != null) {
                    if (BluetoothRegulator.this.settingListener != null) {
                        BluetoothRegulator.this.settingListener.onSettingChanged("SSID", true, new String(value, Charset.forName("UTF-8")));
                    }

                } else if (characteristic == BluetoothRegulator.this.wifiPasswordCharacteristic && value != null) {
                    if (BluetoothRegulator.this.settingListener != null) {
                        BluetoothRegulator.this.settingListener.onSettingChanged("PASSWORD", true, new String(value, Charset.forName("UTF-8")));
                    }

                } else if (characteristic == BluetoothRegulator.this.deviceIpCharacteristic && value != null) {
                    if (BluetoothRegulator.this.settingListener != null) {
                        BluetoothRegulator.this.settingListener.onSettingChanged("MANTIS_IP", true, Utilities.bytesToDottedString(value));
                    }

                } else if (characteristic == BluetoothRegulator.this.netmaskCharacteristic && value != null) {
                    if (BluetoothRegulator.this.settingListener != null) {
                        BluetoothRegulator.this.settingListener.onSettingChanged("NETMASK", true, Utilities.bytesToDottedString(value));
                    }

                } else if (characteristic == BluetoothRegulator.this.serverIpCharacteristic && value != null) {
                    if (BluetoothRegulator.this.settingListener != null) {
                        BluetoothRegulator.this.settingListener.onSettingChanged("SERVER_IP", true, new String(value, Charset.forName("UTF-8")));
                    }

                } else if (characteristic == BluetoothRegulator.this.serverPortCharacteristic && value != null && BluetoothRegulator.this.settingListener != null) {
                    DebugLog.logInfo(BluetoothRegulator.this.TAG, value.length + " BYTES IN ARRAY");
                    for (int j = 0; j < value.length; j++) {
                        DebugLog.logInfo(BluetoothRegulator.this.TAG, String.valueOf((int) value[j]));
                    }
                    if (value.length > 0) {
                        value = Arrays.copyOfRange(value, 0, value.length - 1);
                    }
                    BluetoothRegulator.this.settingListener.onSettingChanged("SERVER_PORT", true, new String(value, Charset.forName("UTF-8")));
                }
            }
            // Checked apart from the chain above, so a calibration read is handled whichever
            // branch ran; a first byte of 0 starts the stream through onHardwareCalibrated.
            if (characteristic == BluetoothRegulator.this.calibrationCharacteristic) {
                DebugLog.logInfo(BluetoothRegulator.this.TAG, "Hardware calibration characeristic read");
                if (value[0] == 0) {
                    DebugLog.logInfo(BluetoothRegulator.this.TAG, "Hardware onCharacteristicRead CALIBRATED");
                    BluetoothRegulator.this.onHardwareCalibrated("onCharacteristicRead");
                } else {
                    DebugLog.logInfo(BluetoothRegulator.this.TAG, "Hardware onCharacteristicRead NOT CALIBRATED");
                    AppSettings.getInstance().onSettingChanged("Hardware Not Calibrated");
                }
            }
            // Called on each read completion, as in the write and descriptor callbacks, so the
            // command queue can go on to its next action.
            BluetoothRegulator.this.account.processQueue();
        }

        @Override // android.bluetooth.BluetoothGattCallback
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            BluetoothRegulator.this.account.processQueue();
        }

        @Override // android.bluetooth.BluetoothGattCallback
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // newState 2 and 0 are the connected and disconnected values of BluetoothProfile;
            // services are discovered on every connect, including a retried one.
            if (newState == 2) {
                DebugLog.logInfo(BluetoothRegulator.this.TAG, "STATE_CONNECTED: Discovering services...");
                BluetoothRegulator.this.connectionState.setState(6);
                BluetoothRegulator.this.gatt.discoverServices();
            } else if (newState == 0) {
                // The state is set before the code chooses among the three outcomes below.
                BluetoothRegulator.this.connectionState.setState(1);
                // With data already received, the link gets a full disconnect. With no data and no
                // retry pending, only the listener is told. With no data and retryingConnect still
                // true, it reconnects; that call takes connect's retry path because device and
                // gatt are still set, which clears retryingConnect, so a second early drop is not
                // retried.
                if (BluetoothRegulator.this.hasReceivedData || !BluetoothRegulator.this.retryingConnect) {
                    if (!BluetoothRegulator.this.hasReceivedData) {
                        DebugLog.logInfo(BluetoothRegulator.this.TAG, "STATE_DISCONNECTED: We never received data from veltrix");
                        if (BluetoothRegulator.this.connectionListener != null) {
                            BluetoothRegulator.this.connectionListener.onDisconnected();
                            return;
                        }
                        return;
                    }
                    DebugLog.logInfo(BluetoothRegulator.this.TAG, "STATE_DISCONNECTED: disconnect");
                    // Analytics records a drop only when it happens during a recording in a
                    // release build and was not requested through disconnect.
                    if (DataController.getInstance().recording && BuildFlags.isReleaseBuild() && !BluetoothRegulator.this.disconnectRequested) {
                        AnalyticsLogger.logDisconnect("while_recording");
                    }
                    // Cleared before disconnect(null), which sets it again; the analytics check
                    // above has already read it.
                    BluetoothRegulator.this.disconnectRequested = false;
                    BluetoothRegulator.this.disconnect(null);
                    return;
                }
                DebugLog.logInfo(BluetoothRegulator.this.TAG, "STATE_DISCONNECTED: Failed to connect once... retry connection...");
                BluetoothRegulator bluetoothRegulator = BluetoothRegulator.this;
                bluetoothRegulator.connect(bluetoothRegulator.device);
            }

        }

        @Override // android.bluetooth.BluetoothGattCallback
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Finishes a disconnect that was deferred during recording as soon as a subscription
            // change completes.
            if (BluetoothRegulator.this.disconnectAfterRecording) {
                BluetoothRegulator.this.disconnect(null);
            }
            BluetoothRegulator.this.account.processQueue();
        }

        @Override // android.bluetooth.BluetoothGattCallback
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == 0) {
                // Priority 1 is the high-priority request the log names; a denial is only logged
                // and setup continues.
                if (BluetoothRegulator.this.gatt.requestConnectionPriority(1)) {
                    DebugLog.logInfo(BluetoothRegulator.this.TAG, "CONNECTION_PRIORITY_HIGH granted");
                } else {
                    DebugLog.logInfo(BluetoothRegulator.this.TAG, "CONNECTION_PRIORITY_HIGH denied");
                }
                // Every characteristic of every service is examined. Data, packet type,
                // downsample, calibration, mount location and the standard identity and battery
                // UUIDs are matched by full string, and the setting characteristics by 8-character
                // prefix; a later match for the same UUID replaces an earlier one.
                for (BluetoothGattService service : BluetoothRegulator.this.gatt.getServices()) {
                    List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                    for (BluetoothGattCharacteristic characteristic : characteristics) {
                        String uuid = characteristic.getUuid().toString().toUpperCase();
                        if (uuid.equals("0000FFE1-0000-1000-8000-00805F9B34FB")) {
                            DebugLog.logInfo(BluetoothRegulator.this.TAG, "found v1 data");
                            BluetoothRegulator.this.v1DataCharacteristic = characteristic;
                        } else if (uuid.equals("6E400003-204D-616E-7469-732054656368")) {
                            DebugLog.logInfo(BluetoothRegulator.this.TAG, "found v2 data");
                            BluetoothRegulator.this.v2DataCharacteristic = characteristic;
                            BluetoothRegulator.this.v2CharacteristicCount = characteristics.size();
                            BluetoothRegulator bluetoothRegulator = BluetoothRegulator.this;
                            bluetoothRegulator.v2CharacteristicList = joinUuids(characteristics);
                        } else if (uuid.equals("6E400005-204D-616E-7469-732054656368")) {
                            DebugLog.logInfo(BluetoothRegulator.this.TAG, "found packet type");
                            BluetoothRegulator.this.packetTypeFound = true;
                            BluetoothRegulator.this.packetTypeCharacteristic = characteristic;
                        } else if (uuid.equals("6E400006-204D-616E-7469-732054656368")) {
                            DebugLog.logInfo(BluetoothRegulator.this.TAG, "found downsample");
                            BluetoothRegulator.this.downsampleCharacteristic = characteristic;
                        } else if (uuid.equals("6E40000A-204D-616E-7469-732054656368")) {
                            DebugLog.logInfo(BluetoothRegulator.this.TAG, "found calibration");
                            BluetoothRegulator.this.calibrationCharacteristic = characteristic;
                        } else if (uuid.equals("00002A25-0000-1000-8000-00805F9B34FB")) {
                            DebugLog.logInfo(BluetoothRegulator.this.TAG, "found serial");
                            BluetoothRegulator.this.serialCharacteristic = characteristic;
                        } else {
                            if (uuid.equals("00002A26-0000-1000-8000-00805F9B34FB")) {
                                DebugLog.logInfo(BluetoothRegulator.this.TAG, "found firmware");
                                BluetoothRegulator.this.firmwareCharacteristic = characteristic;
                            } else if (uuid.equals("00002A27-0000-1000-8000-00805F9B34FB")) {
                                DebugLog.logInfo(BluetoothRegulator.this.TAG, "found hardware");
                                BluetoothRegulator.this.hardwareCharacteristic = characteristic;
                            } else if (uuid.equals("00002A24-0000-1000-8000-00805F9B34FB")) {
                                DebugLog.logInfo(BluetoothRegulator.this.TAG, "found product");
                                BluetoothRegulator.this.productCharacteristic = characteristic;
                            } else if (uuid.equals("6E40000D-204D-616E-7469-732054656368")) {
                                DebugLog.logInfo(BluetoothRegulator.this.TAG, "found mount location");
                                BluetoothRegulator.this.mountLocationCharacteristic = characteristic;
                            } else if (uuid.equals("00002A19-0000-1000-8000-00805F9B34FB")) {
                                DebugLog.logInfo(BluetoothRegulator.this.TAG, "found battery");
                                BluetoothRegulator.this.batteryCharacteristic = characteristic;
                            } else if (uuid.startsWith("6E400012")) {
                                BluetoothRegulator.this.ssidCharacteristic = characteristic;
                                Log.i(BluetoothRegulator.this.TAG, "found ssid Char");
                            } else if (uuid.startsWith("6E400013")) {
                                BluetoothRegulator.this.wifiPasswordCharacteristic = characteristic;
                                Log.i(BluetoothRegulator.this.TAG, "found wifi password Char");
                            } else if (uuid.startsWith("6E40001C")) {
                                BluetoothRegulator.this.adminChangePasswordCharacteristic = characteristic;
                                Log.i(BluetoothRegulator.this.TAG, "found wifi admin change password Char");
                            } else if (uuid.startsWith("6E400014")) {
                                BluetoothRegulator.this.wifiStatusCharacteristic = characteristic;
                                Log.i(BluetoothRegulator.this.TAG, "found wifi Char");
                            } else if (uuid.startsWith("6E400015")) {
                                BluetoothRegulator.this.serverIpCharacteristic = characteristic;
                                Log.i(BluetoothRegulator.this.TAG, "found IP Char");
                            } else if (uuid.startsWith("6E400016")) {
                                BluetoothRegulator.this.serverPortCharacteristic = characteristic;
                                Log.i(BluetoothRegulator.this.TAG, "found port Char");
                            } else if (uuid.startsWith("6E400015")) {
                                BluetoothRegulator.this.serverIpCharacteristic = characteristic;
                                Log.i(BluetoothRegulator.this.TAG, "found IP Char");
                            } else if (uuid.startsWith("6E400017")) {
                                BluetoothRegulator.this.serverStartStopCharacteristic = characteristic;
                                Log.i(BluetoothRegulator.this.TAG, "found server start stop Char");
                            } else if (uuid.startsWith("6E400018")) {
                                BluetoothRegulator.this.deviceIpCharacteristic = characteristic;
                                Log.i(BluetoothRegulator.this.TAG, "found veltrix ip char");
                            } else if (uuid.startsWith("6E400019")) {
                                BluetoothRegulator.this.adminPasswordCharacteristic = characteristic;
                                Log.i(BluetoothRegulator.this.TAG, "found admin password char");
                            } else if (uuid.startsWith("6E40001A")) {
                                BluetoothRegulator.this.netmaskCharacteristic = characteristic;
                                Log.i(BluetoothRegulator.this.TAG, "found netmask char");
                            } else {
                                DebugLog.logInfo(BluetoothRegulator.this.TAG, "UNKNWON CHAR FOUND: " + uuid);
                            }

                        }
                    }
                }

                // V2 devices need data, calibration, serial, firmware and hardware, 5 in all,
                // unless the device allows missing characteristics. With fewer, this returns and
                // nothing is subscribed; for example, 4 of 5 found only logs the count.
                if (MantisDevice.getCurrent().isV2()) {
                    int foundCount = 0;
                    if (BluetoothRegulator.this.v2DataCharacteristic != null) {
                        foundCount = 0 + 1;
                    }
                    if (BluetoothRegulator.this.calibrationCharacteristic != null) {
                        foundCount++;
                    }
                    if (BluetoothRegulator.this.serialCharacteristic != null) {
                        foundCount++;
                    }
                    if (BluetoothRegulator.this.firmwareCharacteristic != null) {
                        foundCount++;
                    }
                    if (BluetoothRegulator.this.hardwareCharacteristic != null) {
                        foundCount++;
                    }
                    if (MantisDevice.getCurrent().allowsMissingCharacteristics() || foundCount == 5) {
                        DebugLog.logInfo(BluetoothRegulator.this.TAG, "found all Starting up connection! CALIBRATION");
                        BluetoothRegulator bluetoothRegulator = BluetoothRegulator.this;
                        // Queue order: first the calibration subscription, then the identity and
                        // battery reads, then the mount location, calibration and packet setup
                        // writes and the data subscription that openSensorData adds.
                        bluetoothRegulator.setNotification(bluetoothRegulator.calibrationCharacteristic, true, "Calibration");
                        if (BluetoothRegulator.this.serialCharacteristic != null) {
                            BluetoothRegulator bluetoothRegulator2 = BluetoothRegulator.this;
                            bluetoothRegulator2.readCharacteristic(bluetoothRegulator2.serialCharacteristic, "serial");
                        }
                        if (BluetoothRegulator.this.firmwareCharacteristic != null) {
                            BluetoothRegulator bluetoothRegulator3 = BluetoothRegulator.this;
                            bluetoothRegulator3.readCharacteristic(bluetoothRegulator3.firmwareCharacteristic, "firmware");
                        }
                        if (BluetoothRegulator.this.hardwareCharacteristic != null) {
                            BluetoothRegulator bluetoothRegulator4 = BluetoothRegulator.this;
                            bluetoothRegulator4.readCharacteristic(bluetoothRegulator4.hardwareCharacteristic, "Hardware");
                        }
                        if (BluetoothRegulator.this.batteryCharacteristic != null) {
                            BluetoothRegulator bluetoothRegulator5 = BluetoothRegulator.this;
                            bluetoothRegulator5.readCharacteristic(bluetoothRegulator5.batteryCharacteristic, "Battery");
                        }
                        if (BluetoothRegulator.this.productCharacteristic != null) {
                            BluetoothRegulator bluetoothRegulator6 = BluetoothRegulator.this;
                            bluetoothRegulator6.readCharacteristic(bluetoothRegulator6.productCharacteristic, "Product");
                        }
                        // For V2 devices, ready is signalled here as soon as setup is queued,
                        // apart from the first-data path in onCharacteristicChanged.
                        BluetoothRegulator.this.connectionState.setState(6);
                        BluetoothRegulator.this.notifyListenerReady();
                        BluetoothRegulator.this.configureDeviceMode();
                        BluetoothRegulator.this.openSensorData("connectionSequenceFinished");
                        return;
                    }
                    DebugLog.logInfo(BluetoothRegulator.this.TAG, "found NOT ALL " + foundCount + " need more characteristics");
                    return;
                } else if (BluetoothRegulator.this.v1DataCharacteristic != null) {
                    BluetoothRegulator bluetoothRegulator7 = BluetoothRegulator.this;
                    bluetoothRegulator7.setNotification(bluetoothRegulator7.v1DataCharacteristic, true, "V1Data");
                    BootState.getInstance().sendAddressRequest();
                    BluetoothRegulator.this.connectionState.setState(5);
                }

            }

        }

    };
    /**
     * Declared after the callback but used by it; like the fields above, each is set during
     * discovery and stays null if the device lacks it.
     */
    public BluetoothGattCharacteristic v1DataCharacteristic;
    public BluetoothGattCharacteristic calibrationCharacteristic;
    private BluetoothGattCharacteristic serialCharacteristic;
    private BluetoothGattCharacteristic firmwareCharacteristic;
    private BluetoothGattCharacteristic hardwareCharacteristic;
    public String hardwareName = "Unknown";
    /**
     * Queue that issues every read, write and subscription made here; the GATT callbacks call
     * processQueue on each completion.
     */
    public BleCommandQueue account = new BleCommandQueue();
    public EventLogger logger = EventLogger.getInstance();


    /**
     * onReady follows V2 setup or the first data, and onDisconnected follows a teardown or a drop
     * before any data.
     */
    public interface ConnectionListener {
        void onDisconnected();

        void onReady();
    }

    /**
     * Keys used here are SSID, PASSWORD, MANTIS_IP, NETMASK, SERVER_IP, SERVER_PORT, ADMIN and
     * CHANGE_PASSWORD.
     */
    public interface SettingListener {
        void onSettingChanged(String key, boolean success, String message);
    }

    /**
     * Connection options set at app start; short-id builds use 6-character device ids.
     */
    public static class Config {
        /**
         * Stays 0 until setIdLength is called.
         */
        public int idLength = 0;

        public void setIdLength(int idLength) {
            this.idLength = idLength;
        }
    }

    private Config config = new Config();

    public Config getConfig() {
        return config;
    }

    /**
     * Invokes a method named refresh on the GATT object by reflection and returns its boolean
     * result. getMethod throws instead of returning null when the method is missing, so that case,
     * like any invoke failure, ends in the catch and returns false.
     */
    private boolean refreshGattCache(BluetoothGatt mBluetoothGatt) {
        try {
            Method method = mBluetoothGatt.getClass().getMethod("refresh");

            if (method != null) {
                return (boolean) method.invoke(mBluetoothGatt);
            }
        } catch (Exception localException) {
            Log.e(TAG, "An exception occured while refreshing device");
        }
        return false;
    }

    /**
     * The Handler fields are built with the instance, on the looper of the thread that first calls
     * this.
     */
    public static BluetoothRegulator getInstance() {
        if (instance == null) {
            instance = new BluetoothRegulator();
        }
        return instance;
    }

    /**
     * Runs every 3000 ms once streaming starts. A pass that finds no packet since the previous
     * pass disconnects with reason watchdog; otherwise it clears the mark and reschedules itself.
     * For example, a first packet at t=0 schedules a pass at 3 s, and a packet at 2 s keeps the
     * link, but 3 s of silence ends it at the next pass.
     */
    private void watchdog(boolean isFirstCheck) {
        if (!this.receivedSinceWatchdog) {
            AppSettings.getInstance().onSettingChanged("Watchdog Timed Out");
            Log.i("quinn", "WATCHDOG TRIGGERED!!");
            disconnect("watchdog");
            return;
        }
        this.receivedSinceWatchdog = false;
        this.watchdogHandler.postDelayed(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                BluetoothRegulator.this.watchdog(false);
            }
        }, 3000);
    }

    public void writeByte(int value, BluetoothGattCharacteristic characteristic, String label) {
        // Only the low 8 bits are sent, so 260 becomes the single byte 4.
        byte[] bytes = {(byte) (value & 255)};
        if (characteristic != null) {
            characteristic.setValue(bytes);
            this.account.addAction(new BleAction(2, characteristic, label));
        } else if (!MantisDevice.getCurrent().allowsMissingCharacteristics()) {
            disconnect("write_null");
        }
    }

    /**
     * Clears streamingRequested first, so V2 notifications stop being forwarded before the
     * unsubscribe completes. It then cancels the watchdog and queues the unsubscribe and a battery
     * read.
     */
    public void stopStreaming(String reason) {
        AppSettings.getInstance().onSettingChanged("Stop Streaming (" + reason + ")");
        this.streamingRequested = false;
        this.watchdogHandler.removeCallbacksAndMessages(null);
        if (BuildFlags.testingMode) {
            return;
        }
        setNotification(this.v2DataCharacteristic, false, reason);
        readCharacteristic(this.batteryCharacteristic, "Battery");
    }

    /**
     * Results of both admin characteristics arrive as ADMIN and CHANGE_PASSWORD notifications
     * while subscribed.
     */
    public void listenForAdminPassword(boolean enable) {
        setNotification(this.adminPasswordCharacteristic, enable, "listen for admin password");
        setNotification(this.adminChangePasswordCharacteristic, enable, "listen for admin change password");
    }

    public void updateMountLocation() {
        if (this.mountLocationCharacteristic == null) {
            return;
        }
        // Backwards with a top mount gives 3, a bottom mount that is not backwards gives 0, and a
        // left mount that is not backwards gives 4; with no mount flag set the code is 0 either
        // way.
        AppSettings settings = AppSettings.getInstance();
        // Location codes 0-7; a flipped mount uses the odd codes
        int locationCode = settings.isBackwards() ? settings.isBottomMount() ? 1 : settings.isTopMount() ? 3 : settings.isLeftMount() ? 5 : settings.isRightMount() ? 7 : 0 : settings.isBottomMount() ? 0 : settings.isTopMount() ? 2 : settings.isLeftMount() ? 4 : settings.isRightMount() ? 6 : 0;
        writeByte(locationCode, this.mountLocationCharacteristic, "Change mount location");
    }

    /**
     * Unlike writeByte, a null GATT or characteristic here only logs and never disconnects.
     */
    public void writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] data) {
        if (this.gatt == null) {
            DebugLog.logInfo(this.TAG, "mBluetoothGatt is null");
        } else if (characteristic == null) {
            DebugLog.logInfo(this.TAG, "characteristic is null");
        } else {
            characteristic.setValue(data);
            this.account.addAction(new BleAction(2, characteristic, "Sending a message"));
        }
    }

    /**
     * Has no null check, so the caller must pass a characteristic found during discovery.
     */
    public void writeString(String value, BluetoothGattCharacteristic characteristic) {
        characteristic.setValue(value);
        this.account.addAction(new BleAction(2, characteristic, ""));
    }

    /**
     * Sends raw bytes on the v1 data characteristic, the one subscribed for V1 devices.
     */
    public void sendData(byte[] data) {
        writeCharacteristic(this.v1DataCharacteristic, data);
    }

    public void writeBytes(byte[] data, BluetoothGattCharacteristic characteristic, String label) {
        if (characteristic == null) {
            Log.e(this.TAG, label + " has a null characteristic");
            return;
        }
        characteristic.setValue(data);
        this.account.addAction(new BleAction(2, characteristic, label));
    }

    /**
     * The result comes back as a CHANGE_PASSWORD notification once listenForAdminPassword has
     * subscribed.
     */
    public void changeAdminPassword(String password) {
        BluetoothGattCharacteristic characteristic = this.adminChangePasswordCharacteristic;
        if (characteristic == null) {
            Log.e("VeltrixV3", "TODO: admin_change_password_characteristic is null");
        } else {
            writeString(password, characteristic);
        }
    }

    /**
     * The result comes back as an ADMIN notification, where a first byte of 0 means accepted.
     */
    public void setServerAdminPassword(String password) {
        BluetoothGattCharacteristic characteristic = this.adminPasswordCharacteristic;
        if (characteristic == null) {
            Log.e("VeltrixV3", "TODO: server_admin_password is null");
        } else {
            writeString(password, characteristic);
        }
    }

    /**
     * Queues the IP and port writes, a start byte of 1, then reads of both; the reads report back
     * through settingListener as SERVER_IP and SERVER_PORT.
     */
    public void setServer(String serverIp, String serverPort) {
        writeString(serverIp, this.serverIpCharacteristic);
        writeString(serverPort, this.serverPortCharacteristic);
        writeByte(1, this.serverStartStopCharacteristic, "server start");
        readCharacteristic(this.serverIpCharacteristic, "read server ip");
        readCharacteristic(this.serverPortCharacteristic, "server port");
    }

    /**
     * Queues the SSID and password writes, then device IP and netmask writes when each is given
     * and discovered, then a status byte of 1. Finally it reads back each characteristic it wrote,
     * so the listener sees the stored values in write order.
     */
    public void setWifi(String ssid, String password, byte[] deviceIp, byte[] netmask) {
        ArrayList writtenCharacteristics = new ArrayList();
        writeString(ssid, this.ssidCharacteristic);
        writeString(password, this.wifiPasswordCharacteristic);
        writtenCharacteristics.add(this.ssidCharacteristic);
        writtenCharacteristics.add(this.wifiPasswordCharacteristic);
        if (deviceIp != null) {
            BluetoothGattCharacteristic characteristic = this.deviceIpCharacteristic;
            if (characteristic == null) {
                Log.e("VeltrixV3", "TODO: wifi_veltrix_ip_characteristic");
            } else {
                writeBytes(deviceIp, characteristic, "veltrix_ip");
                writtenCharacteristics.add(this.deviceIpCharacteristic);
            }
        }
        if (netmask != null) {
            BluetoothGattCharacteristic characteristic = this.netmaskCharacteristic;
            if (characteristic == null) {
                Log.e("VeltrixV3", "TODO: wifi_netmask_characteristic");
            } else {
                writeBytes(netmask, characteristic, "netmask");
                writtenCharacteristics.add(this.netmaskCharacteristic);
            }
        }
        writeByte(1, this.wifiStatusCharacteristic, "connect wifi status");
        Iterator it = writtenCharacteristics.iterator();
        while (it.hasNext()) {
            readCharacteristic((BluetoothGattCharacteristic) it.next(), "submit wifi");
        }
    }

    public void notifyListenerReady() {
        ConnectionListener connectionListener = this.connectionListener;
        if (connectionListener != null) {
            connectionListener.onReady();
        }
    }

    /**
     * When the recording check is off and a recording is running, this stops the recording on the
     * main looper and re-runs itself after 300 ms, leaving the link up for now. Otherwise it stops
     * the scan, disconnects and closes the GATT, may clear detection, tells the listener and
     * resets the state.
     */
    public void disconnect(String reason) {
        if (reason != null) {
            AnalyticsLogger.logDisconnect(reason);
        }
        EventLogger.getInstance().log("disconnectBluetooth");
        this.disconnected = true;
        this.disconnectRequested = true;
        // Cleared even on the deferred path, so the battery read in stopStreaming is skipped until
        // the next discovery.
        this.batteryCharacteristic = null;
        if (!BuildFlags.recordingCheckEnabled) {
            if (DataController.getInstance().recording) {
                this.disconnectAfterRecording = true;
                AppSettings.getInstance().onSettingChanged("BR Disconnect called while recording");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        DataController.getInstance().stopRecording();
                        // A session with at least one shot is ended unless ConnectionController
                        // reports it can be resumed.
                        if (!ConnectionController.getInstance().isSessionResumable() && DataController.getInstance().session.getShots().size() > 0) {
                            DataController.getInstance().endSession();
                        }
                    }
                });
                // The re-run comes 300 ms later; a descriptor write that completes first also
                // calls disconnect through disconnectAfterRecording.
                this.disconnectHandler.postDelayed(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        BluetoothRegulator.this.disconnect(null);
                    }
                }, 300);
                return;
            }
            AppSettings.getInstance().onSettingChanged("BR Disconnect called (not recording)");
        }
        this.retryingConnect = false;
        this.connectionState.stopScan();
        setHasReceivedData(false);
        // Both disconnect and close are tried on the current GATT before the field is nulled; a
        // NullPointerException from either is logged.
        try {
            BluetoothGatt gatt = this.gatt;
            if (gatt != null) {
                gatt.disconnect();
            }
            BluetoothGatt gatt2 = this.gatt;
            if (gatt2 != null) {
                gatt2.close();
            }
        } catch (NullPointerException e) {
            DebugLog.logError(this.TAG, e + "", e);
        }
        this.gatt = null;
        // Detection is cleared only for device types that ask for it.
        if (MantisDevice.getCurrent().clearsDetectionOnDisconnect()) {
            DetectionManager.getInstance().clear();
        }
        ConnectionListener connectionListener = this.connectionListener;
        if (connectionListener != null) {
            connectionListener.onDisconnected();
        }
        this.connectionState.setState(1);
        this.disconnectAfterRecording = false;
    }

    /**
     * Clears pending actions before scanning so nothing queued for a previous link is sent to the
     * next device.
     */
    public void startScan() {
        DebugLog.logInfo(this.TAG, "scan");
        this.account.clearQueue();
        this.account.appendLog("Scan");
        AppSettings.getInstance().onSettingChanged("Start Scan");
        this.connectionState.startScan();
    }

    /**
     * With a previous device and a live GATT, the existing client reconnects and retryingConnect
     * is cleared, whatever device is passed. Otherwise the device is stored, scanning stops, and a
     * new GATT client opens with autoConnect false and one retry allowed.
     */
    public boolean connect(BluetoothDevice bluetoothDevice) {
        // Reset before the checks, so even a rejected call leaves no received-data mark.
        setHasReceivedData(false);
        if (!this.connectionState.isAdapterAvailable() || bluetoothDevice == null || bluetoothDevice.getAddress() == null) {
            DebugLog.logInfo(this.TAG, "Connecting to a null device! Stopping!");
            return false;
        }
        EventLogger.getInstance().mark("selectedHardware");
        EventLogger.getInstance().log("start connection reset hardware calibration");
        this.hardwareCalibrated = false;
        this.connectionState.setState(3);
        BluetoothDevice previousDevice = this.device;
        if (previousDevice != null && this.gatt != null) {
            DebugLog.logInfo(this.TAG, "retry connect: " + bluetoothDevice.getName());
            this.retryingConnect = false;
            return this.gatt.connect();
        }
        DebugLog.logInfo(this.TAG, "connect: " + bluetoothDevice.getName());
        this.device = bluetoothDevice;
        this.retryingConnect = true;
        this.connectionState.stopScan();
        this.gatt = this.device.connectGatt(DataController.getInstance().context, false, this.gattCallback);
        // The refresh runs right after connectGatt, and its result is only logged.
        Log.i("quinn", "Refresh Bluetooth Cache worked: " + refreshGattCache(this.gatt));
        return true;
    }

    /**
     * MantisDevice.connect records the selection before the Bluetooth connection is started.
     */
    public boolean selectDevice(MantisDevice sensorDevice) {
        EventLogger.getInstance().log("hardware selected " + sensorDevice.getName());
        MantisDevice.connect(sensorDevice);
        return connect(sensorDevice.getDevice());
    }

    public void setConnectionListener(ConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    public boolean hasAdminChangePasswordCharacteristic() {
        return this.adminChangePasswordCharacteristic != null;
    }

    public void setHardwareCalibrated(boolean hardwareCalibrated) {
        this.hardwareCalibrated = hardwareCalibrated;
    }

    public boolean isStreamStarted() {
        return this.streamStarted;
    }

    public BluetoothDeviceScanner getConnectionState() {
        return this.connectionState;
    }

    public BluetoothGatt getGatt() {
        return this.gatt;
    }

    /**
     * Reads the scanner's state, not the disconnected field.
     */
    public boolean isConnected() {
        return this.connectionState.isReady();
    }

    public boolean isHardwareCalibrated() {
        return this.hardwareCalibrated;
    }

    /**
     * Logs only on a real change; the value is stored either way.
     */
    public void setHasReceivedData(boolean hasReceivedData) {
        if (this.hasReceivedData != hasReceivedData) {
            DebugLog.logInfo(this.TAG, "has_received_data: " + hasReceivedData);
        }
        this.hasReceivedData = hasReceivedData;
    }

    /**
     * Takes effect only while connected with a calibration characteristic; clearing the flag makes
     * the next calibrated notification start the stream again.
     */
    public void resetCalibration() {
        if (this.calibrationCharacteristic != null && isConnected()) {
            DebugLog.logInfo(this.TAG, "resetCalibration");
            Calibrator.getInstance().log("RESET CALIBRATION");
            EventLogger.getInstance().log("Reset Calibrator reset hardware calibration");
            this.hardwareCalibrated = false;
        }
    }

    /**
     * Queues, in order, the mount location write, a 1 on the calibration characteristic, and the H
     * packet setup and subscription.
     */
    public void openSensorData(String reason) {
        updateMountLocation();
        writeByte(1, this.calibrationCharacteristic, "openVeltrixData");
        startHPacketStream("openVeltrixData " + reason);
    }

    /**
     * Queues a subscribe or unsubscribe on the characteristic's configuration descriptor; nothing
     * is queued without a GATT, characteristic or descriptor. cancelDataListener runs before each
     * queued change. Enabling the v2 data characteristic resets the pipe and streamStarted, so the
     * next packet arms a fresh watchdog.
     */
    private void setNotification(BluetoothGattCharacteristic characteristic, boolean enable, String label) {
        if (this.gatt == null) {
            return;
        }
        if (characteristic == null) {
            return;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor != null) {
            String commandLabel = label + ": Subscribe";
            if (!enable) {
                commandLabel = label + ": Unsubscribe";
            }
            BleAction gattCommand = new BleAction(1, descriptor, commandLabel);
            gattCommand.setSubscribe(enable);
            gattCommand.setCharacteristic(characteristic);
            this.account.cancelDataListener();
            if (characteristic == this.v2DataCharacteristic && enable) {
                ShotDataPipe.getInstance().reset();
                this.streamStarted = false;
                gattCommand.setV2Subscribe(true);
            }
            this.account.addAction(gattCommand);
        }
    }

    public void startHPacketStream(String reason) {
        boolean setDownsample;
        boolean setPacketType;
        int packetType;
        if (BuildFlags.testingMode) {
            DebugLog.logInfo(this.TAG, "TESTING DO NOT startHPacketStream");
            return;
        }
        if (MantisDevice.getCurrent().isElite()) {
            setPacketType = true;
            if (this.packetMode.equals("I")) {
                packetType = 6;
            } else {
                packetType = 5;
            }
            setDownsample = true;
        } else {
            packetType = 5;
            setDownsample = false;
            setPacketType = MantisDevice.getCurrent().getGeneration() > 3;
        }
        if (setPacketType) {
            String label = packetType == 5 ? "Changing to H Packets" : "Changing to I Packets";
            DebugLog.logInfo(this.TAG, label);
            writeByte(packetType, this.packetTypeCharacteristic, label);
            MantisDevice.getCurrent().setHardwareMode("H");
        }
        if (setDownsample) {
            writeByte(4, this.downsampleCharacteristic, "Changing to 400 samples");
        }
        AppSettings.getInstance().onSettingChanged("Set H Pipe START STREAMING");
        // The H pipe is installed before subscribing, so the first forwarded packet reaches it.
        ShotDataPipe.setInstance(HPacketPipe.getInstance3());
        startNotifications("AfterHPackets");
    }

    /**
     * Elite devices need both the packet type and downsample characteristics or nothing is queued;
     * they get packet type 2 and downsample code 9. Non-elite devices fall back to the H stream.
     */
    public void startEPacketStream() {
        if (BuildFlags.testingMode) {
            DebugLog.logInfo(this.TAG, "NO TESTING startEPacketStream");
        } else if (MantisDevice.getCurrent().isElite()) {
            if (this.packetTypeCharacteristic == null || this.downsampleCharacteristic == null) {
                DebugLog.logInfo(this.TAG, "STOP Starting E Packet Stream");
                return;
            }
            DebugLog.logInfo(this.TAG, "Elite! Starting E Packet Stream " + this.hardwareCalibrated);
            AppSettings.getInstance().onSettingChanged("Set E Pipe");
            ShotDataPipe.setInstance(EPacketPipe.getInstance2());
            writeByte(2, this.packetTypeCharacteristic, "Changing to E Packets");
            writeByte(9, this.downsampleCharacteristic, "Changing to 200 samples");
            MantisDevice.getCurrent().setHardwareMode("E");
            startNotifications("AfterEPackets");
            DebugLog.logInfo(this.TAG, "Elite! Starting E Packet Stream DONE");
        } else {
            DebugLog.logInfo(this.TAG, "Non Elite! Starting H Packet Stream instead " + this.hardwareCalibrated);
            startHPacketStream("startEPacketStream");
        }
    }

    /**
     * streamingRequested is set before the testing-mode return, so forwarding is on even when no
     * subscription is queued.
     */
    public void startNotifications(String reason) {
        this.streamingRequested = true;
        this.watchdogHandler.removeCallbacksAndMessages(null);
        if (BuildFlags.testingMode) {
            return;
        }
        DebugLog.logInfo(this.TAG, "Starting notifications");
        setNotification(this.v2DataCharacteristic, true, reason);
    }

    /**
     * Detection is cleared first. Pistols and rifles then get their defaults, and fire-type-two
     * devices switch detection to fire type 2 only when a current algorithm exists with another
     * fire type.
     */
    private void configureDeviceMode() {
        DetectionManager.getInstance().clear();
        if (MantisDevice.getCurrent().isPistol()) {
            AppSettings.getInstance().resetToPistolDefaults();
            return;
        }
        if (MantisDevice.getCurrent().isRifle()) {
            AppSettings.getInstance().resetToRifleDefaults();
        } else if (MantisDevice.getCurrent().usesFireTypeTwo()) {
            DetectionAlgorithm detectionAlgorithm = DetectionAlgorithm.getCurrent();
            if (detectionAlgorithm == null || detectionAlgorithm.fireType == 2) {
                return;
            }
            DetectionManager.getInstance().selectByFireType(2);
        }
    }

    /**
     * The result arrives in onCharacteristicRead; a null characteristic is logged and skipped.
     */
    public void readCharacteristic(BluetoothGattCharacteristic characteristic, String label) {
        if (characteristic == null) {
            Log.e(this.TAG, label + " has a null characteristic");
            return;
        }

        this.account.addAction(new BleAction(3, characteristic, label));
    }

    /**
     * Reached from a calibration notification or read that reports byte 0. It sets the flag before
     * starting the H stream, so later calibration notifications are no longer intercepted.
     */
    private void onHardwareCalibrated(String source) {
        this.hardwareCalibrated = true;
        DebugLog.logInfo(this.TAG, source + " hardware_calibrated... subscribe to data");
        EventLogger.getInstance().flush();
        AppSettings.getInstance().onSettingChanged("Hardware Calibrated");
        Calibrator.getInstance().onHardwareCalibrated();
        startHPacketStream("calibratedHardware " + source);
    }

}
