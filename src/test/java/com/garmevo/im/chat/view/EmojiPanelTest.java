/*
 * Robolectric tests of the bottom bar's emoji panel on the sample host. They cover opening and
 * closing the panel, inserting and deleting emojis at the cursor, keeping tabs and pager in step,
 * sending stickers, following packages saved while the panel is open, and keeping packages per
 * user. Each panel test first calls openPanel, which waits for the background package sync to
 * replace the first entry of emojiPackages, because the pages are built from that list.
 */
package com.garmevo.im.chat.view;

import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.garmevo.im.chat.R;
import com.garmevo.im.chat.bean.EmojiPackage;

import org.junit.Test;

import unnamed.EmojiManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EmojiPanelTest extends HostTestBase {

    // 点开表情面板并等待表情包同步完成
    private void openPanel() throws InterruptedException {
        bar.emojiIcon.performClick();
        EmojiPackage before = bar.emojiPackages.get(0);
        // Compares by reference: the sync counts as done once element 0 is a new object, even if
        // equal in content; waitUntil fails the test after about 5 s.
        waitUntil(() -> bar.emojiPackages.get(0) != before);
    }

    private RecyclerView page(int position) {
        // The pager's first child is the inner list holding the pages, and each page's item view
        // wraps the emoji list as its first child. findViewHolderForAdapterPosition returns null
        // for a position not yet laid out, so the page must be current and the looper idled before
        // this is called.
        RecyclerView pager = (RecyclerView) bar.emojiPager.getChildAt(0);
        return (RecyclerView) ((ViewGroup) pager.findViewHolderForAdapterPosition(position).itemView).getChildAt(0);
    }

    private static View item(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void panelInsertsAndDeletesEmojisThenHandsBackToInput() throws InterruptedException {
        openPanel();
        assertTrue(bar.emojiPanel.isShown());
        assertEquals(R.drawable.ic_chat_emoji_checked, shadowOf(bar.emojiIcon.getDrawable()).getCreatedFromResId());
        assertEquals(300, bar.emojiPanel.getLayoutParams().height);

        bar.inputEdit.setText("ab");
        bar.inputEdit.setSelection(1);
        RecyclerView emojis = page(0);
        // Page 0 holds eight entries: position 1 inserts an emoji and position 7 deletes
        // backwards.
        assertEquals(8, emojis.getAdapter().getItemCount());
        item(emojis, 1).performClick();
        // The emoji goes in at the cursor (index 1) as two UTF-16 chars, so the text has length 4,
        // which is why the span search covers 0 to 4.
        assertEquals("a\uD83D\uDE0Db", bar.inputEdit.getText().toString());
        assertEquals(1, bar.inputEdit.getText().getSpans(0, 4, ImageSpan.class).length);
        item(emojis, 7).performClick();
        // The two deletions take the emoji and then "a", as the expected "b" shows.
        item(emojis, 7).performClick();
        assertEquals("b", bar.inputEdit.getText().toString());

        bar.emojiIcon.performClick();
        assertFalse(bar.emojiPanel.isShown());
        assertEquals(R.drawable.ic_chat_emoji, shadowOf(bar.emojiIcon.getDrawable()).getCreatedFromResId());
        assertTrue(bar.inputEdit.hasFocus());
    }

    @Test
    public void tabsAndPagerFollowEachOtherAndStickersAreSent() throws InterruptedException {
        openPanel();
        // Tab 1 is the "cats" package, after the emoji tab at 0; idle lets the pager settle before
        // the selection is checked.
        item(bar.emojiNavRecycler, 1).performClick();
        idle();
        assertEquals(1, bar.emojiPager.getCurrentItem());
        assertTrue(item(bar.emojiNavRecycler, 1).isSelected());
        assertFalse(item(bar.emojiNavRecycler, 0).isSelected());

        // Position 1 on the "cats" page is its second sticker, e_23_sob, so the recorded id is
        // "cats" followed by that resource number.
        item(page(1), 1).performClick();
        assertEquals("onStickerSend cats" + R.drawable.e_23_sob, host.calls.get(0));

        // The reverse direction: moving the pager without smooth scrolling must move the tab
        // selection back to 0.
        bar.emojiPager.setCurrentItem(0, false);
        idle();
        assertTrue(item(bar.emojiNavRecycler, 0).isSelected());
        assertFalse(item(bar.emojiNavRecycler, 1).isSelected());
        bar.emojiSearchIcon.performClick();
        assertEquals("onQuoteClicked", host.calls.get(1));
    }

    @Test
    public void panelFollowsNewPackagesAndChangedStickers() throws InterruptedException {
        openPanel();
        // A new package id adds a third page and tab after emoji and "cats"; the wait covers the
        // sync back to the main thread.
        EmojiManager.getInstance().saveBigEmojiPackage(ChatHostActivity.stickerPackage("dogs", R.drawable.e_07_yum));
        waitUntil(() -> bar.emojiFragmentAdapter.getItemCount() == 3);
        assertEquals(3, bar.packageAdapter.getItemCount());
        assertEquals("dogs", bar.emojiPackages.get(2).name);

        bar.emojiPager.setCurrentItem(1, false);
        idle();
        // Saving under the existing id "cats" replaces its stickers, so the open page 1 grows from
        // 2 to 3 items instead of a new page appearing.
        EmojiManager.getInstance().saveBigEmojiPackage(ChatHostActivity.stickerPackage("cats",
                R.drawable.e_02_joy, R.drawable.e_12_scream, R.drawable.e_14_smirk));
        idle();
        assertEquals(3, page(1).getAdapter().getItemCount());
    }

    @Test
    public void stickerPackagesAreKeptPerUser() throws InterruptedException {
        // init switches the active user: "u2" has no packages, "u1" still has the two-sticker
        // "cats" package saved by the host, and with an empty user id the sync reports false
        // through its callback.
        EmojiManager manager = EmojiManager.getInstance();
        manager.init(host, "u2");
        assertTrue(manager.getBigEmojiPackages().isEmpty());
        manager.init(host, "u1");
        assertEquals(2, manager.getBigEmojiPackages().get(0).stickers.size());
        manager.init(host, "");
        // A one-element array lets the lambda write the result; null means the callback has not
        // run yet.
        Boolean[] synced = new Boolean[1];
        manager.syncEmojiPackages(result -> synced[0] = result);
        waitUntil(() -> synced[0] != null);
        assertFalse(synced[0]);
    }
}
