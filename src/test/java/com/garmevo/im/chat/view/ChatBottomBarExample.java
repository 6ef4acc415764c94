/*
 * Starts the chat host activity under Robolectric and drains the main looper so posted layout work
 * finishes. It then prints the bottom bar's visible view tree, one view per line.
 */
package com.garmevo.im.chat.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

// 示例：mvn test -Dtest=ChatBottomBarExample，打开宿主并打印底部栏中可见的控件
@RunWith(RobolectricTestRunner.class)
public class ChatBottomBarExample {

    @Test
    public void open() {
        ChatHostActivity host = Robolectric.buildActivity(ChatHostActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        print(host.bar, "");
    }

    private static void print(View view, String indent) {
        // A hidden view is skipped together with its whole subtree.
        if (!view.isShown()) {
            return;
        }
        // Each line shows the class, the resource entry name if there is one, and quoted text for
        // text views, indented two spaces per level.
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
