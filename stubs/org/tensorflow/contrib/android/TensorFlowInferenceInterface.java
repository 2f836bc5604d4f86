/*
 * Stand-in for TensorFlow's Android model runner (org.tensorflow.contrib.android.TensorFlowInferenceInterface),
 * whose native engine no registry here serves. It keeps the app's calls working: the model is looked up in
 * the assets, inputs are taken, but no graph is evaluated, so a fetched output holds 0 until an engine is
 * present.
 */
package org.tensorflow.contrib.android;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class TensorFlowInferenceInterface {

    private static final String TAG = "TensorFlowStandIn";

    private final String modelName;
    private final Map<String, float[]> inputs = new HashMap<>();

    public TensorFlowInferenceInterface(AssetManager assets, String model) {
        this.modelName = model;
        try (InputStream in = assets.open(model)) {
            Log.i(TAG, "Model " + model + " found (" + in.available() + " bytes); no engine to load it");
        } catch (IOException e) {
            // A missing model is only logged here; the library's constructor throws a
            // RuntimeException instead.
            Log.w(TAG, "Model " + model + " is not in the assets");
        }
    }

    public void feed(String inputName, float[] src, long... dims) {
        inputs.put(inputName, src.clone());
    }

    public void run(String[] outputNames) {
        Log.i(TAG, modelName + ": " + inputs.size() + " input(s) taken, " + outputNames.length + " output(s) asked, nothing evaluated");
    }

    public void fetch(String outputName, float[] dst) {
        java.util.Arrays.fill(dst, 0f);
    }
}
