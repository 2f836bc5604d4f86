/*
 * Loads a fixed stabilization graph from assets when the shared instance is first created, and
 * scores two series of motion values with it. predict packs the first 350 values of each list into
 * one 700-value input, runs the graph and returns the single sigmoid output. DataController's
 * context must be set before the first getInstance call.
 */
package app.core;

import android.content.Context;

import org.tensorflow.contrib.android.TensorFlowInferenceInterface;

import java.util.ArrayList;

public class StabilizationPredictor {
    private TensorFlowInferenceInterface predictor;

    private static StabilizationPredictor instance;
    /**
     * The model is loaded from assets once, when the instance is first created. DataController's
     * context must already be set.
     */
    public static StabilizationPredictor getInstance() {
        if (instance == null) {
            instance = new StabilizationPredictor();
            instance.loadModel(DataController.getInstance().context);
        }
        return instance;
    }

    private void loadModel(Context context) {
        String modelName = "stabilization_model.pb";
        predictor = new TensorFlowInferenceInterface(context.getAssets(), modelName);
    }


    /**
     * Positions 0 to 349 take xe[0..349] and positions 350 to 699 take ye[0..349]. Both lists need
     * at least 350 Float entries; any entries beyond 350 are ignored, and the input shape is
     * always {1, 700}.
     */
    public float predict(ArrayList xe, ArrayList ye) {
        float[]  inputs = new float[700];
        for (int i = 0; i < 350; i++) {
            inputs[i] = (float) xe.get(i);
        }
        for (int i = 0; i < 350; i++) {
            inputs[i+350] = (float) ye.get(i);
        }
        long[] shape = new long[] {1, 350 + 350};
        String[] names = new String[] {"dense_3/Sigmoid"};
        String nodeName = names[0];
        float[] buffer = new float[]{ 0F};

        predictor.feed("sequential_1_input", inputs, shape);
        predictor.run(names);
        predictor.fetch(nodeName, buffer);

        return buffer[0];
    }
}
