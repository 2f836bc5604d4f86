/*
 * Serializes text-to-speech requests through one queue whose head is the utterance being spoken.
 * speakWithCallback appends to it, and speakNext hands only the head to the engine once init has
 * succeeded. The progress listener advances the queue: onDone runs the head's callback and removes
 * it, onError just drops it, and then the next is spoken. Callers and engine callbacks share the
 * queue, so access is synchronized on it.
 */
package app.training;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.ArrayList;
import java.util.HashMap;

import app.core.DataController;
import app.util.DebugLog;

public class VoiceAnnouncer {
    private static VoiceAnnouncer instance;

    private TextToSpeech tts;
    private String tag = "MantisVoice";
    private boolean ready = false;
    /**
     * The head stays in the queue while it is spoken and is removed only by onDone or onError.
     */
    private ArrayList queue = new ArrayList();

    private int utteranceCounter = 0;

    public boolean enabled = false;

    public static VoiceAnnouncer getInstance() {
        if (VoiceAnnouncer.instance == null) {
            VoiceAnnouncer.instance = new VoiceAnnouncer();
        }
        return VoiceAnnouncer.instance;
    }

    /**
     * Speak the first queued utterance once the engine is ready
     */
    private void speakNext() {
        // Does nothing if the engine is not ready or the queue is empty; a failed speak is only
        // logged and leaves the head queued.
        Utterance cur;
        synchronized (queue) {
            if(!ready || queue.size() == 0) return;
            cur = (Utterance)queue.get(0);
        }
        try {
            /* If our above code fails then nothing is spoken */
            HashMap map = new HashMap();
            // The utterance id makes the engine report progress for this request, which is what
            // advances the queue.
            map.put("utteranceId", "" + utteranceCounter);
            tts.speak(cur.text, TextToSpeech.QUEUE_FLUSH, map);
            utteranceCounter++;
        } catch(Exception ex) {
            DebugLog.logError(this.tag, "" + ex, ex);
        }
    }

    public void clearQueue() {
        synchronized (queue) {
            queue.clear();
        }
    }

    /**
     * True only when something waits behind the head, so a single queued utterance gives false.
     */
    public boolean hasQueued() {
        synchronized (queue) {
            return queue.size() > 1;
        }
    }

    public void init() {
        /* Use the controller's context */
        Context context = DataController.getInstance().context;

        /* Create a new TTS */
        this.tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    /* Say if we have anything queued */
                    VoiceAnnouncer.this.ready = true;
                    VoiceAnnouncer.this.tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        @Override
                        public void onDone(String utteranceId) {
                            synchronized (queue) {
                                if(queue.isEmpty()) {
                                    return;
                                }
                                // The callback runs inside the reentrant queue lock and before
                                // removal. If it calls speakWithCallback, the new entry joins
                                // behind the head and is spoken by the speakNext below.
                                Runnable runnable = ((Utterance)queue.get(0)).callback;
                                if(runnable != null) {
                                    runnable.run();
                                }
                                queue.remove(0);
                                speakNext();
                            }
                        }

                        @Override
                        public void onStart(String utteranceId) {

                        }

                        @Override
                        public void onError(String utteranceId) {
                            synchronized (queue) {
                                if(!queue.isEmpty()) {
                                    queue.remove(0);
                                }
                                speakNext();
                            }
                            DebugLog.logInfo(VoiceAnnouncer.this.tag, "onError: " + utteranceId);
                        }
                    });
                    speakNext();
                } else {
                    DebugLog.logDebug(VoiceAnnouncer.this.tag, "FAILED TO CREATE TEXT TO VOICE!");
                }
            }
        });
    }

    public void speak(String text) {
        speakWithCallback(text, null);
    }

    public void speakWithCallback(String text, Runnable runnable) {
        // The first call creates the engine; text queued before it reports success waits in the
        // queue.
        if (tts == null) {
            ready = false;
            init();
        }

        Utterance utterance = new Utterance(text, runnable);
        synchronized (queue) {
            queue.add(utterance);

            // Speech starts here only when the queue was empty before this add; a second call
            // while the first is speaking makes size 2 and waits for the onDone chain.
            if(queue.size() == 1) {
                speakNext();
            }
        }
    }

    private class Utterance {
        String text;
        Runnable callback;

        public Utterance(String text, Runnable runnable) {
            this.text = text;
            this.callback = runnable;
        }
    }
}
