/*
 * Sends an encode request to a writer chosen by barcode format. Each call creates a new writer
 * instance, hands it every argument unchanged and returns the matrix that writer produces.
 */
package app.barcode;

import g7.j_2;
import g7.k_2;
import g7.l_2;
import g7.o_2;
import g7.s_2;

import java.util.Map;

/**
 * This is a factory class which finds the appropriate Writer subclass for the BarcodeFormat
 * requested and encodes the barcode with the supplied contents.
 *
 */


public final class MultiFormatWriter implements Writer2 {
  @Override
  public c7.b_2 encode(String contents,
							BarcodeFormat format,
							int width, int height,
							Map hints) throws WriterException {

    Writer2 writer2;
    // A null format throws NullPointerException at this switch. A format with no case reaches
    // default and throws IllegalArgumentException, so no writer runs.
    switch (format) {
      case EAN_8:
        writer2 = new k_2();
        break;
      case UPC_E:
        writer2 = new s_2();
        break;
      case EAN_13:
        writer2 = new g7.j_2();
        break;
      case UPC_A:
        writer2 = new o_2();
        break;
      case QR_CODE:
        writer2 = new j7.a_2();
        break;
      case CODE_39:
        writer2 = new g7.f_2();
        break;
      case CODE_93:
        writer2 = new g7.h_2();
        break;
      case CODE_128:
        writer2 = new g7.d_2();
        break;
      case ITF:
        writer2 = new l_2();
        break;
      case PDF_417:
        writer2 = new h7.a_2();
        break;
      case CODABAR:
        writer2 = new g7.b_2();
        break;
      case DATA_MATRIX:
        writer2 = new e7.a_2();
        break;
	  case AZTEC:
		writer2 = new a7.a_2();
		break;
      default:
        throw new IllegalArgumentException("No encoder available for format " + format);
    }
    // The format is passed on again, so the chosen writer receives the same format that selected
    // it, and hints reach it as given, including null.
    return writer2.encode(contents, format, width, height, hints);
  }
}
