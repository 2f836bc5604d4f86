/*
 * Replays a recorded sensor log from a raw resource through the shot pipeline, as if it arrived
 * over Bluetooth. start loads the lines when the queue is empty and runs playbackTask. That task
 * consumes one line per pass and reposts itself on the handler until the lines run out, and it
 * tells the listener about mark and finish events. Control lines change calibration and connection
 * state. Data lines become MotionSample records whose layout depends on mode, which selectMode
 * picks from build flags. A pass that finds DataController not recording stops without reposting,
 * so start must be called again.
 */
package app.training;

import android.content.Context;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import app.core.DataController;
import app.bluetooth.BluetoothRegulator;
import app.bluetooth.Calibrator;
import app.bluetooth.MotionSample;
import app.bluetooth.ShotDataPipe;
import app.util.BuildFlags;
import app.util.DebugLog;
import app.util.Utilities;

/**
 * The simulator replays stored bluetooth input, line by line, from a raw resource.
 */
public class Simulator2 {

	private static Simulator2 instance;
	private String logTag = "Simulator";
	/**
	 * Packet index of the previous record in mode 3; it stays null until the first record, so that
	 * record never triggers onIndex.
	 */
	private Integer lastSeenId = null;
	/**
	 * Created together with the singleton on that thread's looper; every later pass runs there.
	 */
	private Handler handler = new Handler();
	/**
	 * Queue of unread log lines; nextLine removes them from the front.
	 */
	private ArrayList lines = new ArrayList();
	/**
	 * Mode 0 reads six-field H records, 3 reads counted H records with seven fields, 1 reads E
	 * records, and any other value reads V1 records.
	 */
	private int mode = 0;
	public SimulatorListener listener;

	public static Simulator2 getInstance() {
		if (instance == null) {
			instance = new Simulator2();
		}

		return instance;
	}

	private void loadLines(BufferedReader reader) throws IOException {

		String line = reader.readLine();

		while (line != null) {
			lines.add(line);
			line = reader.readLine();
		}

		reader.close();
	}

	public String nextLine() {

		// Callers must check isFinished first, because get(0) fails on an empty list. Progress is
		// logged whenever the remaining count is a multiple of 500.
		if ((this.lines.size() % 500) == 0) {
			DebugLog.logInfo(logTag, "Sim Running " + lines.size());
		}

		String line = (String) this.lines.get(0);
		this.lines.remove(0);
		return line;
	}

	public boolean isFinished() {
		return this.lines.size() == 0;
	}

