/*
 * Passes soft keyboard height changes for an activity to one listener, reporting the keyboard as
 * visible when the height is above zero.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import com.blankj.utilcode.util.KeyboardUtils;

// 软键盘显示/隐藏监听
public class KeyboardChangeHelper {

    private final Activity activity;

    // 内容区由 KeyboardUtils 从窗口中取得
    public KeyboardChangeHelper(Activity activity, View contentView) {
        this.activity = activity;
    }

    public void setOnKeyboardChangeListener(OnKeyboardChangeListener listener) {
        // getHeightOffset is asked on every change, so a height of 500 with offset 100 reports
        // 400; release removes the registration through the window.
        KeyboardUtils.registerSoftInputChangedListener(activity, height ->
                listener.onKeyboardChange(height > 0, height - listener.getHeightOffset()));
    }

    public void release() {
        KeyboardUtils.unregisterSoftInputChangedListener(activity.getWindow());
    }

    public interface OnKeyboardChangeListener {
        int getHeightOffset();

        void onKeyboardChange(boolean isVisible, int keyboardHeight);
    }
}
