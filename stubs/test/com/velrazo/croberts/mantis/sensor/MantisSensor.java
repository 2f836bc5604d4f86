package com.velrazo.croberts.mantis.sensor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import app.bluetooth.BluetoothDeviceScanner;
import app.bluetooth.BluetoothRegulator;
import app.bluetooth.MantisDevice;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowLooper;

/**
 * Stand-in for the BLE motion sensor, which these machines do not have. It lives in stubs/test, the
 * test-scope source root of stubs/, because it is built on Robolectric's Bluetooth shadows (a
 * test-scope library), so it cannot join the main code: the phone's
 * adapter is switched on, the sensor advertises to the app's LE scans (name "Mantis ...", its model
 * in the manufacturer data of company 0x0761), and when the app connects it serves the GATT
 * services the app reads and writes: device information and battery, the data service (data
 * stream, packet type, sample rate, hardware calibration, mount location), the Wi-Fi and server
 * settings, or on a V1 the one serial characteristic with its boot exchange. It answers each read
 * from what it holds, keeps what the app writes, acts on the writes that command it, and while the
 * app subscribes it streams H/I, E or V1 packets built from the motion it is given (held steady
 * when it has none), on the main looper in virtual time.
 */
public final class MantisSensor {
  public static final String ADDRESS = "C4:7F:51:4B:D2:15";
  private static final String NUS = "-204D-616E-7469-732054656368";
  private static final double SHOT_JOLT = 0.5;
  private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

  // What the sensor reports about itself; change before the app connects.
  public final String model;
  public String name = "Mantis 48213";
  public String firmware = "4";
  public String hardware = "2";
  public String serial = "MX-48213";
  public String product = "Mantis";
  public int battery = 87;
  public String adminPassword = "mantis";
  /** V1 only: answer the app's 'A' with '>' and wait for the firmware fix exchange. */
  public boolean needsFirmwareFix = false;

  private final Handler handler = new Handler(Looper.getMainLooper());
  private final BluetoothDevice device;
  private final Map<UUID, byte[]> held = new HashMap<>();
  private final Set<UUID> subscribed = new HashSet<>();
  private final ArrayDeque<Motion> queue = new ArrayDeque<>();

  private BluetoothGatt gatt;
  private BluetoothGattCallback app;
  private boolean powered = true;
  private boolean connected;
  private boolean streaming;
  private boolean hardwareCalibrated;
  private char packetType = 'H';
  private int downsample;
  private int sequence;
  private int dropNext;
  private int sent;
  private double clock;
  private long frame;
  private long pendingShot = -1;
  private long lastShot = -1;
  private double motionStart;
  private Motion motion;
  private Motion.Reading last = Motion.hold(0).at(0);

  private MantisSensor(String model) {
    this.model = model;
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    device = adapter.getRemoteDevice(ADDRESS);
    shadowOf(device).setName(name);
    shadowOf(device).setGattConnectionInterceptor(this::attach);
  }

