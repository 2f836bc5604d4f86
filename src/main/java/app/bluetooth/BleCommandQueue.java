/*
 * Serialises BLE GATT operations so that one is sent at a time. addAction puts each BleAction at
 * index 0 and processQueue always takes the last element, so actions run oldest first.
 * processQueue posts a delayed runnable, which runs the action against the gatt from
 * BluetoothRegulator. On success the runnable removes the action; on failure it reposts itself
 * with a growing delay. A v2 subscribe also arms startDataListener, which watches for stream data
 * on a second handler and escalates from restarting notifications to disconnecting. The log string
 * gathers a trail of queue events.
 */
package app.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import app.core.DataController;
import app.training.AppSettings;
import app.util.DebugLog;

import java.util.ArrayList;

public class BleCommandQueue
{

    private String              tag          = "BLEQueue";
    /**
     * Both handlers use the no-argument constructor, so they post to the Looper of the thread that
     * created the queue. timeoutHandler is kept separate so that clearing it never touches queued
     * action runs.
     */
    private Handler             handler      = new Handler ();
    private Handler             timeoutHandler      = new Handler ();
    private ArrayList < BleAction > actions = new ArrayList<> ();
    /**
     * True while a processQueue run is posted but has not started yet; it blocks a second post so
     * only one action run is pending.
     */
    private boolean             processing   = false;
    private int                 successCount = 0;
    public int                 sentCount = 0;
    public String log = "";

    /**
     * Counts listener checks that found no stream. It carries over between listener runs and is
     * reset only when data arrives or after the disconnect at 4.
     */
    private int retryCount = 0;
    public void addAction (BleAction ba)
    {
        // Actions without a characteristic are dropped before logging or queueing, so descriptor
        // actions need setCharacteristic first.
        if ( ba.getCharacteristic() == null ) return;

        AppSettings.getInstance().onSettingChanged( "Add Action | " + describeAction( ba ) );

        // log action
        logAction(ba, "Add");

        // Inserting at the front while processing from the end gives first-in, first-out order.
        // processQueue is called here only when the list was empty before this add.
        actions.add (0, ba);
        if ( actions.size () == 1 )
        {
            processQueue ();
        }
    }

    public void clearQueue(){
        sentCount = 0;
        // Resetting processing lets the next addAction start the queue again. A runnable already
        // posted on handler stays posted and returns at its empty check if nothing was added
        // meanwhile.
        actions.clear ();
        processing = false;
        AppSettings.getInstance().onSettingChanged( "Clear Queue" );
    }

    private boolean failed = false;

    public BleAction peekAction ()
    {
        // Returns the action processQueue would run next, the last element, without removing it.
        // On an empty queue it logs and returns null.
        int index = actions.size () - 1;
        if ( index < 0 )
        {
            DebugLog.logInfo ( tag, "emptied" );
            log += ".RST";
            return null;
        }
        return actions.get(index);
    }

