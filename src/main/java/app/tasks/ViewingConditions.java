/*
 * Computes in its static initializer a single set of colour-appearance parameters from
 * CompareUtils' white point, matrix and white luminance, and stores it in DEFAULT. The steps run
 * in a fixed order: adapting luminance, the matrix-transformed white, degree of adaptation,
 * per-channel factors, luminance adaptation, then the achromatic response. The constructor only
 * stores the values it is given.
 */
package app.tasks;

import colors.CompareUtils;

public final class ViewingConditions {
    public final float aw;
    public final float c;
    public final float fl;
    public final float fLRoot;
    public final float n;
    public final float nbb;
    public final float nc;
    public final float ncb;
    /**
     * Created once in the static block, after every intermediate value it needs has been computed.
     */
    public static final ViewingConditions DEFAULT;
    public final float zFactor;
    public final float[] rgbD;

    static {
        float[] whitePoint = CompareUtils.whitePoint;
        double whiteLuminance = CompareUtils.luminanceOfWhite();
        // 63.66197723675813 is 200 / PI
        float adaptingLuminance = (float) (whiteLuminance * 63.66197723675813 / 100.0);
        final float[][] matrix = CompareUtils.matrix;
        float whiteX = whitePoint[0];
        float whiteY = whitePoint[1];
        float whiteZ = whitePoint[2];
        float[] redRow = matrix[0];
        // Each of rW, gW and bW is the dot product of one matrix row with the white point.
        float rW = redRow[0] * whiteX + redRow[1] * whiteY + redRow[2] * whiteZ;
        float[] greenRow = matrix[1];
        float gW = greenRow[0] * whiteX + greenRow[1] * whiteY + greenRow[2] * whiteZ;
        float[] blueRow = matrix[2];
        float bW = whiteX * blueRow[0] + whiteY * blueRow[1] + whiteZ * blueRow[2];
        // The comparison is between constants and is always true, so surround is always 0.69F.
        float surround = 1.0F >= 0.9 ? 0.69F : 0.655F;
        // Degree of adaptation, clamped to [0, 1]
        float degree = (1.0F - (float) Math.exp((-adaptingLuminance - 42.0F) / 92.0F) * 0.2777778F) * 1.0F;
        // With an adapting luminance of 31.83, exp(−73.83/92) ≈ 0.448, and 0.448 × 0.2778 ≈ 0.124
        // gives a degree of about 0.876.
        if (degree > 1.0) {
            degree = 1.0F;
        } else if (degree < 0.0) {
            degree = 0.0F;
        }
        // Each channel blends full adaptation (100 / white response) with none (1) by degree; a
        // degree of 0 yields 1 for every channel.
        float[] rgbD = {
                100.0F / rW * degree + 1.0F - degree,
                100.0F / gW * degree + 1.0F - degree,
                100.0F / bW * degree + 1.0F - degree};
        // With an adapting luminance of 31.83, k ≈ 0.00624 and k4 is about 1.5e−9, so fl ≈ 0.1 ×
        // cbrt(159.15) ≈ 0.542.
        float k = 1.0F / (5.0F * adaptingLuminance + 1.0F);
        float k4 = k * k * k * k;
        float k4F = 1.0F - k4;
        // Luminance-level adaptation factor
        float fl = 0.1F * k4F * k4F * (float) Math.cbrt(adaptingLuminance * 5.0) + k4 * adaptingLuminance;
        // For example, n = 0.2 gives z = √0.2 + 1.48 ≈ 1.927 and nbb = 0.725 / 0.2^0.2 ≈ 1.000.
        float n = CompareUtils.luminanceOfWhite() / whitePoint[1];
        float z = (float) Math.sqrt(n) + 1.48F;
        float nbb = 0.725F / (float) Math.pow(n, 0.2);
        float[] rgbAFactors = new float[3];
        // Each factor raises the adapted, fl-scaled white response over 100 to the 0.42 power.
        rgbAFactors[0] = (float) Math.pow(rgbD[0] * fl * rW / 100.0, 0.42);
        rgbAFactors[1] = (float) Math.pow(rgbD[1] * fl * gW / 100.0, 0.42);
        float blueFactor = (float) Math.pow(rgbD[2] * fl * bW / 100.0, 0.42);
        rgbAFactors[2] = blueFactor;
        float redFactor = rgbAFactors[0];
        float greenFactor = rgbAFactors[1];
        // Achromatic response to white
        DEFAULT = new ViewingConditions(n,
                (400.0F * blueFactor / (blueFactor + 27.13F) * 0.05F
                + (redFactor * 400.0F / (redFactor + 27.13F) * 2.0F + greenFactor * 400.0F / (greenFactor + 27.13F))) * nbb,
                nbb, nbb, surround, 1.0F, rgbD, fl, (float) Math.pow(fl, 0.25), z);
    }

    /**
     * Keeps the rgbD array reference itself, with no copy.
     */
    public ViewingConditions(float n, float aw, float nbb, float ncb, float c, float nc, float[] rgbD, float fl, float fLRoot, float zFactor) {
        this.n = n;
        this.aw = aw;
        this.nbb = nbb;
        this.ncb = ncb;
        this.c = c;
        this.nc = nc;
        this.rgbD = rgbD;
        this.fl = fl;
        this.fLRoot = fLRoot;
        this.zFactor = zFactor;
    }
}
