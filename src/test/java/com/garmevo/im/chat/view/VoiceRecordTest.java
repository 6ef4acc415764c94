/*
 * Robolectric tests of hold-to-talk recording in the bottom bar. A held press records and sends a
 * file from the cache dir. Short presses, slide-up cancels, an unwritable cache dir and a denied
 * microphone permission each end in a toast with no send. Touches go straight to recordButton, and
 * hold advances the main-looper clock so the recording timer and the length display move with it.
 */
package com.garmevo.im.chat.view;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.view.View;

import com.blankj.utilcode.util.UtilsTransActivity;
import com.garmevo.im.chat.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VoiceRecordTest extends HostTestBase {

    /**
     * Clicks the audio icon, then runs the main-looper tasks due within the next 200 ms so the
     * panel is up before anything is asserted.
     */
    private void openAudioPanel() {
        bar.sendAudioIcon.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static void hold(long millis) {
        // Advances the looper clock instead of sleeping, so a press lasts exactly millis of
        // simulated time.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void heldRecordButtonSendsVoice() {
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        openAudioPanel();
        assertTrue(bar.audioPanel.isShown());
        assertEquals("0 s", bar.voiceLengthView.getText().toString());

        // Pressing swaps the chat layout for the recording layout and shows the slide-up tip.
        touch(bar.recordButton, MotionEvent.ACTION_DOWN, 10);
        assertEquals(View.GONE, bar.chatLayout.getVisibility());
        assertTrue(bar.voiceLayout.isShown());
        assertEquals("Slide up to cancel", bar.tipsView.getText().toString());
        hold(1500);
        // After 1500 ms the display reads "1 s", so the length counts whole seconds.
        assertEquals("1 s", bar.voiceLengthView.getText().toString());
        touch(bar.recordButton, MotionEvent.ACTION_UP, 10);

        assertTrue(bar.chatLayout.isShown());
        assertTrue(bar.tvPressTips.isShown());
        String call = host.calls.get(0);
        // The sent path must lie under the cache dir, and the file must still exist when the
        // callback has run.
        assertTrue(call, call.startsWith("onAudioSend " + host.getCacheDir()));
        assertTrue(new File(call.substring("onAudioSend ".length())).exists());
    }

    @Test
    public void shortSlidAwayAndFailedRecordingsToast() throws IOException {
        openAudioPanel();
        touch(bar.recordButton, MotionEvent.ACTION_DOWN, 10);
        // 500 ms is too short, so the release gives the too-short toast and sends nothing.
        hold(500);
        touch(bar.recordButton, MotionEvent.ACTION_UP, 10);
        assertEquals("Recording too short", latestToast());

        touch(bar.recordButton, MotionEvent.ACTION_DOWN, 10);
        // A y of -100 is above the button, which switches to the cancel tip and background; moving
        // back to 10 restores the normal tip.
        touch(bar.recordButton, MotionEvent.ACTION_MOVE, -100);
        assertEquals("Release to cancel", bar.tipsView.getText().toString());
        assertEquals(R.drawable.ic_audio_cancel, shadowOf(bar.recordButton.getBackground()).getCreatedFromResId());
        touch(bar.recordButton, MotionEvent.ACTION_MOVE, 10);
        assertEquals("Slide up to cancel", bar.tipsView.getText().toString());
        touch(bar.recordButton, MotionEvent.ACTION_MOVE, -100);
        hold(2000);
        // Releasing while still above the button cancels after 2 s of recording, and the recorded
        // file is removed, leaving the cache dir empty.
        touch(bar.recordButton, MotionEvent.ACTION_UP, -100);
        assertEquals("Recording cancelled", latestToast());
        assertEquals(0, host.getCacheDir().list().length);

        // 缓存目录不可写：录音无法开始
        File cacheDir = host.getCacheDir();
        // File.delete removes a directory only when it is empty, which the previous assert
        // guarantees; a plain file at the same path means nothing can be created inside it.
        assertTrue(cacheDir.delete() && cacheDir.createNewFile());
        touch(bar.recordButton, MotionEvent.ACTION_DOWN, 10);
        assertEquals("Recording failed", latestToast());
        assertTrue(bar.chatLayout.isShown());
        // No callback ran in the whole test: neither the short, the cancelled nor the failed press
        // sent audio.
        assertTrue(host.calls.isEmpty());
    }

    @Test
    public void deniedRecordPermissionToasts() {
        openAudioPanel();
        // Opening the panel started the permission request activity; its intent is used to build
        // that activity so the test can drive it by hand.
        ActivityController<UtilsTransActivity> controller = Robolectric.buildActivity(UtilsTransActivity.class,
                shadowOf(host.getApplication()).getNextStartedActivity());
        UtilsTransActivity request = controller.get();
        // Set before setup so the theme is in place when the activity is created.
        request.setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        controller.setup();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(request).getLastRequestedPermission().requestedPermissions[0]);
        // A denied result for the microphone must raise the denial toast.
        request.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Microphone permission denied", latestToast());
    }
}