  /**
   * Switches the phone's Bluetooth on (adapter on, LE permissions granted) and puts a sensor of
   * this model ("X10", "X7", "X11", "BBX", "D1", "V1", ...) in range, advertising.
   */
  public static MantisSensor install(String model) {
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
        Manifest.permission.BLUETOOTH_CONNECT);
    MantisSensor sensor = new MantisSensor(model);
    sensor.advertise();
    return sensor;
  }

  /**
   * Connects the app to this sensor the way ConnectFragment's "Connect" does when it is the one
   * sensor in range (scan, then select it), and runs the link up: device information read, mount
   * written, hardware and software calibration on a steady hold (about 4.5 s of virtual time).
   */
  public void connectApp() {
    BluetoothDeviceScanner scanner = BluetoothRegulator.getInstance().getConnectionState();
    scanner.init((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE));
    BluetoothRegulator.getInstance().startScan();
    ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
    BluetoothRegulator.getInstance().selectDevice((MantisDevice) scanner.getDevices().get(0));
    ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
  }

  /** Moves the sensor through {@code m} once the motions given before it are done. */
  public void perform(Motion m) {
    queue.add(m);
  }

  /** The radio loses the next {@code n} data packets (their sequence numbers are used up). */
  public void dropPackets(int n) {
    dropNext += n;
  }

  /** The sensor is switched off: the link drops and it stops advertising. */
  public void turnOff() {
    powered = false;
    streaming = false;
    if (connected) shadowOf(gatt).notifyDisconnection(ADDRESS);
  }

  public BluetoothDevice device() {
    return device;
  }

  public boolean isConnected() {
    return connected;
  }

  public boolean isStreaming() {
    return streaming;
  }

  public char packetType() {
    return packetType;
  }

  public boolean isHardwareCalibrated() {
    return hardwareCalibrated;
  }

  /** What the sensor holds for a characteristic, by its short id ("000D" mount, "0012" SSID on an X11, "2A25"...). */
  public byte[] held(String shortId) {
    return held.get(uuid(shortId));
  }

  /** Data packets sent so far (lost ones not counted). */
  public int packetsSent() {
    return sent;
  }

  // ---- advertising -------------------------------------------------------------------------

  private void advertise() {
    if (!powered) return;
    if (!connected) {
      BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
      if (scanner != null) {
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advert()), -55, 0);
        for (ScanCallback cb : new ArrayList<>(shadowOf(scanner).getScanCallbacks())) {
          cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
      }
    }
    handler.postDelayed(this::advertise, 100);
  }

  private byte[] advert() {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(new byte[] {2, 0x01, 0x06}, 0, 3);
    byte[] n = name.getBytes(StandardCharsets.UTF_8);
    out.write(n.length + 1);
    out.write(0x09);
    out.write(n, 0, n.length);
    if (!model.equals("V1")) {
      byte[] m = model.getBytes(StandardCharsets.US_ASCII);
      out.write(m.length + 3);
      out.write(0xFF);
      out.write(0x61);
      out.write(0x07);
      out.write(m, 0, m.length);
    }
    return out.toByteArray();
  }

  // ---- the GATT server -------------------------------------------------------------------------

  private void attach(BluetoothGatt newGatt) {
    if (!powered) return;
    gatt = newGatt;
    ShadowBluetoothGatt shadow = shadowOf(newGatt);
    app = shadow.getGattCallback();
    shadow.setGattCallback(new Link());
    subscribed.clear();
    streaming = false;
    for (BluetoothGattService s : services()) shadow.addDiscoverableService(s);
    handler.postDelayed(() -> shadow.notifyConnection(ADDRESS), 50);
  }

  private List<BluetoothGattService> services() {
    List<BluetoothGattService> list = new ArrayList<>();
    int r = BluetoothGattCharacteristic.PROPERTY_READ;
    int w = BluetoothGattCharacteristic.PROPERTY_WRITE;
    int n = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
    if (model.equals("V1")) {
      list.add(service("FFE0", new String[] {"FFE1"}, new int[] {r | w | n}));
      return list;
    }
    list.add(service("180A", new String[] {"2A24", "2A25", "2A26", "2A27"}, new int[] {r, r, r, r}));
    list.add(service("180F", new String[] {"2A19"}, new int[] {r | n}));
    list.add(service("0001", new String[] {"0003", "0005", "0006", "000A", "000D"},
        new int[] {r | n, r | w, r | w, r | w | n, r | w}));
    if (model.equals("X11")) {
      // the model with Wi-Fi: network and server settings, admin password
      list.add(service("0011",
          new String[] {"0012", "0013", "0014", "0015", "0016", "0017", "0018", "0019", "001A", "001C"},
          new int[] {r | w, r | w, r | w, r | w, r | w, r | w, r | w, w | n, r | w, w | n}));
    }
    held.put(uuid("2A24"), bytes(product));
    held.put(uuid("2A25"), bytes(serial));
    held.put(uuid("2A26"), bytes(firmware));
    held.put(uuid("2A27"), bytes(hardware));
    held.put(uuid("2A19"), new byte[] {(byte) battery});
    held.put(uuid("000A"), new byte[] {(byte) (hardwareCalibrated ? 0 : 1)});
    held.put(uuid("0018"), new byte[4]);
    held.put(uuid("001A"), new byte[4]);
    return list;
  }

  private BluetoothGattService service(String id, String[] ids, int[] props) {
    BluetoothGattService s = new BluetoothGattService(uuid(id), BluetoothGattService.SERVICE_TYPE_PRIMARY);
    for (int i = 0; i < ids.length; i++) {
      BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid(ids[i]), props[i],
          BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
      if ((props[i] & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
        c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
      }
      c.setValue(new byte[0]);
      s.addCharacteristic(c);
    }
    return s;
  }

  private static UUID uuid(String id) {
    if (id.startsWith("2A") || id.startsWith("18") || id.startsWith("FF")) {
      return UUID.fromString("0000" + id + "-0000-1000-8000-00805F9B34FB");
    }
    return UUID.fromString("6E40" + id + NUS);
  }

  private static byte[] bytes(String s) {
    return s.getBytes(StandardCharsets.UTF_8);
  }

  private static String id(BluetoothGattCharacteristic c) {
    return c.getUuid().toString().substring(4, 8).toUpperCase();
  }

  private BluetoothGattCharacteristic characteristic(String id) {
    for (BluetoothGattService s : gatt.getServices()) {
      BluetoothGattCharacteristic c = s.getCharacteristic(uuid(id));
      if (c != null) return c;
    }
    return null;
  }

  /** A notification, if the app subscribed to it. */
  private void notifyApp(String id, byte[] value) {
    BluetoothGattCharacteristic c = characteristic(id);
    if (c == null || !subscribed.contains(c.getUuid()) || !connected) return;
    c.setValue(value);
    app.onCharacteristicChanged(gatt, c, value);
  }

  private void onWrite(BluetoothGattCharacteristic c, byte[] value) {
    String id = id(c);
    held.put(c.getUuid(), value);
    int b = value.length > 0 ? value[0] & 0xFF : -1;
    switch (id) {
      case "0005":
        packetType = b == 2 ? 'E' : b == 6 ? 'I' : 'H';
        break;
      case "0006":
        downsample = b;
        break;
      case "000A":
        // a 1 starts the on-board calibration; done, the sensor reports 0 on the characteristic
        if (b == 1) {
          handler.postDelayed(() -> {
            hardwareCalibrated = true;
            held.put(c.getUuid(), new byte[] {0});
            notifyApp("000A", new byte[] {0});
          }, 300);
        }
        break;
      case "0016":
        // the port is kept as a C string
        held.put(c.getUuid(), Arrays.copyOf(value, value.length + 1));
        break;
      case "0019":
        handler.postDelayed(() -> notifyApp("0019",
            new byte[] {(byte) (adminPassword.equals(new String(value, StandardCharsets.UTF_8)) ? 0 : 1)}), 20);
        break;
      case "001C":
        adminPassword = new String(value, StandardCharsets.UTF_8);
        handler.postDelayed(() -> notifyApp("001C", new byte[] {0}), 20);
        break;
      case "FFE1":
        onV1Command(value);
        break;
      default:
        break;
    }
  }

  private void onV1Command(byte[] value) {
    String text = new String(value, StandardCharsets.ISO_8859_1);
    byte[] reply = null;
    if (text.equals("A")) {
      if (needsFirmwareFix) {
        reply = new byte[] {'>'};
      } else {
        startStream();
      }
    } else if (value.length == 3 && value[0] == 'C') {
      reply = String.format("%02x%02x", value[1] & 0xFF, value[2] & 0xFF).getBytes(StandardCharsets.US_ASCII);
    } else if (text.equals("V")) {
      reply = new byte[] {'Y'};
    } else if (text.equals("E")) {
      needsFirmwareFix = false;
      startStream();
    }
    if (reply != null) {
      byte[] r = reply;
      handler.postDelayed(() -> notifyApp("FFE1", r), 20);
    }
  }

  private void onSubscribe(BluetoothGattCharacteristic c, boolean on) {
    if (on) subscribed.add(c.getUuid());
    else subscribed.remove(c.getUuid());
    if (id(c).equals("0003")) {
      if (on) startStream();
      else streaming = false;
    }
  }

  // ---- streaming -------------------------------------------------------------------------------

  private void startStream() {
    if (streaming) return;
    streaming = true;
    handler.post(this::tick);
  }

  private int rate() {
    if (model.equals("V1")) return 100;
    if (downsample == 9) return 200;
    if (downsample == 4) return 400;
    return packetType == 'E' ? 200 : 400;
  }

  private void tick() {
    if (!streaming || !connected || !powered) {
      streaming = false;
      return;
    }
    int perPacket = model.equals("V1") ? 4 : packetType == 'E' ? 6 : model.equals("X11") ? 24 : 12;
    int rate = rate();
    List<Motion.Reading> samples = new ArrayList<>();
    Motion.Reading previous = last;
    for (int i = 0; i < perPacket; i++) samples.add(next(rate));
    List<byte[]> packets = new ArrayList<>();
    if (model.equals("V1")) {
      packets.addAll(Arrays.asList(SensorPackets.v1(sequence, samples)));
      sequence += 3;
    } else if (packetType == 'E') {
      packets.add(SensorPackets.e(sequence++, samples, sequence));
    } else {
      int range = Integer.parseInt(firmware.trim()) >= 4 ? 180 : 360;
      int shotByte = model.equals("BBX") ? bbxShotByte(previous, samples, rate) : 255;
      packets.add(SensorPackets.h(packetType, sequence++, previous, samples, range, shotByte));
    }
    String data = model.equals("V1") ? "FFE1" : "0003";
    for (byte[] p : packets) {
      if (dropNext > 0) {
        dropNext--;
        continue;
      }
      sent++;
      notifyApp(data, p);
    }
    handler.postDelayed(this::tick, Math.round(perPacket * 1000.0 / rate));
  }

  /**
   * A BBX detects each shot on board: a jolt of {@code SHOT_JOLT} g or more (the change in
   * acceleration from one frame to the next, summed over the axes), a quarter second after the
   * last one at the earliest. It reports the shot in the first packet that holds a frame past the
   * 22 frames after it, and the shot byte counts the frames that packet holds past those 22 (the
   * hold frames, 1 or more: the app takes no shot on 0); a packet with no shot to report carries
   * 255.
   */
  private int bbxShotByte(Motion.Reading previous, List<Motion.Reading> samples, int rate) {
    Motion.Reading before = previous;
    for (Motion.Reading r : samples) {
      if (pendingShot < 0 && (lastShot < 0 || frame - lastShot >= rate / 4)
          && SensorPackets.jolt(before, r) >= SHOT_JOLT) {
        pendingShot = frame;
      }
      before = r;
      frame++;
    }
    long confirmed = pendingShot + 22;
    if (pendingShot < 0 || confirmed >= frame - 1) return 255;
    lastShot = pendingShot;
    pendingShot = -1;
    return (int) (frame - 1 - confirmed);
  }

  private Motion.Reading next(int rate) {
    if (motion != null && clock - motionStart >= motion.seconds() - Motion.EPSILON) motion = null;
    if (motion == null && !queue.isEmpty()) {
      motion = queue.poll();
      motionStart = clock;
    }
    last = motion != null ? motion.at(clock - motionStart) : Motion.hold(0).at(clock);
    clock += 1.0 / rate;
    return last;
  }

  /** Sits between the phone's GATT client and the app's callback: the sensor sees each request. */
  private final class Link extends BluetoothGattCallback {
    @Override
    public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
      connected = newState == BluetoothProfile.STATE_CONNECTED && powered;
      if (!connected) {
        streaming = false;
        subscribed.clear();
      }
      handler.post(() -> app.onConnectionStateChange(g, status, newState));
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt g, int status) {
      handler.post(() -> app.onServicesDiscovered(g, status));
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
      byte[] value = c.getValue();
      handler.post(() -> {
        onWrite(c, value);
        app.onCharacteristicWrite(g, c, status);
      });
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
      handler.post(() -> {
        byte[] answer = held.getOrDefault(c.getUuid(), new byte[0]);
        c.setValue(answer);
        app.onCharacteristicRead(g, c, answer, status);
      });
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
      boolean on = !Arrays.equals(d.getValue(), BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
      handler.post(() -> {
        onSubscribe(d.getCharacteristic(), on);
        app.onDescriptorWrite(g, d, status);
      });
    }
  }
}
