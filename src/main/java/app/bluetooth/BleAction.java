/*
 * Describes one queued BLE GATT operation for BleCommandQueue. An integer type code picks
 * descriptor write, characteristic write or read, and two flags mark subscribe and v2 subscribe
 * actions. The descriptor constructor leaves the characteristic null, so setCharacteristic must be
 * called before queueing, because BleCommandQueue.addAction drops actions that have no
 * characteristic.
 */
package app.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

public class BleAction
{
    private int                     type;
    private BluetoothGattDescriptor descriptor;
    private BluetoothGattCharacteristic characteristic;
    private String                  label;
    /**
     * Checked by the queue only for descriptor writes, where it arms the two-second data listener.
     */
    private boolean                 v2Subscribe = false;
    /**
     * Passed to setCharacteristicNotification when a descriptor write runs, turning local
     * notifications on or off.
     */
    private boolean subscribe = false;

    // 1 = descriptor write, 2 = write, 3 = read

    public BleAction(final int type, final BluetoothGattDescriptor descriptor, final String label) {
        super();
        this.type = type;
        this.descriptor = descriptor;
        this.label = label;
    }

    public BleAction(final int type, final BluetoothGattCharacteristic characteristic, final String label) {
        super();
        this.type = type;
        this.characteristic = characteristic;
        this.label = label;
    }

    public BluetoothGattCharacteristic getCharacteristic(){
        return characteristic;
    }

    public BluetoothGattDescriptor getDescriptor() {
        return descriptor;
    }

    public String getLabel() {
        return this.label;
    }

    public boolean isRead(){
        return this.type == 3;
    }

    public boolean isSubscribe(){
        return subscribe;
    }
    public boolean isV2Subscribe(){ return v2Subscribe; }

    public boolean isWrite() {
        return this.type == 2;
    }

    public boolean isDescriptorWrite(){
        return this.type == 1;
    }

    public void setCharacteristic(BluetoothGattCharacteristic characteristic) {
        this.characteristic = characteristic;
    }

    public void setSubscribe(boolean subscribe) {
        this.subscribe = subscribe;
    }

    public void setV2Subscribe(boolean v2) {
        v2Subscribe = v2;
    }
}
