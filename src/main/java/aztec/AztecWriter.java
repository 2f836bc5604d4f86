/*
 * Encodes a string as an AZTEC symbol. encode turns optional hints into a charset and two
 * integers. encodeAztec rejects other formats and passes the encoded bytes to Encoder.d.
 * toBitMatrix enlarges the matrix it gets from the AztecCode by one whole-number factor and
 * centers it in an output at least as large as requested.
 */
package aztec;

import b7.AztecCode;
import b7.Encoder;

import c7.BitMatrix;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import z6.BarcodeFormat;
import z6.EncodeHintType;
import z6.Writer;

public final class AztecWriter implements Writer {

    private static BitMatrix encodeAztec(String contents, BarcodeFormat format, int width, int height, Charset charset, int margin, int eccLevel) {
        if (format != BarcodeFormat.AZTEC) {
            throw new IllegalArgumentException("Can only encode AZTEC, but got " + format);
        } else {
            AztecCode aztec = Encoder.d(contents.getBytes(charset), margin, eccLevel);
            return toBitMatrix(aztec, width, height);
        }
    }

    private static BitMatrix toBitMatrix(AztecCode aztec, int width, int height) {
        BitMatrix raw = aztec.a();
        if (raw == null) {
            throw new IllegalStateException();
        }
        int rawWidth = raw.g();
        int rawHeight = raw.f();
        int outputWidth = Math.max(width, rawWidth);
        int outputHeight = Math.max(height, rawHeight);
        // Output sizes are never below the raw size, so scale is at least 1. Example: raw 21x21
        // and a 100x80 request give scale min(4, 3) = 3, a left padding of (100-63)/2 = 18 and a
        // top padding of (80-63)/2 = 8.
        int scale = Math.min(outputWidth / rawWidth, outputHeight / rawHeight);
        int leftPadding = (outputWidth - rawWidth * scale) / 2;
        int topPadding = (outputHeight - rawHeight * scale) / 2;
        BitMatrix output = new BitMatrix(outputWidth, outputHeight);

        int inputY = 0;
        // Each raw cell advances the output position by scale in both directions, so cells land on
        // a regular grid that starts at the padded corner.
        for(int outputY = topPadding; inputY < rawHeight; outputY += scale) {
            int inputX = 0;

            for(int outputX = leftPadding; inputX < rawWidth; outputX += scale) {
                if (raw.e(inputX, inputY)) {
                    output.j(outputX, outputY, scale, scale);
                }

                ++inputX;
            }

            ++inputY;
        }

        return output;
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) {
        // ERROR_CORRECTION feeds margin and AZTEC_LAYERS feeds eccLevel, each parsed from the
        // hint's toString, so a non-numeric value throws NumberFormatException. An unknown charset
        // name throws from Charset.forName.
        Charset charset = StandardCharsets.ISO_8859_1;
        int margin = 33;
        int eccLevel = 0;
        if (hints != null) {
            if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
                charset = Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString());
            }

            if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
                margin = Integer.parseInt(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
            }

            if (hints.containsKey(EncodeHintType.AZTEC_LAYERS)) {
                eccLevel = Integer.parseInt(hints.get(EncodeHintType.AZTEC_LAYERS).toString());
            }
        }

        return encodeAztec(contents, format, width, height, charset, margin, eccLevel);
    }
}
