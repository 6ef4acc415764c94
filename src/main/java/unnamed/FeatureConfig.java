/*
 * Static flags that decide whether the translate and envelope menu items show.
 */
package unnamed;

// 功能开关，由宿主设置
public final class FeatureConfig {

    public static boolean translateEnabled;
    public static boolean envelopeEnabled;
}