    public String describeAction(BleAction action){

        String type = "Unknown Action";
        // Type codes are checked first, so a type-1 action is labelled Write Descriptor even when
        // it is a v2 subscribe. The subscribe labels appear only for other type codes.
        if ( action.isRead() )
        {
            type = "Read";
        }
        else if ( action.isWrite() )
        {
            type = "Write";
        }
        else if ( action.isDescriptorWrite() )
        {
            type = "Write Descriptor";
        }
        else if ( action.isV2Subscribe() )
        {
            type = "V2 Data Subscribe";
        }
        else if ( action.isSubscribe() )
        {
            type = "Subscribe";
        }

        String sUUID = "null";

        if (action.getCharacteristic() != null)  sUUID = action.getCharacteristic().getUuid().toString().toUpperCase();

        String readable = "UUID(" + sUUID + ")";

        // The uppercased UUID text is matched by substring in this fixed order, and the first
        // match replaces the whole UUID text; an unmatched UUID keeps the UUID(...) form. Any UUID
        // containing 2A2 maps to Hardware Char.
        if( readable.contains( "6E400003" ) )
        {
            readable = "Data Stream Char";
        }
        else if( readable.contains( "6E400005" ) )
        {
            readable = "Packet Type Char";
        }
        else if( readable.contains( "6E400006" ) )
        {
            readable = "Sample Rate Char";
        }
        else if( readable.contains( "6E400008" ) )
        {
            readable = "0008";
        }
        else if( readable.contains( "6E40000C" ) )
        {
            readable = "Sensors Char";
        }
        else if( readable.contains( "6E40000D" ) )
        {
            readable = "Mount Location Char";
        }
        else if( readable.contains( "6E40000A" ) )
        {
           readable = "Calibration Char";
        }
        else if( readable.contains( "2A2" ) ) // Hardware Info
        {
            readable = "Hardware Char";
        }
        else if( readable.contains( "2A19" ) ) // Battery Char
        {
            readable = "Battery Char";
        }

        // append
        readable = type + ", " + readable;
        // The trailing number is the queue size at the time of the call, so the same action reads
        // differently before and after it is popped.
        readable += ", " + action.getLabel() + ", " + actions.size();

        return readable;
    }

    public void appendLog( String m ){
        log += "| " + m;
    }

    public void logAction(BleAction action, final String message){
        if (action == null) return;

        final String actionString = describeAction(action);

        // bleq for ble queue service
        Log.i("bleq", log += "| " + message + "- " + actionString);
    }

    public void processQueue ()
    {
        // If a run is already posted this call does nothing; the posted runnable clears processing
        // itself when it starts.
        if (processing) return;
        if (actions.size () == 0)
        {
            log += ".RST";
            AppSettings.getInstance().onSettingChanged( "BLEQueue Empty." );
            return;
        }
        processing = true;

        // The delay is retryDelay as it stands at posting time: 50 ms normally, longer after
        // failed attempts.
        handler.postDelayed ( new Runnable() {
            @Override public void run ()
            {

                // Cleared first so that the processQueue calls made later in this run, on failure,
                // can post the retry.
                processing = false;

                // make sure actions exist
                int index = actions.size () - 1;
                if ( index < 0 )
                {
                    DebugLog.logInfo ( tag, "emptied" );

                    AppSettings.getInstance().onSettingChanged( "BLEQueue Emptied" );

                    return;
                }

                // get the next action to run
                final BleAction ba = actions.get( index );
                logAction( ba, "PreLoad" );

                // get reference to gatt
                BluetoothGatt gatt = BluetoothRegulator.getInstance ().getGatt ();
                // Without a gatt, every pending action is discarded, not just this one.
                if (gatt == null){
                    AppSettings.getInstance().onSettingChanged( "BLEQueue gatt is null" );

                    logAction(ba, "Failed (gatt is null)");

                    actions.clear();
                    return;
                }

                // let's take the next action off the stack
                boolean success = false;
                if ( ba.isDescriptorWrite() )
                {
                    // Local notification state follows the subscribe flag, while the descriptor
                    // value is chosen from the label. A label containing Unsubscribe writes the
                    // disable value and also cancels any pending data-listener check.
                    gatt.setCharacteristicNotification ( ba.getCharacteristic (), ba.isSubscribe() );
                    if ( ba.getLabel().contains("Unsubscribe") ){
                        timeoutHandler.removeCallbacksAndMessages(null); // clear whatever notification timeouts we have
                        ba.getDescriptor ().setValue( BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE );
                    } else {
                        ba.getDescriptor ().setValue ( BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE );
                    }
                    success = gatt.writeDescriptor ( ba.getDescriptor () );

                    // if this is a v2 subscribe, start a timeout listener. we expect data in <2 seconds
                    if ( ba.isV2Subscribe() ){
                        startDataListener();
                    }
                }
                else if ( ba.isWrite () ){
                    success = gatt.writeCharacteristic( ba.getCharacteristic() );
                }
                else if ( ba.isRead () ){
                    if (ba.getCharacteristic() == null){
                        logAction(ba, "Failed (Char is null)");
                        return; // The characteristic just doesn't exist! Return here!
                    }
                    success = gatt.readCharacteristic( ba.getCharacteristic() );
                }

                // peekAction still returns ba here because nothing has been removed yet.
                AppSettings.getInstance().onSettingChanged( "Processing Action | " + describeAction(peekAction()) );

                // A true result only means the request was started. The action is popped, but the
                // queue is not reposted here, so the next action waits for another processQueue
                // call.
                if (success){

                    final int stackSize = actions.size();
                    actions.remove( stackSize - 1 );
                    successCount++;
                    sentCount++;
                    // Resets the backoff so the next action starts at 50 ms.
                    retryDelay = 50;
                    DebugLog.logInfo ( tag, "Popping off " + ba.getLabel() + "! " + actions.size () + " remaining" );

                    logAction(ba, "Load");

                    if ( failed )
                    {
                        failed = false;
                    }
                }
                else
                {
                    failed = true;
                    // retryDelay starts at 50 and grows by 75 per failure, so attempts come at 50,
                    // 125, 200, 275 and 350 ms, and the fifth failure drops the action. It goes
                    // back to 50 after a success or a dropped action.
                    if (retryDelay > 300) {
                        logAction(ba, "Failed (Struck Out)");
                        // pop the item from the stack ( oh no! )
                        final int stackSize = actions.size();
                        actions.remove( stackSize - 1 );
                        retryDelay = 50;
                        // After an action is dropped, the next one is tried right away with the
                        // reset 50 ms delay.
                        processQueue();
                    } else {
                        // by continuously reposting, we allow the stack to continue loading on ble.post, should it work later on.
                        retryDelay += 75;
                        // Reposts the same action, which is still the last element, with the
                        // longer delay.
                        processQueue();
                        logAction(ba, "Failed (Trying Again)");
                    }
                }
            }
        }, retryDelay );
    }