	private Runnable playbackTask = new Runnable() {
		public void run() {

			// An END LOG line clears the queue and reposts, so the following pass lands here and
			// reports the finish.
			if (isFinished()) {

				if (listener != null) {
					listener.onFinished();
				}
				return;
			}

			if (!DataController.getInstance().recording) {

				DebugLog.logInfo(logTag, "Simulator Not Recording");
				return;
			}

			// While a mark is open, playback waits without consuming a line and rechecks every 50
			// ms.
			if (DataController.getInstance().isMarkOpen()) {
				handler.postDelayed(playbackTask, 50);
				return;
			}

			String line = nextLine();

			if (line.contains("END LOG")) {
				DebugLog.logInfo(logTag, "END LOG reached");
				lines.clear();
				handler.post(playbackTask);
				return;
			}
			else if (line.contains("Open Mark")) {

				if (listener != null) {
					listener.onOpenMark();
				}
			}
			else if (line.contains("Close Mark")) {

				if (listener != null) {
					listener.onCloseMark();
				}
			}

			if (line.contains("disconnectBluetooth")) {

				if (BluetoothRegulator.getInstance().isHardwareCalibrated()) {
					DebugLog.logDebug(logTag, "*** DISCONNECTED hardware calibrated ***");
				}
				else {
					DebugLog.logDebug(logTag, "*** DISCONNECTED NOT hardware calibrated ***");
				}

				BluetoothRegulator.getInstance().disconnect("Simulator disconnect");

				BluetoothRegulator.getInstance().setHardwareCalibrated(false);
				Calibrator.getInstance().reset("Simulator disconnect");

			}
			else if (line.contains("Hardware Calibrated")) {

				DebugLog.logInfo(logTag, "!!! Hardware Calibrated REACHED !!!");
				BluetoothRegulator.getInstance().setHardwareCalibrated(true);
			}
			else if (line.contains("Calibrated")) {

				DebugLog.logInfo(logTag, "!!! Software Calibrated REACHED !!!");
			}
			else if (line.contains("Resetting")) {

				DebugLog.logInfo(logTag, "Too Noisy. Reset");
			}

			// Lines containing # produce no sample, but only after the control handling above has
			// acted on them.
			if (line.contains("#")) {
				handler.post(playbackTask);
				return;
			}

			// Lines without ", " are hex-decoded first; if the decoded text still lacks ", ", the
			// line is dropped.
			if (!line.contains(", ")) {
				line = Utilities.decodeHexString(line);
			}
			if (!line.contains(", ")) {

				handler.post(playbackTask);
				return;
			}

			// ", " becomes the separator z and any remaining bare commas are stripped. For
			// example, "0.1, 0.2, 0.3, 7" splits into four fields.
			line = line.replace(", ", "z");
			line = line.replace(",", "");
			String[] rec = line.split("z");

			MotionSample event = new MotionSample();

			// Fewer than five fields is read as a short H record in every mode, with heading and
			// pitch zeroed and the fourth field as packet index.
			if (rec.length < 5) {
				event.setName("H");
				event.setRotation(Float.parseFloat(rec[0]));
				event.setVelocityX(Float.parseFloat(rec[1]));
				event.setVelocityZ(Float.parseFloat(rec[2]));
				event.setHeading(0);
				event.setPitch(0);
				event.setPacketIndex(Integer.parseInt(rec[3]));
			}
			else if (mode == 0) {

				// Mode 0 accepts only exactly six fields; any other count is logged and skipped.
				if (rec.length != 6) {
					DebugLog.logInfo(logTag, "BAD LINE " + line);
					handler.post(playbackTask);
					return;
				}

				event.setName("H");
				event.setRotation(Float.parseFloat(rec[0]));
				event.setVelocityX(Float.parseFloat(rec[1]));
				event.setVelocityZ(Float.parseFloat(rec[2]));
				event.setHeading(Float.parseFloat(rec[3]));
				event.setPitch(Float.parseFloat(rec[4]));
				event.setPacketIndex(Integer.parseInt(rec[5]));
			}
			else if (mode == 3) {

				event.setName("H");
				event.setRotation(Float.parseFloat(rec[0]));
				event.setVelocityX(Float.parseFloat(rec[1]));
				event.setVelocityZ(Float.parseFloat(rec[2]));
				event.setHeading(Float.parseFloat(rec[3]));
				event.setPitch(Float.parseFloat(rec[4]));
				event.setPacketCount(Integer.parseInt(rec[5]));
				event.setPacketIndex(Integer.parseInt(rec[6]));
			}
			else if (mode == 1) {

				event.setName("E");
				event.setX(Float.parseFloat(rec[0]));
				event.setY(Float.parseFloat(rec[1]));
				event.setZ(Float.parseFloat(rec[2]));
				event.setVelocityX(Float.parseFloat(rec[3]));
				event.setVelocityY(Float.parseFloat(rec[4]));
				event.setVelocityZ(Float.parseFloat(rec[5]));
				event.setPacketIndex(Integer.parseInt(rec[6]));
			}
			else {

				event.setName("V1");
				event.setX(Float.parseFloat(rec[0]));
				event.setY(Float.parseFloat(rec[1]));
				event.setZ(Float.parseFloat(rec[2]));
				event.setVelocityX(Float.parseFloat(rec[3]));
				event.setVelocityY(Float.parseFloat(rec[4]));
				event.setVelocityZ(Float.parseFloat(rec[5]));
				event.setPacketIndex(0);
			}

			if (BuildFlags.routeToCalibrator) {
				Calibrator.getInstance().process(event);
			}
			else {
				ShotDataPipe.getInstance().update(event);
			}

			if (mode == 3) {

				// onIndex receives the packet count when the packet index differs from the
				// previous record and the count is not 255. For example, indices 4, 4, 5 call it
				// once, at the 5.
				if ((lastSeenId != null) && (lastSeenId != event.getPacketIndex()) && (event.getPacketCount() != 255)) {
					ShotDataPipe.getInstance().onIndex(event.getPacketCount());
				}
				lastSeenId = event.getPacketIndex();
			}

			// Special drills pace playback at one line per 2 ms; otherwise each pass reposts
			// immediately, behind any other queued messages.
			if (DataController.getInstance().getDetectionController().isSpecialDrill()) {
				handler.postDelayed(playbackTask, 2);
			}
			else {
				handler.post(playbackTask);
			}
		}
	};

	public void selectMode() {

		// The first true flag wins, in the order shown; when none is set, mode 2 is chosen.
		if (BuildFlags.simulateHRecords) {
			setMode(0);
		}
		else if (BuildFlags.simulateCountedHRecords) {
			setMode(3);
		}
		else if (BuildFlags.simulateERecords) {
			setMode(1);
		}
		else {
			setMode(2);
		}
	}

	public void setMode(int newMode) {
		mode = newMode;
	}

	public void start() {

		Context con = DataController.getInstance().context;

		DebugLog.logInfo(logTag, "starting simulate");
		// Only an empty queue is reloaded, so a replay stopped by the recording check resumes
		// where it left off. A load failure is logged, and with no lines loaded the first pass
		// just reports the finish.
		lastSeenId = null;
		try {
			if (isFinished()) {
				InputStream stream = con.getResources().openRawResource(con.getResources().getIdentifier("remington", "raw", con.getPackageName()));

				loadLines(new BufferedReader(new InputStreamReader(stream)));
			}
		}
		catch(Exception e) {
			DebugLog.logError(logTag, "" + e, e);
		}

		// The first pass runs synchronously on the calling thread; later passes run through the
		// handler.
		playbackTask.run();
	}

	public interface SimulatorListener {
		public void onOpenMark();
		public void onCloseMark();
		public void onFinished();
	}
}
