/*
 * Demo host that seeds the logged-in user "u1", the file and image switches, the translate and
 * envelope flags and a two-sticker "cats" package. It then lays out a 30-row text list with a
 * ChatBottomBar under it. The activity registers itself as both the bar's message listener and its
 * menu listener. Every callback is formatted into one string, printed and appended to calls in
 * arrival order, so tests can assert on calls.get(n). All configuration runs before
 * setContentView, so it is in place before the layout is inflated.
 */
package com.garmevo.im.chat.view;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.garmevo.base.http.api.UserInfoApi;
import com.garmevo.im.chat.R;
import com.garmevo.im.chat.bean.BigEmojiPackage;
import com.garmevo.im.chat.bean.StickersBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.EmojiManager;
import unnamed.FeatureConfig;
import unnamed.UserConfigManager;

// 示例宿主：聊天列表在上，底部栏在下；监听回调逐条打印
public class ChatHostActivity extends AppCompatActivity
        implements ChatBottomBar.MessageActionListener, ChatBottomBar.MenuActionListener {

    /**
     * Grows by one entry per callback, in call order; tests read it by index, so entry 0 is the
     * first callback after setup.
     */
    public final List<String> calls = new ArrayList<>();
    public ChatBottomBar bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate and before inflation, so the AppCompat views are created
        // under an AppCompat theme.
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        super.onCreate(savedInstanceState);
        // 登录后保存的用户与配置
        UserConfigManager.getInstance().setUserInfo(new UserInfoApi.UserInfo("u1"));
        UserConfigManager.getInstance().setFileSwitch("true");
        UserConfigManager.getInstance().setImageSwitch("true");
        FeatureConfig.translateEnabled = true;
        FeatureConfig.envelopeEnabled = true;
        // Packages are stored per user, so init has to come before the save; the "cats" package
        // saved here belongs to "u1", which EmojiPanelTest checks by switching users.
        EmojiManager.getInstance().init(this, "u1");
        EmojiManager.getInstance().saveBigEmojiPackage(stickerPackage("cats", R.drawable.e_02_joy, R.drawable.e_23_sob));

        setContentView(R.layout.chat_host_activity);
        RecyclerView chatList = findViewById(R.id.chat_rv);
        chatList.setLayoutManager(new LinearLayoutManager(this));
        List<String> messages = new ArrayList<>();
        for (int i = 1; i <= 30; i++) {
            messages.add("Message " + i);
        }
        chatList.setAdapter(new BaseQuickAdapter<String, BaseViewHolder>(android.R.layout.simple_list_item_1, messages) {
            @Override
            protected void convert(@NonNull BaseViewHolder holder, String item) {
                holder.setText(android.R.id.text1, item);
            }
        });
        bar = findViewById(R.id.chat_bottom_bar);
        bar.setContentView(chatList);
        bar.setMessageListener(this);
        bar.setOnChatBottomMenuClickListener(this);
    }

    /**
     * Builds a package whose id and name are both id, with one sticker per drawable in argument
     * order. Each sticker id is id followed by the resource number, e.g. "cats" plus
     * R.drawable.e_23_sob, which is what onStickerSend records. Each url is an android.resource
     * URI for that resource. With no drawables the package has no stickers.
     */
    public static BigEmojiPackage stickerPackage(String id, int... drawables) {
        BigEmojiPackage emojiPackage = new BigEmojiPackage();
        emojiPackage.id = id;
        emojiPackage.name = id;
        for (int drawable : drawables) {
            StickersBean sticker = new StickersBean();
            sticker.id = id + drawable;
            sticker.url = "android.resource://com.garmevo.im.chat/" + drawable;
            emojiPackage.stickers.add(sticker);
        }
        return emojiPackage;
    }

    /**
     * Prints with a "host: " prefix for the test log but stores the bare string, which is what
     * assertions compare.
     */
    private void record(String call) {
        System.out.println("host: " + call);
        calls.add(call);
    }

    @Override
    public void onSendMessage(String content, ArrayList<HashMap<String, Object>> atTextInfo) {
        // The at-info list is appended through string concatenation, so a null list shows as
        // "null".
        record("onSendMessage " + content + " " + atTextInfo);
    }

    @Override
    public void onQuoteCleared() {
        record("onQuoteCleared");
    }

    @Override
    public void onAudioSend(String path) {
        record("onAudioSend " + path);
    }

    @Override
    public void onQuoteClicked() {
        record("onQuoteClicked");
    }

    @Override
    public void onMentionTriggered() {
        record("onMentionTriggered");
    }

    @Override
    public void onStickerSend(StickersBean stickersBean) {
        record("onStickerSend " + stickersBean.id);
    }

    @Override
    public void onMenuItemClick(int menuId) {
        record("onMenuItemClick " + menuId);
    }
}
