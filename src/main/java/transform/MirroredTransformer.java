/*
 * Transformer whose inverted offset flips the x axis instead of y, while the non-inverted offset
 * matches the base class.
 */
package transform;

/**
 * Transformer whose inverted offset mirrors the content horizontally.
 */
public class MirroredTransformer extends Transformer {

    public MirroredTransformer(ViewPortHandler viewPortHandler) {
        super(viewPortHandler);
    }

    @Override
    public void prepareOffset(boolean inverted) {
        offset.reset();

        if (!inverted)
            offset.postTranslate(viewPortHandler.offsetLeft(), viewPortHandler.getChartHeight() - viewPortHandler.offsetBottom());
        else{

            //set matrix with x inverted
            offset.setTranslate(-(viewPortHandler.getChartWidth() - viewPortHandler.offsetRight()), viewPortHandler.getChartHeight() - viewPortHandler.offsetBottom());
            // Translating by the negated right content edge and then scaling x by -1 maps x to (W
            // - R) - x. Value x 0 therefore lands on the right content edge, and larger x moves
            // left.
            offset.postScale(-1.0f, 1.0f);
        }
    }
}
