/*
 * Scans for Bluetooth LE devices, keeps those whose advertised name starts with a fixed six-letter
 * prefix, and reports them to a ScanListener sorted by signal strength. init must run first to
 * build the scanner and its callback. startScan then clears the list, starts the LE scan and arms
 * a timeout. The callback wraps each new match with its RSSI and a model name read from
 * manufacturer data, and the first match schedules a report one second later. Reporting, whether
 * from that delay or from the timeout, stops the scan, resolves names and hands the list to the
 * listener.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Handler;

import app.training.AppSettings;
import app.util.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;

public class BluetoothDeviceScanner
{
    private BluetoothAdapter adapter;
    private BluetoothLeScanner leScanner;
    private ScanCallback scanCallback;
    private ScanListener listener;
    private String TAG = "BluetoothScanner";
    /**
     * Holds MantisDevice entries as a raw list, so the loops cast it. getDevices and the listener
     * get this same list object, so clearDevices or a new startScan also empties what they hold.
     */
    private ArrayList devices = new ArrayList<>();
    /**
     * Static, so the grown timeout is shared by every scanner instance and carries over between
     * scans.
     */
    private static long scanTimeoutMs = 10000;
    /**
     * Used only for the no-result timeout, which addDevice cancels once any match arrives.
     */
    private Handler timeoutHandler = new Handler();
    private Handler delayHandler = new Handler();
    /**
     * Starts at 1. startScan sets 2 and isReady checks for 6; other values come only from callers
     * of setState.
     */
    private int state = 1;
    private boolean scanning = false;
    /**
     * Maps the string read from manufacturer data to the model name used; any string not found
     * here becomes V1 in getModelName.
     */
    private Hashtable modelNames = new Hashtable<>();

    public BluetoothDeviceScanner()
    {
        modelNames.put("X2", "X2");
        modelNames.put("X3", "X3");
        modelNames.put("X7", "X7");
        modelNames.put("X8", "X8");
        modelNames.put("X10", "X10");
        modelNames.put("X11", "X11");
        modelNames.put("D1", "DFMX");
        modelNames.put("BBX", "BBX");
        modelNames.put("TORX", "TORX");
        modelNames.put("XWP", "XWP");
        modelNames.put("V1", "V1");
    }

    private void addDevice(BluetoothDevice device, int signal, String modelName)
    {
        AppSettings.getInstance().setSerialNumber(null);
        DebugLog.logInfo(TAG, "BluetoothScanner: foundDevice: "+device.getName());
        // Cancels the empty-scan timeout, so a scan that found something is ended only by the
        // delayed report below.
        timeoutHandler.removeCallbacksAndMessages(null);

        MantisDevice bd = new MantisDevice(device, signal, modelName);
        devices.add(bd);

        //Delay for a little while, so that we have a chance to collect more mantiii :)
        if (devices.size() == 1)
            delayHandler.postDelayed(new Runnable() {
                public void run()
                {
                    reportDevices();
                }
            }, 1000);
    }

    private boolean isNewMantisDevice(BluetoothDevice device)
    {
        String name = device.getName();

        // Names of five characters or fewer are rejected here, which also keeps substring(0,6) in
        // range; for example "abc12" returns false before the prefix check.
        if (name == null || name.length() <= 5)
            return false;

        if(!name.substring(0,6).equalsIgnoreCase("mantis"))
            return false;

        //Check if we already have one in the list
        for(MantisDevice md : (ArrayList<MantisDevice>)devices)
            if(md.getAddress().equals(device.getAddress()))
                return false;

        // Reached only when no listed entry shares this address, so repeated advertisements add a
        // device once per scan.
        return true;
    }

    //We have either timed out, or we are completely done scanning
    private void reportDevices()
    {
        //Stop Scanning
        stopScan();

        // Read once and passed to every entry, so all devices resolve their names against the same
        // value.
        String previousSerial = MantisDevice.getLastName();

        //Update all devices with the last known name
        for(MantisDevice md : (ArrayList<MantisDevice>)devices)
        {
            md.resolveName(previousSerial);
        }

        //Sort devices by signal strength
        Collections.sort(devices, new SignalStrengthComparator());

        //Report
        if(listener != null)
            listener.onDevicesFound(devices);
    }

    //public methods
    public void clearDevices()
    {
        devices.clear();
    }

    public ArrayList getDevices()
    {
        return devices;
    }

    /**
     * Builds a string from the bytes, skipping zeros, and looks it up in modelNames; null data or
     * an unknown string gives V1. For example {'D','1',0,0} becomes "D1" and maps to DFMX, while
     * {'X','9'} is not listed and gives V1.
     */
    public String getModelName(byte[] serialNumberBytes)
    {
        if(serialNumberBytes == null)
            return "V1";

        StringBuilder modelName = new StringBuilder();

        for (int n = 0; n < serialNumberBytes.length; n++)
        {
            if (serialNumberBytes[n] == 0)
                continue;

            // Each byte is cast straight to a char, one character per byte.
            modelName.append((char)serialNumberBytes[n]);
        }

        String modelString = (String)modelNames.get(modelName.toString());

        if(modelString != null)
            return modelString;
        else
            return "V1";

    }

    public boolean isReady()
    {
        return state == 6;
    }

    public boolean isScanning()
    {
        return scanning;
    }

    public boolean isAdapterAvailable()
    {
        return (adapter != null);
    }

    /**
     * Must run before startScan, which calls leScanner without a null check. With no adapter it
     * returns early and leaves leScanner and scanCallback null, which isAdapterAvailable and
     * stopScan test for.
     */
    public void init(BluetoothManager manager)
    {
        //Get Adapter
        adapter = manager.getAdapter();

        if(adapter == null)
            return;

        //Setup listeners
        leScanner = adapter.getBluetoothLeScanner();
        scanCallback = new ScanCallback() {
            @Override
            public void onScanFailed(int errorCode)
            {
                // Errors are only logged and the timeout stays armed, so a failed scan still ends
                // in reportDevices when the timeout fires.
                DebugLog.logInfo(TAG, "Error Code: " + errorCode);
            }

            // Runs for every advertisement; devices already listed or lacking the name prefix are
            // dropped before any parsing.
            @Override
            public void onScanResult(int callbackType, ScanResult result)
            {
                //Grab the device
                BluetoothDevice device = result.getDevice();

                //Check if we have a NEW mantis device
                if(!isNewMantisDevice(device))
                    return;

                //Grab model from manufacturer data
                int isMantis = Integer.parseInt("0761", 16); //set manufacturer id;
                // Kept when the result carries no scan record.
                String modelName = "V1";

                if ( result.getScanRecord() != null)
                {
                    // getManufacturerSpecificData returns null when that id is absent, and
                    // getModelName then also yields V1.
                    byte[] data = result.getScanRecord().getManufacturerSpecificData(isMantis);
                    modelName = getModelName(data);
                }
                else
                    DebugLog.logInfo(TAG, "no scanRecord for model");

                //Add the device to our list
                addDevice(device, result.getRssi(), modelName);
            }
        };
    }

    public void setListener(ScanListener listener)
    {
        this.listener = listener;
    }

    /**
     * Notifies the listener on every call, even when the value is unchanged.
     */
    public void setState(int state)
    {
        this.state = state;

        if(listener != null)
            listener.onStateChanged(state);
    }

    //Actual Scanning Stuff
    void startScan()
    {
        scanning = true;

        DebugLog.logInfo(TAG, "scan");

        // Discards the previous results, including the list already handed to the listener.
        devices.clear();

        //Start Scanning
        leScanner.startScan(scanCallback);

        //See if scan succeeded
        timeoutHandler.postDelayed(new Runnable()
        {
            // Fires only if no match arrived within scanTimeoutMs, since addDevice cancels it; the
            // listener then gets an empty list.
            public void run()
            {
                DebugLog.logInfo(TAG, "We did not find any mantis :(");
                reportDevices();

                //Increase the timeout value, up to 12 seconds
                scanTimeoutMs += 3000;
                // The first timeout raises 10000 to 13000, which is capped to 12000, so every
                // later scan waits 12 s.
                if (scanTimeoutMs > 12000)
                    scanTimeoutMs = 12000;
            }
        }, scanTimeoutMs);

        setState(2);
    }

    public void stopScan()
    {
        scanning = false;
        // Clearing both handlers keeps a pending timeout or delayed report from calling
        // reportDevices again after the scan has stopped.
        timeoutHandler.removeCallbacksAndMessages(null);
        delayHandler.removeCallbacksAndMessages(null);

        DebugLog.logInfo(TAG, "stopScanning");
        // Before init (no connect screen opened yet) there is no scanner and nothing to stop.
        if (leScanner == null)
            return;
        try
        {
            // An IllegalStateException from stopScan is logged instead of being thrown to the
            // caller.
            leScanner.stopScan(scanCallback);
        }
        catch (IllegalStateException ex)
        {
            DebugLog.logError(TAG, ex+"", ex);
        }
    }

    //interface methods
    public interface ScanListener
    {
        /**
         * Receives the scanner's own list, sorted strongest signal first.
         */
        void onDevicesFound(ArrayList devices);
        void onStateChanged(int state);
    }

    //Private CLasses
    private class SignalStrengthComparator implements Comparator
    {
        /**
         * Orders by raw RSSI in descending order, so -40 sorts ahead of -70. Equal values return 0
         * and keep their order, because Collections.sort is stable.
         */
        public int compareSignal(MantisDevice m1, MantisDevice m2)
        {
            if (m1.getRawRssi() > m2.getRawRssi())
                return -1;

            if (m1.getRawRssi() < m2.getRawRssi())
                return 1;

            return 0;
        }

        @Override
        public int compare(Object o1, Object o2)
        {
            // The casts rely on the list holding only MantisDevice entries, which addDevice
            // ensures.
            return compareSignal((MantisDevice)o1, (MantisDevice)o2);
        }
    }
}
