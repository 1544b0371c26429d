/*
 * Filters 16-bit audio one sample at a time through a cascade of four IIR stages: one first-order
 * section, then three second-order sections, with fixed coefficients. work(byte[]) reads each
 * little-endian byte pair as a sample, passes it through work(int) and writes the result back in
 * place. The delay lines persist between calls, so buffers must be fed in stream order.
 */
package cnt.forcom.mmedia.local;

import java.util.Arrays;

import org.tritonus.share.sampled.TConversionTool;

public class MicIIRFilter {

    private final int noSecondOrderStages = 3;
    private final int firstOrderStage = 1;

    /**
     * One coefficient row and one output-history row per stage: row 0 is the first-order stage,
     * and rows 1 to 3 are the second-order stages.
     */
    private final int array_size = noSecondOrderStages + firstOrderStage;

    // feedforward coefficients, applied to current and past inputs
    private final double[][] a;

    // feedback coefficients: columns 1, 2 (b1, b2) applied to past outputs
    private final double[][] b;

    // outputs from all stages:
    private final double[][] y_intermediate;
    private final double[] x_intermediate = new double[noSecondOrderStages];

    public MicIIRFilter() {
        Arrays.fill(x_intermediate, 0);
        y_intermediate = new double[array_size][];
        a = new double[array_size][];
        b = new double[array_size][];
        for (int i = 0; i < array_size; i++) {
            y_intermediate[i] = new double[noSecondOrderStages];
            Arrays.fill(y_intermediate[i], 0);

            a[i] = new double[noSecondOrderStages];
            b[i] = new double[noSecondOrderStages];
        }

        // The two feedforward terms cancel for a constant input. Example, starting from zero state
        // with the input held at 1000: outputs are about 805.9, then 493.1, then 301.7, decaying
        // toward 0.
        a[0][0] = 0.8059149930847371;
        a[0][1] = -0.8059149930847371;
        b[0][1] = 0.6118299861694743;

        a[1][0] = 0.9836293769447767;
        a[1][1] = -1.9367095819588689;
        b[1][1] = 1.9263240964895423;
        a[1][2] = 0.9836293769447767;
        b[1][2] = -0.9776442393588787;

        a[2][0] = 0.9425459157050797;
        a[2][1] = -1.8636190412739866;
        b[2][1] = 1.8439878216336405;
        a[2][2] = 0.9425459157050797;
        b[2][2] = -0.9047230510505038;

        a[3][0] = 0.8262454972939365;
        a[3][1] = -1.6455554475041065;
        b[3][1] = 1.6013043898330417;
        a[3][2] = 0.8262454972939365;
        b[3][2] = -0.6967420522589387;
    }

    public int work(int data_raw) {
        int m;
        for (m = 0; m < array_size; m++) {
            // Shifts each history row so that indices 1 and 2 hold the earlier outputs before the
            // new ones are computed.
            for (int k = noSecondOrderStages - 1; k > 0; k--) {
                y_intermediate[m][k] = y_intermediate[m][k - 1];
            }
        }
        for (int k = noSecondOrderStages - 1; k > 0; k--) {
            x_intermediate[k] = x_intermediate[k - 1];
        }

        x_intermediate[0] = data_raw;
        y_intermediate[0][0] = a[0][0] * x_intermediate[0] + a[0][1] * x_intermediate[1] + b[0][1] * y_intermediate[0][1];

        // Stage 1+m takes row m, the previous stage's current and past outputs, as its input. Both
        // branches read that same row, and the b1 and b2 feedback terms are added rather than
        // subtracted.
        for (m = 0; m < noSecondOrderStages; m++) {
            double x0, x1, x2;
            if (m == 0) {
                x0 = y_intermediate[0][0];
                x1 = y_intermediate[0][1];
                x2 = y_intermediate[0][2];
            } else {
                x0 = (y_intermediate[1 + m - 1][0]);
                x1 = (y_intermediate[1 + m - 1][1]);
                x2 = (y_intermediate[1 + m - 1][2]);
            }
            double a0 = a[1 + m][0];
            double a1 = a[1 + m][1];
            double a2 = a[1 + m][2];

            double b1 = b[1 + m][1];
            double b2 = b[1 + m][2];
            double y1 = y_intermediate[1 + m][1];
            double y2 = y_intermediate[1 + m][2];

            y_intermediate[1 + m][0] = a0 * x0 + a1 * x1 + a2 * x2 + b1 * y1 + b2 * y2;
        }

        // The cast truncates the last stage's output toward zero.
        return (int) y_intermediate[3][0];
    }

    public void work(byte[] data) {
        for (int i = 0; i < data.length; i += 2) {
            int s = TConversionTool.bytesToShort16(data, i, false);
            s = work(s);
            TConversionTool.shortToBytes16((short) s, data, i, false);
        }
    }

}
