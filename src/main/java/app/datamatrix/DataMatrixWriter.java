package app.datamatrix;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.encoder.DefaultPlacement;
import com.google.zxing.datamatrix.encoder.ErrorCorrection;
import com.google.zxing.datamatrix.encoder.HighLevelEncoder;
import com.google.zxing.datamatrix.encoder.SymbolInfo;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;
import com.google.zxing.qrcode.encoder.ByteMatrix;

import java.util.Map;

/**
 * This object renders a Data Matrix code as a BitMatrix.
 */
public final class DataMatrixWriter implements Writer {

  /**
   * Encode the given DATA MATRIX content.
   *
   * @param contents The contents to encode.
   * @param format   The format to encode the contents in. Can be only {@link BarcodeFormat#DATA_MATRIX}.
   * @param width    The preferred width in pixels.
   * @param height   The preferred height in pixels.
   * @param hints     The hints dictionary to use.
   * @return The encoded message as a {@link BitMatrix}.
   */
  @Override
  public BitMatrix encode(String contents,
                          BarcodeFormat format,
                          int width,
                          int height,
                          Map hints) {

    // Rejects empty input before encoding; a null contents throws on this call instead.
    if (contents.isEmpty()) {
      throw new IllegalArgumentException("Found empty contents");
    }
    if (format != BarcodeFormat.DATA_MATRIX) {
      throw new IllegalArgumentException("Can only encode DATA_MATRIX, but got " + format);
    }
    // Zero is allowed here; renderScaled then falls back to the unscaled symbol size.
    if (width < 0 || height < 0) {
      throw new IllegalArgumentException("Requested dimensions can't be negative: " + width + 'x' + height);
    }

    // FORCE_NONE lets the lookup pick either square or rectangular symbols unless a shape hint
    // overrides it.
    SymbolShapeHint shape = SymbolShapeHint.FORCE_NONE;

    if (hints != null) {
      SymbolShapeHint requestedCodeSize = (SymbolShapeHint) hints.get(EncodeHintType.DATA_MATRIX_SHAPE);
      if (requestedCodeSize != null) {
        shape = requestedCodeSize;
      }
      // Size hints are read but not applied
      android.support.v4.media.session.b_2.a(hints.get(EncodeHintType.MIN_SIZE));
      android.support.v4.media.session.b_2.a(hints.get(EncodeHintType.MAX_SIZE));
    }

    //1. step: Data encodation
    String encoded = HighLevelEncoder.encodeHighLevel(contents, shape, null, null);

    // Picks the smallest symbol for the encoded codeword count under the given shape; the true
    // argument makes it fail when no symbol fits.
    SymbolInfo symbolInfo = SymbolInfo.lookup(encoded.length(), shape, null, null, true);

    //2. step: ECC generation
    String codewords = ErrorCorrection.encodeECC200(encoded, symbolInfo);

    //3. step: Module placement in Matrix
    DefaultPlacement placement = new DefaultPlacement(codewords, symbolInfo.getSymbolDataWidth(), symbolInfo.getSymbolDataHeight());
    placement.place();

    //4. step: low-level encoding
    return buildMatrix(placement, symbolInfo, width, height);
  }

  /**
   * Renders a bit matrix from a given byte matrix by scaling up by a given amount.
   * The output will be as close to the given dimensions as possible but will always
   * in integral multiples of the input matrix dimensions.
   *
   * @param input matrix of {@link ByteMatrix} to be scaled
   * @param outputWidth The width of the destination bit matrix in pixels.
   * @param outputHeight The height of the destination bit matrix in pixels.
   * @return The scaled {@link BitMatrix}
   */
  private static BitMatrix renderScaled(ByteMatrix input, int outputWidth, int outputHeight) {
    int inputWidth = input.getWidth();
    int inputHeight = input.getHeight();
    int max_width = Math.max(outputWidth, inputWidth);
    int max_height = Math.max(outputHeight, inputHeight);
    // Scale factor is the largest whole multiple that fits both axes; e.g. a 14x14 symbol into
    // 100x80 gives min(7, 5) = 5.
    int multiple = Math.min(max_width / inputWidth, max_height / inputHeight);

    // Leftover space is split evenly to center the symbol; with the 14x14 into 100x80 example,
    // left padding is (100 - 70) / 2 = 15 and top is (80 - 70) / 2 = 5.
    int leftPadding = (max_width - (inputWidth * multiple)) / 2;
    int topPadding = (max_height - (inputHeight * multiple)) / 2;

    BitMatrix output;

    // remove padding if requested width and height are too small
    if (outputHeight < inputHeight || outputWidth < inputWidth) {
      leftPadding = 0;
      topPadding = 0;
      output = new BitMatrix(inputWidth, inputHeight);
    } else {
      output = new BitMatrix(outputWidth, outputHeight);
    }

    output.clear();

    // 1. Write the padded matrix into the BitMatrix using scaling
    for (int inputY = 0, outputY = topPadding; inputY < inputHeight; inputY++, outputY += multiple) {
      // Write the contents of this row of the byte matrix
      for (int inputX = 0, outputX = leftPadding; inputX < inputWidth; inputX++, outputX += multiple) {
        if (input.get(inputX, inputY) == 1) {
          // Each set module becomes a multiple-by-multiple block, so the output is always an
          // integral scale of the input.
          output.setRegion(outputX, outputY, multiple, multiple);
        }
      }
    }
    return output;
  }

  /**
   * Wraps the placed data regions in their finder and timing borders, one module per border line
   * around every data region.
   */
  private static BitMatrix buildMatrix(DefaultPlacement placement, SymbolInfo symbolInfo, int width, int height) {
    int symbolWidth = symbolInfo.getSymbolDataWidth();
    int symbolHeight = symbolInfo.getSymbolDataHeight();

    ByteMatrix matrix = new ByteMatrix(symbolInfo.getSymbolWidth(), symbolInfo.getSymbolHeight());

    int matrixY = 0;

    for (int y = 0; y < symbolHeight; y++) {
      // Fill the top edge with alternate 0 / 1
      int matrixX;
      // A new data region starts every matrixHeight rows, so each gets its own alternating timing
      // row on top.
      if ((y % symbolInfo.matrixHeight) == 0) {
        matrixX = 0;
        for (int x = 0; x < symbolInfo.getSymbolWidth(); x++) {
          matrix.set(matrixX, matrixY, (x % 2) == 0);
          matrixX++;
        }
        matrixY++;
      }
      matrixX = 0;
      for (int x = 0; x < symbolWidth; x++) {
        // Fill the left edge with full 1
        if ((x % symbolInfo.matrixWidth) == 0) {
          matrix.set(matrixX, matrixY, true);
          matrixX++;
        }
        matrix.set(matrixX, matrixY, placement.getBit(x, y));
        matrixX++;
        // Fill the right edge with alternate 0 / 1
        if ((x % symbolInfo.matrixWidth) == (symbolInfo.matrixWidth - 1)) {
          matrix.set(matrixX, matrixY, (y % 2) == 0);
          matrixX++;
        }
      }
      matrixY++;
      // Fill the bottom edge with full 1
      if ((y % symbolInfo.matrixHeight) == (symbolInfo.matrixHeight - 1)) {
        matrixX = 0;
        for (int x = 0; x < symbolInfo.getSymbolWidth(); x++) {
          matrix.set(matrixX, matrixY, true);
          matrixX++;
        }
        matrixY++;
      }
    }

    //Convert byte matrix to bit matrix
    return renderScaled(matrix, width, height);
  }

}
