/*
 * Reports whether the soft keyboard is showing for an activity, using KeyboardUtils.
 */
package unnamed;

import android.app.Activity;

import com.blankj.utilcode.util.KeyboardUtils;

public final class SoftInputUtils {

    public static boolean isSoftInputVisible(Activity activity) {
        return KeyboardUtils.isSoftInputVisible(activity);
    }
}
