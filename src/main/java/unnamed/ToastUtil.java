/*
 * Shows text as a short toast through ToastUtils.
 */
package unnamed;

import com.blankj.utilcode.util.ToastUtils;

public final class ToastUtil {

    public static void show(String text) {
        ToastUtils.showShort(text);
    }
}
