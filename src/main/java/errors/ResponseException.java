/*
 * Checked exception for an unexpected byte response. It keeps the received bytes and the two
 * expected leading byte values, and getMessage shows both in hex. The static toHex formats any
 * slice of a byte array and is also used for the response itself.
 */
package errors;

import java.util.Locale;

public class ResponseException extends Exception {
    private final byte[] response;
    private final int expectedHi;
    private final int expectedLo;

    public ResponseException(String message, byte[] response, int expected0, int expected1) {
        super(message);
        // A null response is stored as an empty array, so getMessage can always read its length.
        this.response = response == null ? new byte[0] : response;
        this.expectedHi = expected0;
        this.expectedLo = expected1;
    }

    @Override
    public String getMessage() {
        // The expected bytes are printed as two-digit hex joined together, so 0x90 and 0x00 give
        // "expected: 0x9000..".
        return String.format(Locale.US,
                "%s (response: %s, expected: 0x%02X%02X..)",
                super.getMessage(), toHex(response, 0, response.length), expectedHi, expectedLo);
    }

    private static final char[] HEX_DIGITS =
            {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    public static String toHex(byte[] bytes, int offset, int length) {
        // Returns an empty string, with no "0x" prefix, for a null array, an offset at or past the
        // end, or a length of zero or less.
        if (bytes == null || bytes.length <= offset || length <= 0) {
            return "";
        }

        // The length is clipped to the bytes that remain, so 5 bytes at offset 3 with length 10
        // give 2 bytes: "0x" and four hex digits.
        length = Math.min(length, bytes.length - offset);
        final char[] hex = new char[2 * length];
        for (int i = 0; i < length; i++) {
            // Masking turns a negative byte into 0..255, so b >>> 4 and b & 0xF each index the
            // 16-entry table.
            int b = 0xFF & bytes[offset + i];

            hex[2*i + 0] = HEX_DIGITS[b >>> 4];
            hex[2*i + 1] = HEX_DIGITS[b & 0xF];
        }
        return "0x" + new String(hex);
    }

}
