/*
 * Base for the host tests: before each test it starts a fresh ChatHostActivity through its full
 * lifecycle, exposes it and its bottom bar, and destroys it afterwards. The static helpers drain
 * the main looper, poll for background results, send single touch events and read the latest
 * toast.
 */
package com.garmevo.im.chat.view;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// 每个测试打开示例宿主
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestBase {

    private ActivityController<ChatHostActivity> controller;
    protected ChatHostActivity host;
    protected ChatBottomBar bar;

    @Before
    public void openHost() {
        // utilcode 持有首个测试的 Application，每个测试换成当前的
        Utils.init(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(ChatHostActivity.class).setup();
        host = controller.get();
        bar = host.bar;
        // Drains work posted during setup, so every test starts from a settled layout.
        idle();
    }

    @After
    public void closeHost() {
        controller.destroy();
    }

    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    // 等待后台任务的结果回到主线程
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of a 10 ms sleep, about 5 s in all. Sleeping lets background threads
        // finish, and idle then runs what they posted to the main looper. The final assert fails
        // the test if the condition never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static void touch(View view, int action, float y) {
        // Both times are 0 and x is fixed at 10; only the action and y vary, and a negative y
        // lands above the view.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
    }

    static String latestToast() {
        // Reads the text from the toast's message view; throws if no toast has been shown.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }
}