    private int retryDelay = 50; // used throughout delayed post requests above to see when it's time to give up

    // after we subscribe, we start a timer of 2 seconds
    private void startDataListener(){
        AppSettings.getInstance().onSettingChanged( "Listen For Data Stream" );
        timeoutHandler.removeCallbacksAndMessages(null); // clear whatever notification timeouts we have
        // Runs once, 2000 ms after the latest call; a newer call replaces it. If no data arrives
        // each time: checks at retryCount 0 and 1 restart notifications, 2 also stops streaming
        // first, and 3 restarts again. At 4 it disconnects, shows a toast and resets the count to
        // 0 without restarting notifications.
        timeoutHandler.postDelayed( new Runnable() { @Override public void run() {
            if ( BluetoothRegulator.getInstance().isStreamStarted() ){
                AppSettings.getInstance().onSettingChanged( "listener Okay" );
                DebugLog.logInfo(tag, "Data coming in!");
                retryCount = 0;
            } else {
                AppSettings.getInstance().onSettingChanged( "listener Failed" );
                DebugLog.logDebug(tag, "Haven't heard anything... try again...");
                // here we send notifications no matter what
                if (retryCount == 2){
                    BluetoothRegulator.getInstance().stopStreaming( "QueueListen" );
                } else
                if (retryCount == 4){
                    // send a message
                    BluetoothRegulator.getInstance().disconnect( "failed_queue" );
                    Toast.makeText(DataController.getInstance().context, "Not getting data. Please restart the sensor and try again.", Toast.LENGTH_LONG).show();
                    retryCount = 0;
                    return;
                }
                BluetoothRegulator.getInstance().startNotifications( "QueueListen" );
                retryCount++;
            }
        } }, 2000 );
    }

    /**
     * Removes everything posted on timeoutHandler, which in this class only ever holds the
     * data-listener check.
     */
    public void cancelDataListener(){
        timeoutHandler.removeCallbacksAndMessages(null);
    }
}
