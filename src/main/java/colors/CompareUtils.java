package colors;

/**
 * Colour-science constants for the default viewing conditions.
 */
public final class CompareUtils {
    // XYZ of the sRGB D65 white point, Y scaled to 100.
    public static final float[] whitePoint = {95.047F, 100.0F, 108.883F};

    // XYZ to the CAM16 cone responses (rows R, G, B).
    public static final float[][] matrix = {
            {0.401288F, 0.650173F, -0.051461F},
            {-0.250268F, 1.204414F, 0.045854F},
            {-0.002079F, 0.048952F, 0.953127F}};

    /**
     * The luminance Y (0 to 100) of L* 50: 100 * ((50 + 16) / 116)^3, about 18.42. The cube is
     * above the CIE threshold 216/24389, so the linear segment does not apply.
     */
    public static float luminanceOfWhite() {
        double ft = (50.0 + 16.0) / 116.0;
        return (float) (100.0 * ft * ft * ft);
    }
}
