/*
 * Requests the record-audio permission and passes the outcome through its own callback interface
 * instead of the library's.
 */
package unnamed;

import android.Manifest;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.PermissionUtils;

import java.util.List;

public final class PermissionHelper {

    // 申请录音权限
    public static void requestRecordPermission(PermissionCallback callback) {
        PermissionUtils.permission(Manifest.permission.RECORD_AUDIO).callback(new PermissionUtils.FullCallback() {
            @Override
            public void onGranted(@NonNull List<String> granted) {
                callback.onGranted(granted);
            }

            @Override
            public void onDenied(@NonNull List<String> deniedForever, @NonNull List<String> denied) {
                // Both lists pass through in the library's order: permanently denied first, then
                // denied.
                callback.onDenied(deniedForever, denied);
            }
        }).request();
    }

    public interface PermissionCallback {
        void onGranted(@NonNull List<String> permissions);

        void onDenied(@NonNull List<String> permissions, @NonNull List<String> notGranted);
    }
}
