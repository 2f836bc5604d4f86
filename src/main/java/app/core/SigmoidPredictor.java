/*
 * Runs a TensorFlow graph from the app's assets and returns its single sigmoid output for an input
 * vector, through one shared instance. loadModel must run before predict. It records the model
 * name in AppSettings and builds the interface from DataController's context, so that context must
 * already be set.
 */
package app.core;

import app.training.AppSettings;

import org.tensorflow.contrib.android.TensorFlowInferenceInterface;

import java.io.IOException;

public class SigmoidPredictor {
    private TensorFlowInferenceInterface predictor;

    private static SigmoidPredictor instance;
    public static Boolean enabled = false;

    public static SigmoidPredictor getInstance() {
        if (instance == null) {
            instance = new SigmoidPredictor();
        }
        return instance;
    }

    /**
     * Feeds the inputs as a 1×n tensor to "sequential_1_input", runs the "dense_3/Sigmoid" node
     * and copies its one value into buffer. For example, ten inputs give the shape {1, 10}.
     */
    public float predict(float[] inputs) throws IOException {
        long[] shape = new long[] {1, inputs.length};
        String[] names = new String[] {"dense_3/Sigmoid"};
        String nodeName = names[0];
        float[] buffer = new float[]{ 0F};

        predictor.feed("sequential_1_input", inputs, shape);
        predictor.run(names);
        predictor.fetch(nodeName, buffer);

        return buffer[0];
    }

    public void loadModel(String modelName) {

        AppSettings.getInstance().setAlgorithm(modelName, "set_net");
        predictor = new TensorFlowInferenceInterface(DataController.getInstance().context.getAssets(), modelName);
    }
}
