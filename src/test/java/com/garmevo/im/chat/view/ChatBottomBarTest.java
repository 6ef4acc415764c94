package com.garmevo.im.chat.view;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.garmevo.im.chat.R;
import com.garmevo.imsdk.netty.model.TextMsgContent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDisplay;

import java.util.Arrays;
import java.util.Collections;

import unnamed.FeatureConfig;
import unnamed.UserConfigManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatBottomBarTest extends HostTestBase {

    @Test
    public void opensWithRowsAndSwitchedMenus() {
        assertTrue(bar.inputEdit.isShown());
        assertTrue(bar.sendAudioIcon.isShown());
        assertEquals(7, bar.quickEmojiRecycler.getChildCount());
        View[] switched = {bar.imageMenuIcon, bar.fileMenuIcon, bar.translateMenuIcon, bar.envelopeMenuIcon};
        for (View menu : switched) {
            assertTrue(menu.isShown());
        }
        UserConfigManager.getInstance().setImageSwitch("false");
        UserConfigManager.getInstance().setFileSwitch(null);
        FeatureConfig.translateEnabled = false;
        FeatureConfig.envelopeEnabled = false;
        bar.updateMenuVisibility();
        for (View menu : switched) {
            assertEquals(View.GONE, menu.getVisibility());
        }
        assertTrue(bar.videoMenuIcon.isShown());
    }

    @Test
    public void sendsTypedTextAndShowsSendOrMicByInput() {
        bar.inputEdit.requestFocus();
        assertTrue(bar.sendIcon.isShown());
        assertFalse(bar.sendAudioIcon.isShown());
        bar.hideInputIfIdle();
        assertTrue(bar.sendAudioIcon.isShown());

        bar.inputEdit.requestFocus();
        bar.inputEdit.setText("hello");
        bar.hideInputIfIdle();
        assertTrue(bar.sendIcon.isShown());
        bar.sendIcon.performClick();
        assertEquals(Collections.singletonList("onSendMessage hello []"), host.calls);
    }

    @Test
    public void typedAtIsReplacedByColouredMentionsSortedByStart() {
        bar.inputEdit.append("hi ");
        bar.inputEdit.append("@");
        assertEquals(Collections.singletonList("onMentionTriggered"), host.calls);
        bar.replaceTypedMention("u2", "Bob", false);
        bar.inputEdit.setSelection(0);
        bar.insertMentionAndFocus("u3", "Cy");
        assertEquals("@Cy hi @Bob ", bar.inputEdit.getText().toString());
        ForegroundColorSpan[] spans = bar.inputEdit.getText().getSpans(7, 12, ForegroundColorSpan.class);
        assertEquals(host.getColor(R.color.colorPrimary), spans[0].getForegroundColor());
        assertEquals("[{start=0, end=4, userId=u3}, {start=7, end=12, userId=u2}]", String.valueOf(bar.getAtInfo()));

        // 删除的提及不再列出
        bar.inputEdit.getText().delete(0, 4);
        assertEquals("[{start=3, end=8, userId=u2}]", String.valueOf(bar.getAtInfo()));
        bar.insertMentionAndFocus("", "Ann");
        assertEquals("hi @Bob ", bar.inputEdit.getText().toString());
    }

    @Test
    public void draftRestoresMentionsOfKnownUsers() {
        bar.setInputWithAtUsers("hi \u000bu2\u000b ok", Arrays.asList(new TextMsgContent.AtUser("u2", "Bob")));
        assertEquals("hi @Bob ok", bar.inputEdit.getText().toString());
        assertEquals("[{start=3, end=8, userId=u2}]", String.valueOf(bar.getAtInfo()));
        bar.clearInput();
        bar.setInputWithAtUsers("plain @u9", Collections.emptyList());
        assertEquals("plain @u9", bar.inputEdit.getText().toString());
    }

    @Test
    public void quoteShowsNameAndEmojiImagesUntilDeleted() {
        bar.showQuote("Ann", "ok \uD83D\uDE02");
        assertTrue(bar.quoteLayout.isShown());
        assertEquals("Reply to Ann", bar.quoteNameView.getText().toString());
        Spanned content = (Spanned) bar.quoteContentView.getText();
        ImageSpan emoji = content.getSpans(0, content.length(), ImageSpan.class)[0];
        assertEquals(3, content.getSpanStart(emoji));
        assertEquals(18, emoji.getDrawable().getBounds().height());
        bar.quoteDeleteIcon.performClick();
        assertFalse(bar.quoteLayout.isShown());
        assertEquals(Collections.singletonList("onQuoteCleared"), host.calls);
    }

    @Test
    public void privateChatHidesChatAreaAndRefusesQuotes() {
        bar.showPrivateChatHint("Private chat");
        assertEquals(View.GONE, bar.chatArea.getVisibility());
        assertFalse(bar.quickEmojiRecycler.isShown());
        assertEquals("Private chat", bar.privateChatTip.getText().toString());
        host.calls.clear();
        bar.showQuote("Ann", "hi");
        assertFalse(bar.quoteLayout.isShown());
        assertEquals(Collections.singletonList("onQuoteCleared"), host.calls);
        bar.clearAllInputState();
        assertTrue(bar.chatArea.isShown());
        assertFalse(bar.privateChatTip.isShown());
    }

    @Test
    public void quickEmojiIsInsertedUpToMaxLength() {
        bar.quickEmojiRecycler.getChildAt(0).performClick();
        Spanned text = bar.inputEdit.getText();
        assertEquals("\uD83D\uDE02", text.toString());
        assertEquals(1, text.getSpans(0, 2, ImageSpan.class).length);
        assertTrue(bar.sendIcon.isShown());

        bar.setMaxLength(3);
        bar.quickEmojiRecycler.getChildAt(1).performClick();
        bar.inputEdit.append("abc");
        assertEquals("\uD83D\uDE02a", bar.inputEdit.getText().toString());
        bar.setMaxLength(0);
        bar.inputEdit.setText(new String(new char[600]).replace('\0', 'x'));
        assertEquals(512, bar.inputEdit.length());
    }

    @Test
    public void menuTapsAreDebouncedAndItemsCanBeHidden() {
        View[] menus = {bar.imageMenuIcon, bar.videoMenuIcon, bar.voiceMenuIcon, bar.fileMenuIcon,
                bar.collectMenuIcon, bar.geoMenuIcon, bar.translateMenuIcon, bar.envelopeMenuIcon};
        for (View menu : menus) {
            menu.performClick();
            menu.performClick();
        }
        for (int i = 0; i < menus.length; i++) {
            assertEquals("onMenuItemClick " + (1000 + i), host.calls.get(i));
        }
        assertEquals(menus.length, host.calls.size());
        bar.setMenuItemVisible(1001, false);
        assertFalse(bar.videoMenuIcon.isShown());
        bar.setMenuItemVisible(1001, true);
        assertTrue(bar.videoMenuIcon.isShown());
        bar.addLeftMenuClick(v -> host.calls.add("left"));
        bar.leftMenuIcon.performClick();
        assertEquals("left", host.calls.get(menus.length));
    }

    @Test
    public void keyboardHeightIsSavedForEmojiPanelAndListTouchHidesAll() {
        LinearLayoutManager chatLayout = (LinearLayoutManager) ChatBottomBar.getChatRecyclerView(bar).getLayoutManager();
        assertTrue(chatLayout.findLastVisibleItemPosition() < 29);
        // 软键盘弹出：可见区域缩小 400px
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(70);
        host.findViewById(android.R.id.content).getViewTreeObserver().dispatchOnGlobalLayout();
        idle();
        assertEquals(29, chatLayout.findLastVisibleItemPosition());
        assertEquals(400, host.getSharedPreferences("softInputHeight", 0).getInt("soft_input_height", 0));

        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(470);
        host.findViewById(android.R.id.content).getViewTreeObserver().dispatchOnGlobalLayout();
        bar.emojiIcon.performClick();
        assertEquals(400, bar.emojiPanel.getLayoutParams().height);
        bar.focusInputAndScroll();
        idle();
        assertTrue(shadowOf(host.getSystemService(InputMethodManager.class)).isSoftInputVisible());
        touch(ChatBottomBar.getChatRecyclerView(bar), MotionEvent.ACTION_DOWN, 10);
        assertFalse(bar.emojiPanel.isShown());
        assertFalse(shadowOf(host.getSystemService(InputMethodManager.class)).isSoftInputVisible());
        assertTrue(bar.sendAudioIcon.isShown());
    }
}
