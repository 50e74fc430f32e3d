package unnamed;

/**
 * Integer-only math helpers for the match engine: a square root and a table sine.
 * No floating point is used, so the class runs on CLDC 1.0.
 */
public final class FastMath {

    /**
     * sin(d) for d = 0..90 degrees, scaled so that 1.0 is 32768.
     */
    private static final int[] SIN_TABLE = {
        0, 572, 1144, 1715, 2286, 2856, 3425, 3993, 4560, 5126,
        5690, 6252, 6813, 7371, 7927, 8481, 9032, 9580, 10126, 10668,
        11207, 11743, 12275, 12803, 13328, 13848, 14365, 14876, 15384, 15886,
        16384, 16877, 17364, 17847, 18324, 18795, 19261, 19720, 20174, 20622,
        21063, 21498, 21926, 22348, 22763, 23170, 23571, 23965, 24351, 24730,
        25102, 25466, 25822, 26170, 26510, 26842, 27166, 27482, 27789, 28088,
        28378, 28660, 28932, 29197, 29452, 29698, 29935, 30163, 30382, 30592,
        30792, 30983, 31164, 31336, 31499, 31651, 31795, 31928, 32052, 32166,
        32270, 32365, 32449, 32524, 32588, 32643, 32688, 32723, 32748, 32763,
        32768
    };

    private FastMath() {
    }

    /**
     * Integer square root: the largest r with r * r <= n, or 0 when n <= 0.
     */
    public static int sqrt(int n) {
        if (n <= 0)
            return 0;
        int root = 0;
        int bit = 1 << 30;
        while (bit > n)
            bit >>= 2;
        while (bit != 0) {
            if (n >= root + bit) {
                n -= root + bit;
                root = (root >> 1) + bit;
            } else {
                root >>= 1;
            }
            bit >>= 2;
        }
        return root;
    }

    /**
     * Sine of an angle in whole degrees, scaled so that 1.0 is 32768 (range -32768..32768).
     * The angle wraps with period 360.
     */
    public static int sin(int degrees) {
        degrees %= 360;
        if (degrees < 0)
            degrees += 360;
        if (degrees <= 90)
            return SIN_TABLE[degrees];
        if (degrees <= 180)
            return SIN_TABLE[180 - degrees];
        if (degrees <= 270)
            return -SIN_TABLE[degrees - 180];
        return -SIN_TABLE[360 - degrees];
    }
}
