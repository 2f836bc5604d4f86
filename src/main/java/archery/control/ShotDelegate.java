/*
 * Wraps a Recorder built from the view and listener and forwards start, stop and speed calls to
 * it. startRecording stops the recorder before starting it again.
 */
package archery.control;

import recording.Recorder;
import recording.Recording;
import view.CoreView;

public class ShotDelegate {

	private Recorder delegate;
	public ShotDelegate(CoreView coreView, Recording.Listener listener){
		 delegate = new Recorder(coreView, listener);
	}
	public void startRecording(){
		if (delegate != null){
			delegate.stop();
			delegate.start();
		}
	}
	
	public void stopRecording(){
		if (delegate != null){
			delegate.stop();
		}
	}
	
	public void setSpeed(float speed){
		if (delegate != null){
			delegate.setSpeed(speed);
		}
	}
}
