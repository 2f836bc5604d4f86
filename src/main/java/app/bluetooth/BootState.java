/*
 * Runs a singleton handshake over BluetoothRegulator. It checks a device's first reply and, when
 * that reply starts with '>', steps through a three-part exchange before returning to normal
 * running. sendAddressRequest begins it by sending 'A' and entering STATE_CHECK. Each later packet
 * passed to receive is handled 100 ms later on the handler, and the current state decides what
 * that packet must contain. A packet that does not match leaves the state unchanged, so the next
 * packet is checked against the same step.
 */
package app.bluetooth;

import android.os.Handler;

import app.util.DebugLog;

public class BootState
{
    private static BootState instance;

    private Handler handler = new Handler();
    private String TAG = "BootState";
    private boolean enabled = false;
    /**
     * Starts in STATE_RUNNING, so isActive is false until sendAddressRequest moves to STATE_CHECK.
     */
    private int state = STATE_RUNNING;

    public static int STATE_CHECK = 0;
    public static int STATE_SEND_V = 1;
    public static int STATE_AWAIT_Y = 2;
    public static int STATE_RUNNING = 4;

    //Singleton Creator
    public static BootState getInstance()
    {
        if (instance == null)
            instance = new BootState();

        return instance;
    }

    private void handleResponse(byte[] data)
    {
        int n = 0;
        byte firstByte = data[n];

        if (isChecking())
        {
            // Only the first byte is checked; any other first byte ends the check as running
            // normally.
            if (firstByte == '>')
            {
                DebugLog.logInfo(TAG, "heard '>' we need to fix the firmware");
                setEnabled(true);
                setState(STATE_SEND_V);
                BluetoothRegulator.getInstance().setHasReceivedData(true);
                // Marks the regulator as having received data and sets its connection state to 6
                // before the three-byte command is sent.
                BluetoothRegulator.getInstance().getConnectionState().setState(6);
                BluetoothRegulator.getInstance().sendData(new byte[]{'C', 0x1F, (byte) 0x8E});
            }
            else
            {
                DebugLog.logInfo(TAG, "mantis is running correctly");
                setState(STATE_RUNNING);
                setEnabled(false);
            }
        }
        else if (isWaitingV())
        {
            // The reply must be exactly these four characters; any other packet is logged byte by
            // byte and this step repeats on the next packet.
            if (data.length == 4 && data[0] == '1' && data[1] == 'f' && data[2] == '8' && data[3] == 'e')
            {
                DebugLog.logInfo(TAG, "Sending 'V'");
                setState(STATE_AWAIT_Y);
                BluetoothRegulator.getInstance().sendData("V".getBytes());
            }
            else
            {
                for (; n < data.length; n++)
                    DebugLog.logInfo(TAG, "FAILURE: " + data[n]);
            }
        }
        else if (isWaitingY())
        {
            if (firstByte == 'Y')
            {
                DebugLog.logInfo(TAG, "firmware fix complete. Sending 'E'");
                BluetoothRegulator.getInstance().setHasReceivedData(false);
                setState(STATE_RUNNING);
                setEnabled(false);
                BluetoothRegulator.getInstance().sendData("E".getBytes());
            }
            else
            {
                for (; n < data.length; n++)
                    DebugLog.logInfo(TAG, "FAILURE: " + data[n]);
            }
        }
    }

    //Public Methods
    public boolean isActive()
    {
        // True while STATE_CHECK waits for the first reply, or while the exchange enabled by a '>'
        // reply is still running.
        return enabled || isChecking();
    }

    public boolean isChecking()
    {
        return (state == STATE_CHECK);
    }

    public boolean isWaitingV()
    {
        return (state == STATE_SEND_V);
    }

    public boolean isWaitingY()
    {
        return (state == STATE_AWAIT_Y);
    }

    public void receive(final byte[] data)
    {
        // Empty packets are dropped here because handleResponse reads data[0] without a length
        // check.
        if(data.length == 0)
            return;

        // The array itself goes to the delayed runnable, so a caller that reuses the buffer within
        // 100 ms changes what gets handled.
        handler.postDelayed(new Runnable()
        {
            public void run()
            {
                handleResponse(data);
            }
        }, 100);
    }

    public void sendAddressRequest()
    {
        DebugLog.logInfo(TAG, "Send 'A'");
        setState(STATE_CHECK);
        BluetoothRegulator.getInstance().sendData("A".getBytes());
    }

    public void setEnabled(boolean flag)
    {
        this.enabled = flag;
        DebugLog.logInfo(TAG, "enabled: "+enabled);
    }

    public void setState(int state)
    {
        this.state = state;
    }
}
