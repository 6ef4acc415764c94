package com.garmevo.im.chat.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.garmevo.base.http.api.UserInfoApi;
import com.garmevo.im.chat.R;
import com.garmevo.im.chat.adapter.EmojiFragmentAdapter;
import com.garmevo.im.chat.adapter.EmojiPackageAdapter;
import com.garmevo.im.chat.adapter.QuickEmojiAdapter;
import com.garmevo.im.chat.bean.BigEmojiPackage;
import com.garmevo.im.chat.bean.EmojiBean;
import com.garmevo.im.chat.bean.EmojiPackage;
import com.garmevo.im.chat.bean.StickersBean;
import com.garmevo.im.chat.view.audio.AudioRecorderButton;
import com.garmevo.im.chat.view.audio.VoicePlayingIcon;
import com.garmevo.imsdk.netty.model.TextMsgContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import unnamed.BuildSwitches;
import unnamed.EmojiFilter;
import unnamed.EmojiManager;
import unnamed.FeatureConfig;
import unnamed.InputEmojiFilter;
import unnamed.KeyboardChangeHelper;
import unnamed.PermissionHelper;
import unnamed.SoftInputUtils;
import unnamed.ToastUtil;
import unnamed.UserConfigManager;

public class ChatBottomBar extends LinearLayout {

    public String preferenceName = "softInputHeight";
    public SharedPreferences preferences;
    public int softInputHeight;

    public View rootView;
    public AppCompatActivity activity;
    public LinearLayout chatLayout;
    public View contentView;

    public ConstraintLayout quoteLayout;
    // 引用人名称
    public TextView quoteNameView;
    // 引用内容
    public TextView quoteContentView;
    //引用删除
    public ImageView quoteDeleteIcon;
    public boolean quoteShowing = false;

    public TextView privateChatTip;
    public ChatInputEditText inputEdit;
    public InputMethodManager inputMethodManager;
    public ImageView leftMenuIcon;
    public View anchorView;
    public View chatArea;
    public ImageView voiceMenuIcon;

    //表情按钮
    public ImageView emojiIcon;
    //发送按钮
    public ImageView sendIcon;
    //发送语音按钮
    public ImageView sendAudioIcon;

    public List<EmojiPackage> emojiPackages;
    // 表情包集合切换显示
    public EmojiPackageAdapter packageAdapter;
    // 显示所有表情包集合的
    public boolean showAllEmojiPackages = true;
    // 表情包列表
    public LinearLayout emojiPanel;
    // 表情包搜索
    public ImageView emojiSearchIcon;
    // 表情包切换
    public RecyclerView emojiNavRecycler;
    // 表情包主体
    public ViewPager2 emojiPager;
    // keyboard show or hide listener helper
    public KeyboardChangeHelper keyboardHelper;
    // 语音
    public ConstraintLayout audioPanel;
    public AudioRecorderButton recordButton;
    public VoicePlayingIcon voicePlayingIcon;
    public LinearLayout voiceLayout;
    public TextView voiceLengthView;
    public TextView tvPressTips;
    public TextView tipsView;
    // 快捷表情
    public RecyclerView quickEmojiRecycler;
    public int maxLength = 0;

    public MessageActionListener messageListener;

    // 聊天列表，未设置时从contentView中查找
    public RecyclerView recyclerView;

    // 表情包页面适配器
    public EmojiFragmentAdapter emojiFragmentAdapter;

    public final void setupAudio() {
        initAudioPanel();
        showAudioPanel();
        if (recordButton != null) {
            recordButton.setAudioFinishRecorderListener(new AudioRecorderButton.AudioFinishRecorderListener() {
                @Override
                public void onError() {
                    ToastUtil.show(getResources().getString(R.string.audio_toast_error));
                }

                @Override
                public void onCancel(boolean isShort) {
                    if (isShort) {
                        ToastUtil.show(getResources().getString(R.string.audio_toast_too_short));
                    } else {
                        ToastUtil.show(getResources().getString(R.string.audio_toast_cancel));
                    }
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onFinish(String path) {
                    if (messageListener != null) {
                        messageListener.onAudioSend(path);
                    }
                }
            });

            recordButton.setChangeStateListener(new AudioRecorderButton.OnStateChangeListener() {
                @Override
                public void onStateChange(int state) {
                    voiceLayout.setVisibility(View.VISIBLE);
                    tvPressTips.setVisibility(View.GONE);

                    if (state == 2) {
                        voiceLayout.setBackgroundResource(R.drawable.shape_click);
                        recordButton.setBackgroundResource(R.drawable.ic_audio_press);
                        tipsView.setText(getResources().getString(R.string.audio_slide_cancel_send));
                        chatLayout.setVisibility(View.GONE);
                        quickEmojiRecycler.setVisibility(View.GONE);
                    } else if (state == 3) {
                        voiceLayout.setBackgroundResource(R.drawable.shape_click);
                        recordButton.setBackgroundResource(R.drawable.ic_audio_press);
                        tipsView.setText(getResources().getString(R.string.audio_slide_cancel_send));
                    } else if (state == 4) {
                        recordButton.setBackgroundResource(R.drawable.ic_audio_cancel);
                        voiceLayout.setBackgroundResource(R.drawable.audio_tips_bg_cancel);
                        tipsView.setText(getResources().getString(R.string.audio_up_cancel_send));
                    } else if (state == 5) {
                        voiceLayout.setBackgroundResource(R.drawable.shape_click);
                        recordButton.setBackgroundResource(R.drawable.ic_audio_normal);
                        tipsView.setText(getResources().getString(R.string.audio_slide_cancel_send));
                        voiceLayout.setVisibility(View.GONE);
                        tvPressTips.setVisibility(View.VISIBLE);
                        chatLayout.setVisibility(View.VISIBLE);
                        quickEmojiRecycler.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }


    public final void focusInputAndScroll() {
        if (inputEdit == null) {
            return;
        }
        inputEdit.requestFocus();
        // 滚动底部
        inputEdit.post(new Runnable() {
            @Override
            public void run() {
                inputMethodManager.showSoftInput(inputEdit, 0);
                RecyclerView recyclerView = getChatRecyclerView(ChatBottomBar.this);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                Objects.requireNonNull(layoutManager).scrollToPosition(recyclerView.getAdapter().getItemCount() - 1);
            }
        });
    }

    public final void hideAudioPanel() {
        if (audioPanel != null && audioPanel.isShown()) {
            audioPanel.setVisibility(View.GONE);
        }
    }

    public void hideInputIfIdle() {
        if ((emojiPanel == null || !emojiPanel.isShown())
                && (getInput() == null || getInput().getText().length() <= 0)
                && !this.quoteShowing) {
            inputEdit.clearFocus();
            switchSendAudio(false);
        }
    }

    public final void hideSoftInput() {
        if (inputEdit == null) {
            return;
        }
        inputEdit.clearFocus();
        inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
    }


    public static void hideInputOf(ChatBottomBar chatBottomBar) {
        chatBottomBar.hideSoftInput();
    }


    public static void hideEmojiPanelOf(ChatBottomBar chatBottomBar, boolean shouldReset) {
        chatBottomBar.hideEmojiPanel(shouldReset);
    }


    public final int dpToPx(int dp) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public final void initEmojiPanel(int panelHeight) {
        if (emojiPanel == null) {
            ViewStub emojiPanelStub = rootView.findViewById(R.id.bottom_emoji_stub);
            View emojiPanelView = emojiPanelStub.inflate();
            emojiPanel = emojiPanelView.findViewById(R.id.emoji_panel_ll);
            emojiSearchIcon = emojiPanelView.findViewById(R.id.emoji_search_iv);
            emojiNavRecycler = emojiPanelView.findViewById(R.id.rv_emoji_nav);
            ViewGroup.LayoutParams layoutParams = emojiPanel.getLayoutParams();
            layoutParams.height = Math.max(panelHeight, dpToPx(300));
            emojiPanel.setLayoutParams(layoutParams);
            emojiPager = emojiPanelView.findViewById(R.id.vp);
            setupEmojiPager(activity, emojiSearchIcon, emojiNavRecycler);
        }
    }

    private void restoreContentWeight() {
        LinearLayout.LayoutParams chatLayoutParams = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        chatLayoutParams.weight = 1.0f;
        if (emojiPanel != null && emojiPanel.isShown()) {
            emojiPanel.requestLayout();
        }
    }


    public static void relayoutInputDelayedOf(ChatBottomBar chatBottomBar) {
        chatBottomBar.relayoutInputDelayed();
    }

    public final void relayoutInputDelayed() {
        inputEdit.postDelayed(this::restoreContentWeight, 250);
    }


    public static void fixContentHeightOf(ChatBottomBar chatBottomBar) {
        chatBottomBar.fixContentHeight();
    }

    public final void fixContentHeight() {
        LinearLayout.LayoutParams contentLayoutParams = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        contentLayoutParams.height = contentView.getHeight();
        contentLayoutParams.weight = 0;
    }

    public final void showEmotionPanel() {
        int bottomHeight = softInputHeight;
        if (bottomHeight <= 0) {
            bottomHeight = dpToPx(300);
        }
        hideSoftInput();

        bottomHeight = Math.max(bottomHeight, dpToPx(300));

        final ViewGroup.LayoutParams layoutParams = emojiPanel.getLayoutParams();
        layoutParams.height = bottomHeight;

        emojiIcon.setImageResource(R.drawable.ic_chat_emoji_checked);
        emojiPanel.setVisibility(View.VISIBLE);
        emojiPanel.requestLayout();
        RecyclerView recyclerView = getRecyclerView();
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        Objects.requireNonNull(layoutManager).scrollToPosition(recyclerView.getAdapter().getItemCount() - 1);

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EmojiManager.getInstance().removeOnEmojiModifyListener(emojiModifyListener);
        if (keyboardHelper != null) keyboardHelper.release();
    }

    // 表情变更监听
    public EmojiManager.OnEmojiModifyListener emojiModifyListener = new EmojiManager.OnEmojiModifyListener() {
        @Override
        public void onPackagesModified() {
            refreshEmojiPackages();
        }

        @Override
        public void onEmojisModified() {
            refreshCurrentEmojiPage();
        }

    };

    public void refreshCurrentEmojiPage() {
        try {
            if (emojiPager != null) {
                int currentItem = emojiPager.getCurrentItem();
                emojiFragmentAdapter.refreshPage(currentItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ChatBottomBar(Context context) {
        super(context);
        initViews(context, null);
    }

    public ChatBottomBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
        UserInfoApi.UserInfo userInfo = UserConfigManager.getInstance().getUserInfo();
        EmojiManager.getInstance().init(context, userInfo == null ? "" : userInfo.getUserUid());
    }

    public ChatBottomBar setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        return this;
    }

    private RecyclerView getRecyclerView() {
        return recyclerView == null ? contentView.findViewById(R.id.chat_rv) : recyclerView;
    }

    public final void initViews(Context context, AttributeSet attrs) {
        bindActivity((AppCompatActivity) context);

        softInputHeight = preferences.getInt("soft_input_height", 0);
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.bottom_chat_layout, this, true);
        chatLayout = rootView.findViewById(R.id.chat_layout);

        quoteLayout = rootView.findViewById(R.id.bottom_quote_layout);
        quoteNameView = rootView.findViewById(R.id.bottom_quote_name_tv);
        quoteContentView = rootView.findViewById(R.id.bottom_quote_content_tv);
        quoteDeleteIcon = rootView.findViewById(R.id.bottom_quote_delete_iv);
        privateChatTip = rootView.findViewById(R.id.tv_private_chat);
        inputEdit = rootView.findViewById(R.id.bottom_input_edt);
        leftMenuIcon = rootView.findViewById(R.id.bottom_left_menu_iv);
        anchorView = rootView.findViewById(R.id.bottom_chat_pop_anchor_view);
        chatArea = rootView.findViewById(R.id.area_chat);
        emojiIcon = rootView.findViewById(R.id.bottom_emoji_iv);
        sendIcon = rootView.findViewById(R.id.bottom_send_iv);
        sendAudioIcon = rootView.findViewById(R.id.bottom_send_audio);

        imageMenuIcon = rootView.findViewById(R.id.bottom_menu_image_iv);
        fileMenuIcon = rootView.findViewById(R.id.bottom_menu_file_iv);
        videoMenuIcon = rootView.findViewById(R.id.bottom_menu_video_iv);
        voiceMenuIcon = rootView.findViewById(R.id.bottom_menu_voice_iv);
        envelopeMenuIcon = rootView.findViewById(R.id.bottom_menu_envelope_iv);
        collectMenuIcon = rootView.findViewById(R.id.bottom_menu_collect_iv);
        geoMenuIcon = rootView.findViewById(R.id.bottom_menu_geo_iv);
        translateMenuIcon = rootView.findViewById(R.id.bottom_menu_translate_iv);
        quoteContentView.setFilters(new InputFilter[]{new EmojiFilter(getContext(), 18)});

        setMaxLength(512);
        emojiIds = new ArrayList<>();
        for (int i = 0; i < EmojiFilter.emojiResIds.length; i++) {
            emojiIds.add(EmojiFilter.emojiResIds[i]);
        }
        setupMenuClicks();
        setupInputListeners();
        quickEmojiRecycler = rootView.findViewById(R.id.chat_quick_emoji_rv);
        GridLayoutManager manager = new GridLayoutManager(activity, 7);
        quickEmojiRecycler.setLayoutManager(manager);
        List<EmojiBean> commonEmojis = new ArrayList<>();
        commonEmojis.add(new EmojiBean(R.drawable.e_02_joy, 1, emojiIds.indexOf(R.drawable.e_02_joy)));
        commonEmojis.add(new EmojiBean(R.drawable.e_04_sweat_smile, 1, emojiIds.indexOf(R.drawable.e_04_sweat_smile)));
        commonEmojis.add(new EmojiBean(R.drawable.e_23_sob, 1, emojiIds.indexOf(R.drawable.e_23_sob)));
        commonEmojis.add(new EmojiBean(R.drawable.e_03_heart_eyes, 1, emojiIds.indexOf(R.drawable.e_03_heart_eyes)));
        commonEmojis.add(new EmojiBean(R.drawable.e_07_yum, 1, emojiIds.indexOf(R.drawable.e_07_yum)));
        commonEmojis.add(new EmojiBean(R.drawable.e_12_scream, 1, emojiIds.indexOf(R.drawable.e_12_scream)));
        commonEmojis.add(new EmojiBean(R.drawable.e_14_smirk, 1, emojiIds.indexOf(R.drawable.e_14_smirk)));
        BaseQuickAdapter baseQuickAdapter = new QuickEmojiAdapter(commonEmojis);
        quickEmojiRecycler.setAdapter(baseQuickAdapter);
        baseQuickAdapter.setOnItemClickListener((adapter, view, position) -> onQuickEmojiClick(commonEmojis, adapter, view, position));
        EmojiManager.getInstance().addOnEmojiModifyListener(emojiModifyListener);

        updateMenuVisibility();
    }

    public List<Integer> emojiIds;

    private void onQuickEmojiClick(List<EmojiBean> commonEmojis, BaseQuickAdapter adapter, View view, int position) {
        EmojiBean emojiBean = commonEmojis.get(position);
        if (emojiBean.getItemType() == 2) {
            return;
        }
        switchSendAudio(true);
        if (emojiItemListener != null) {
            emojiItemListener.onEmojiClick(view, emojiBean);
        }
    }

    public void bindActivity(AppCompatActivity activity) {
        this.activity = activity;
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        preferences = activity.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
    }

    public void updateMenuVisibility() {
        if ("true".equals(UserConfigManager.getInstance().getFileSwitch())) {
            fileMenuIcon.setVisibility(VISIBLE);
        } else {
            fileMenuIcon.setVisibility(GONE);
        }
        if ("true".equals(UserConfigManager.getInstance().getImageSwitch())) {
            imageMenuIcon.setVisibility(VISIBLE);
        } else {
            imageMenuIcon.setVisibility(GONE);
        }
        translateMenuIcon.setVisibility(FeatureConfig.translateEnabled ? VISIBLE : GONE);
        if (BuildSwitches.envelopeAllowed && FeatureConfig.envelopeEnabled) {
            envelopeMenuIcon.setVisibility(VISIBLE);
        } else {
            envelopeMenuIcon.setVisibility(GONE);
        }
    }

    public final void setupInputListeners() {
        inputEdit.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (emojiPanel != null && emojiPanel.isShown()) {

                        fixContentHeightOf(ChatBottomBar.this);

                        hideEmojiPanelOf(ChatBottomBar.this, true);
                        hideAudioPanelOf(ChatBottomBar.this);
                        relayoutInputDelayedOf(ChatBottomBar.this);
                    }
                }
                return false;
            }
        });

        inputEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hideAudioPanelOf(ChatBottomBar.this);
                    switchSendAudioOf(ChatBottomBar.this, true);
                }
            }
        });

        inputEdit.setOnEditorActionListener((view, actionId, event) -> onEditorAction(view, actionId, event));
        inputEdit.setOnMentionInputListener(new ChatInputEditText.OnMentionInputListener() {
            @Override
            public void onMentionInput(String str) {
                if (str.equals("@") || str.equals("＠")) {
                    if (messageListener != null) {
                        messageListener.onMentionTriggered();
                    }
                }
            }
        });

    }

    public static boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return false;
    }

    public final void setupMenuClicks() {
        quoteDeleteIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearQuote();
            }
        });

        emojiIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                int bottomHeight = getSoftInputHeight(ChatBottomBar.this);
                initEmojiPanelOf(ChatBottomBar.this, bottomHeight);
                if (emojiPanel != null && emojiPanel.isShown()) {
                    fixContentHeightOf(ChatBottomBar.this);
                    hideEmojiPanelOf(ChatBottomBar.this, true);
                    relayoutInputDelayedOf(ChatBottomBar.this);
                } else {
                    //隐藏软件盘，显示表情布局
                    if (SoftInputUtils.isSoftInputVisible(getActivity(ChatBottomBar.this))) {
                        fixContentHeightOf(ChatBottomBar.this);
                        showEmotionPanelOf(ChatBottomBar.this);
                        relayoutInputDelayedOf(ChatBottomBar.this);
                    } else {
                        showEmotionPanelOf(ChatBottomBar.this);
                    }
                    refreshEmojiPackages();
                    refreshCurrentEmojiPage();

                    hideAudioPanelOf(ChatBottomBar.this);
                    switchSendAudioOf(ChatBottomBar.this, true);
                }
            }
        });

        sendIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (messageListener != null) {
                    String inputText = inputEdit.getText().toString();
                    messageListener.onSendMessage(inputText, getAtInfo());
                }
            }
        });

        sendAudioIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hideInputOf(ChatBottomBar.this);
                hideEmojiPanelOf(ChatBottomBar.this, true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setupAudioOf(ChatBottomBar.this);
                    }
                }, 200);
            }
        });


        ClickUtils.applySingleDebouncing(imageMenuIcon, view -> onImageMenuClick(view));
        ClickUtils.applySingleDebouncing(collectMenuIcon, view -> onCollectMenuClick(view));
        ClickUtils.applySingleDebouncing(envelopeMenuIcon, view -> onEnvelopeMenuClick(view));
        ClickUtils.applySingleDebouncing(fileMenuIcon, view -> onFileMenuClick(view));
        ClickUtils.applySingleDebouncing(videoMenuIcon, view -> onVideoMenuClick(view));
        ClickUtils.applySingleDebouncing(voiceMenuIcon, view -> onVoiceMenuClick(view));
        ClickUtils.applySingleDebouncing(geoMenuIcon, view -> onGeoMenuClick(view));
        ClickUtils.applySingleDebouncing(translateMenuIcon, view -> onTranslateMenuClick(view));

    }

    public final void initAudioPanel() {
        if (audioPanel == null) {
            PermissionHelper.requestRecordPermission(new PermissionHelper.PermissionCallback() {
                @Override
                public void onDenied(@NonNull List<String> permissions, @NonNull List<String> notGranted) {
                    ToastUtil.show(getResources().getString(R.string.audio_toast_permission_denied));
                }

                @Override
                public void onGranted(@NonNull List<String> permissions) {
                }
            });

            ViewStub audioStub = rootView.findViewById(R.id.bottom_audio_stub);
            View audioView = audioStub.inflate();
            audioPanel = audioView.findViewById(R.id.audio_panel_ll);

            recordButton = audioView.findViewById(R.id.record_button);
            voiceLayout = audioView.findViewById(R.id.layout_voice);
            voiceLengthView = audioView.findViewById(R.id.tv_voice_length);
            recordButton.setVoiceLength(voiceLengthView);

            tvPressTips = audioView.findViewById(R.id.tv_press_tips);
            voicePlayingIcon = audioView.findViewById(R.id.image_audio_voice);
            tipsView = audioView.findViewById(R.id.tv_tips);
            recordButton.setVoiceImage(voicePlayingIcon);
            voiceLengthView.setText(getResources().getString(R.string.audio_length, "0"));
        }
    }

    public void showQuote(String name, String content) {
        if (chatArea.getVisibility() == View.GONE) {
            clearQuote();
            return;
        }
        quoteShowing = true;
        quoteLayout.setVisibility(View.VISIBLE);
        quoteNameView.setText(getResources().getString(R.string.chat_quote_name_template, name));
        quoteContentView.setText(content);

        if (emojiPanel != null && emojiPanel.isShown()) {
            fixContentHeight();
            hideEmojiPanel(true);
            relayoutInputDelayed();
        } else {
            focusInputAndScroll();
        }
    }

    public void showPrivateChatHint(String hint) {
        chatArea.setVisibility(View.GONE);
        privateChatTip.setVisibility(VISIBLE);
        quickEmojiRecycler.setVisibility(View.GONE);
        clearQuote();
        clearInput();
        setPrivateChatText(hint);
    }


    public void setPrivateChatText(String hint) {
        if (privateChatTip.getVisibility() == VISIBLE) {
            privateChatTip.setText(hint);
        }
    }


    public void clearQuote() {
        quoteLayout.setVisibility(View.GONE);
        quoteNameView.setText("");
        quoteContentView.setText("");
        if (messageListener != null) {
            messageListener.onQuoteCleared();
        }
        quoteShowing = false;
    }

    public void clearInput() {
        inputEdit.setText("");
    }

    public TextView getQuoteContent() {
        if (rootView != null) {
            return quoteContentView;
        }
        return null;
    }


    public void clearAllInputState() {
        setPrivateChatText("");
        privateChatTip.setVisibility(View.GONE);
        chatArea.setVisibility(View.VISIBLE);
    }

    public void refreshEmojiPackages() {
        EmojiManager.getInstance().syncEmojiPackages(new Utils.Consumer<Boolean>() {
            @Override
            public void accept(Boolean shouldResetTop) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int currentItem = emojiPager.getCurrentItem();
                            String id = emojiPackages.get(currentItem).id;
                            List<EmojiPackage> netEmojiPackages = EmojiManager.getEmojiPackages();
                            List<BigEmojiPackage> bigEmojiPackages = EmojiManager.getInstance().getBigEmojiPackages();

                            emojiPackages.clear();
                            emojiPackages.addAll(netEmojiPackages);
                            emojiPackages.addAll(bigEmojiPackages);
                            boolean isSelect = false;
                            if (currentItem < emojiPackages.size() && emojiPackages.get(currentItem).id.equals(id)) {
                                emojiPackages.get(currentItem).isSelect = true;
                                isSelect = true;
                            }

                            emojiFragmentAdapter.notifyDataSetChanged();
                            packageAdapter.notifyDataSetChanged();
                            if (!isSelect && emojiPager != null) {
                                emojiPager.setCurrentItem(0);
                            }
                            emojiFragmentAdapter.refreshPages();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    //自定义表情包
    public final void setupEmojiPager(final AppCompatActivity activity, ImageView searchIcon, RecyclerView navRecyclerView) {
        if (showAllEmojiPackages) {
            emojiPackages = EmojiManager.getEmojiPackages();
        } else {
            emojiPackages = EmojiManager.getBasicEmojiPackages();
            searchIcon.setVisibility(View.GONE);
            navRecyclerView.setVisibility(View.GONE);
            rootView.findViewById(R.id.ll_emoji_bottom).setVisibility(View.GONE);
        }
        List<BigEmojiPackage> bigEmojiPackages = EmojiManager.getInstance().getBigEmojiPackages();
        emojiPackages.addAll(bigEmojiPackages);
        emojiFragmentAdapter = new EmojiFragmentAdapter(activity, emojiItemListener, emojiPackages);
        emojiPager.setOffscreenPageLimit(20);
        emojiPager.setAdapter(emojiFragmentAdapter);
        emojiPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if (emojiPackages != null) {
                    for (int i = 0; i < emojiPackages.size(); i++) {
                        emojiPackages.get(i).isSelect = false;
                    }
                    if (position < emojiPackages.size()) {
                        emojiPackages.get(position).isSelect = true;
                        if (navRecyclerView != null) {
                            navRecyclerView.smoothScrollToPosition(position);
                        }
                    }
                }
                if (packageAdapter != null) {
                    packageAdapter.notifyDataSetChanged();
                }

            }
        });

        searchIcon.setOnClickListener(view -> onEmojiSearchClick(view));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        navRecyclerView.setLayoutManager(linearLayoutManager);
        navRecyclerView.setHasFixedSize(true);

        int currentItem = emojiPager.getCurrentItem();
        if (currentItem < emojiPackages.size()) {
            emojiPackages.get(currentItem).isSelect = true;
        }

        packageAdapter = new EmojiPackageAdapter(emojiPackages);
        packageAdapter.setOnItemClickListener((adapter, view, position) -> onEmojiPackageClick(adapter, view, position));
        navRecyclerView.setAdapter(packageAdapter);

    }

    private void onEmojiPackageClick(BaseQuickAdapter adapter, View view, int position) {

        if (emojiPackages != null) {
            for (int i = 0; i < emojiPackages.size(); i++) {
                emojiPackages.get(i).isSelect = false;
            }
            if (position < emojiPackages.size()) {
                emojiPackages.get(position).isSelect = true;
            }
        }
        if (emojiPager != null) {
            emojiPager.setCurrentItem(position);
        }
    }

    // 表情包搜索按钮点击
    private void onEmojiSearchClick(View view) {
        if (messageListener != null) {
            messageListener.onQuoteClicked();
        }
    }

    private void onCollectMenuClick(View view) {
        if (menuListener != null) {
            menuListener.onMenuItemClick(1004);
        }
    }

    private void onEnvelopeMenuClick(View view) {
        if (menuListener != null) {
            menuListener.onMenuItemClick(1007);
        }
    }

    private void onImageMenuClick(View view) {
        if (menuListener != null) {
            menuListener.onMenuItemClick(1000);
        }
    }

    private void onFileMenuClick(View view) {
        if (menuListener != null) {
            menuListener.onMenuItemClick(1003);
        }
    }

    private void onVideoMenuClick(View view) {
        if (menuListener != null) {
            menuListener.onMenuItemClick(1001);
        }

    }

    private void onVoiceMenuClick(View view) {
        if (menuListener != null) {
            menuListener.onMenuItemClick(1002);
        }
    }

    private void onGeoMenuClick(View view) {
        if (menuListener != null) {
            menuListener.onMenuItemClick(1005);
        }

    }

    private void onTranslateMenuClick(View view) {
        if (menuListener != null) {
            menuListener.onMenuItemClick(1006);
        }
    }

    public void addLeftMenuClick(OnClickListener listener) {
        leftMenuIcon.setOnClickListener(listener);
    }

    public MenuActionListener menuListener;
    public ImageView imageMenuIcon;
    public ImageView fileMenuIcon;
    public ImageView videoMenuIcon;
    public ImageView envelopeMenuIcon;
    public ImageView collectMenuIcon;
    public ImageView geoMenuIcon;
    public ImageView translateMenuIcon;

    public void setOnChatBottomMenuClickListener(MenuActionListener listener) {
        menuListener = listener;
    }

    public void setMessageListener(MessageActionListener listener) {
        this.messageListener = listener;
    }

    public void setMaxLength(int value) {
        this.maxLength = value;
        if (value <= 0) {
            value = 512;
        }
        InputFilter[] inputFilters = new InputFilter[]{new InputEmojiFilter(getContext(), 16), new InputFilter.LengthFilter(value)};
        inputEdit.setFilters(inputFilters);
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
        keyboardHelper = new KeyboardChangeHelper(activity, contentView);
        keyboardHelper.setOnKeyboardChangeListener(new KeyboardChangeHelper.OnKeyboardChangeListener() {
            @Override
            public int getHeightOffset() {
                return 0;
            }

            @Override
            public void onKeyboardChange(boolean isVisible, int keyboardHeight) {
                if (!keyboardChangeEnabled) {
                    return;
                }
                if (isVisible) {
                    RecyclerView recyclerView = getRecyclerView();
                    RecyclerView.LayoutManager layoutManager = Objects.requireNonNull(recyclerView.getLayoutManager());
                    layoutManager.scrollToPosition(recyclerView.getAdapter().getItemCount() - 1);
                }
                // 首次获取到软键盘高度时保存
                SharedPreferences preferences = getPreferences(ChatBottomBar.this);
                int softInputHeight = preferences.getInt("soft_input_height", 0);
                if (softInputHeight <= 0) {
                    preferences.edit().putInt("soft_input_height", keyboardHeight).apply();
                    setSoftInputHeight(ChatBottomBar.this, keyboardHeight);
                }
            }
        });
        getRecyclerView().setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!recyclerTouchEnabled) {
                    return false;
                }
                hideEmojiPanelOf(ChatBottomBar.this, false);
                hideInputOf(ChatBottomBar.this);
                hideAudioPanelOf(ChatBottomBar.this);
                if (getInput() != null) {
                    if (getInput().getText().length() != 0 || isQuoteShowing(ChatBottomBar.this)) {
                        switchSendAudioOf(ChatBottomBar.this, true);
                    } else {
                        switchSendAudioOf(ChatBottomBar.this, false);
                    }
                }
                return false;
            }
        });
    }

    public static void switchSendAudioOf(ChatBottomBar chatBottomBar, boolean showSendText) {
        chatBottomBar.switchSendAudio(showSendText);
    }

    public final void switchSendAudio(boolean showSendText) {
        if (showSendText) {
            sendAudioIcon.setVisibility(View.GONE);
            sendIcon.setVisibility(View.VISIBLE);
        } else {
            sendAudioIcon.setVisibility(View.VISIBLE);
            sendIcon.setVisibility(View.GONE);
        }
    }

    public static void hideAudioPanelOf(ChatBottomBar chatBottomBar) {
        chatBottomBar.hideAudioPanel();
    }


    public final void hideEmojiPanel(boolean focusInput) {
        if (emojiPanel != null && emojiPanel.isShown()) {
            emojiPanel.setVisibility(GONE);
            emojiIcon.setImageResource(R.drawable.ic_chat_emoji);

            if (focusInput) {
                focusInputAndScroll();
            }
        }
    }

    public interface MenuActionListener {
        void onMenuItemClick(int menuId);
    }

    public interface MessageActionListener {

        void onSendMessage(String content, ArrayList<HashMap<String, Object>> atTextInfo);

        void onQuoteCleared();

        void onAudioSend(String path);

        void onQuoteClicked();

        void onMentionTriggered();

        void onStickerSend(StickersBean stickersBean);
    }


    public ImageView getVoiceCallMenuWidget() {
        return voiceMenuIcon;
    }

    public ImageView getVideoCallMenuWidget() {
        return videoMenuIcon;
    }

    public ImageView getCollectMenuWidget() {
        return collectMenuIcon;
    }

    public ImageView getGeoMenuWidget() {
        return geoMenuIcon;
    }

    public ImageView getTranslateMenuWidget() {
        return translateMenuIcon;
    }


    public ImageView getImageMenuWidget() {
        return imageMenuIcon;
    }

    public ImageView getFileMenuWidget() {
        return fileMenuIcon;
    }

    public View getAnchorView() {
        return anchorView;
    }

    public void setMenuItemVisible(int menuId, boolean visible) {
        switch (menuId) {
            case 1000:
                imageMenuIcon.setVisibility(visible ? VISIBLE : GONE);
                break;
            case 1001:
                videoMenuIcon.setVisibility(visible ? VISIBLE : GONE);
                break;
            case 1002:
                voiceMenuIcon.setVisibility(visible ? VISIBLE : GONE);
                break;
            case 1003:
                fileMenuIcon.setVisibility(visible ? VISIBLE : GONE);
                break;
            case 1004:
                collectMenuIcon.setVisibility(visible ? VISIBLE : GONE);
                break;
            case 1005:
                geoMenuIcon.setVisibility(visible ? VISIBLE : GONE);
                break;
            case 1006:
                translateMenuIcon.setVisibility(visible ? VISIBLE : GONE);
                break;
        }
    }

    public void insertMentionAndFocus(String userId, String userName) {
        if (chatArea.getVisibility() == View.GONE) {
            return;
        }

        if (inputEdit == null) {
            return;
        }
        insertMention(userId, userName, true);

    }

    public void setmEnableKeyboardChange(boolean mEnableKeyboardChange) {
        this.keyboardChangeEnabled = mEnableKeyboardChange;
    }

    public void setmEnabledRecyclerViewTouch(boolean mEnabledRecyclerViewTouch) {
        this.recyclerTouchEnabled = mEnabledRecyclerViewTouch;
    }

    public void replaceTypedMention(String userId, String userName, boolean showKeyboard) {
        if (chatArea.getVisibility() == View.GONE) {
            return;
        }
        if (!showKeyboard) {
            int selectionEnd = inputEdit.getSelectionEnd();
            if (selectionEnd > 0) {
                inputEdit.getText().delete(selectionEnd - 1, selectionEnd);
            }
        }

        insertMention(userId, userName, false);

    }

    public final void insertMention(String userId, String userName, boolean showKeyboard) {
        if (chatArea.getVisibility() == View.GONE) {
            return;
        }

        if (inputEdit == null) {
            return;
        }

        if (userId != null && !userId.isEmpty()) {
            buildAtText(new ArrayList<String>() {
                {
                    add(userName);
                }

            }, new ArrayList<String>() {
                {
                    add(userId);
                }

            });

            final Map<String, Object> atUsersMap = new HashMap<>();
            atUsersMap.put("@" + atText, userId);
            inputEdit.setMentionMap(atUsersMap);
            int selectionEnd = inputEdit.getSelectionEnd();
            if (selectionEnd != -1) {
                String buffer = "@" + atText;
                SpannableStringBuilder spannableString = new SpannableStringBuilder(buffer);
                ForegroundColorSpan fg = new ForegroundColorSpan(ColorUtils.getColor(R.color.colorPrimary));
                spannableString.setSpan(fg, 0, buffer.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                inputEdit.getText().insert(selectionEnd, spannableString);
                inputEdit.setSelection(selectionEnd + (buffer.length()));
            }
            if (showKeyboard) {
                if (!SoftInputUtils.isSoftInputVisible(activity)) {
                    boolean shouldResetTop =
                            emojiPanel != null && emojiPanel.isShown()
                                    || audioPanel != null && audioPanel.isShown();
                    if (shouldResetTop) {
                        // Lock the content area at its current height
                        fixContentHeight();
                    }
                    hideAudioPanel();
                    switchSendAudio(true);
                    hideEmojiPanelOf(ChatBottomBar.this, false);
                    if (shouldResetTop) {
                        // Let the content automatically fill the area left by the keyboard
                        relayoutInputDelayed();
                    }
                    recyclerTouchEnabled = false;
                    inputEdit.requestFocus();
                    inputMethodManager.showSoftInput(inputEdit, 0);
                    inputEdit.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setRecyclerTouchEnabledOf(ChatBottomBar.this, true);
                        }
                    }, 1000);
                }
            }
        }
    }

    public ArrayList<HashMap<String, Object>> getAtInfo() {
        if (inputEdit != null) {
            ArrayList<HashMap<String, Object>> atTexts = inputEdit.getMentionList();
            Collections.sort(atTexts, (o1, o2) -> compareByStart(o1, o2));
            return atTexts;
        }
        return null;
    }

    public static int compareByStart(HashMap<String, Object> o1, HashMap<String, Object> o2) {
        if ((int) o1.get("start") < (int) o2.get("start")) return -1;
        return 1;
    }

    public boolean keyboardChangeEnabled = true;
    public boolean recyclerTouchEnabled = true;

    /**
     * 表情包监听回调
     */
    public EmojiFragmentAdapter.OnEmojiClickListener emojiItemListener = new EmojiFragmentAdapter.OnEmojiClickListener() {
        @Override
        public void onEmojiClick(View v, EmojiBean emojiBean) {
            if (emojiBean.itemType == 2) {
                return;
            }
            String emojiStr = EmojiFilter.emojiTexts[emojiBean.index];
            int inputLength = getInputEdit(ChatBottomBar.this).getText().length() + emojiStr.length();
            int maxValue = getMaxLength(ChatBottomBar.this) > 0 ? getMaxLength(ChatBottomBar.this) : 512;
            if (inputLength > maxValue) {
                return;
            }
            int index = Selection.getSelectionEnd(getInput().getText());
            if (getInputEdit(ChatBottomBar.this).getText() == null) {
                getInputEdit(ChatBottomBar.this).append(emojiStr);
            } else if (index == -1) {
                getInputEdit(ChatBottomBar.this).append(emojiStr);
            } else {
                getInputEdit(ChatBottomBar.this).getText().insert(index, emojiStr);
            }
        }

        @Override
        public void onStickerClick(StickersBean stickersBean) {
            if (getMessageListener(ChatBottomBar.this) != null) {
                getMessageListener(ChatBottomBar.this).onStickerSend(stickersBean);
            }
        }

        @Override
        public void onDeleteClick() {
            //删除按钮
            getInputEdit(ChatBottomBar.this).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        }

    };

    public static void setupAudioOf(ChatBottomBar chatBottomBar) {
        chatBottomBar.setupAudio();
    }

    public static void showEmotionPanelOf(ChatBottomBar chatBottomBar) {
        chatBottomBar.showEmotionPanel();
    }

    public static void initEmojiPanelOf(ChatBottomBar chatBottomBar, int panelHeight) {
        chatBottomBar.initEmojiPanel(panelHeight);
    }

    public static boolean isKeyboardChangeEnabled(ChatBottomBar chatBottomBar) {
        return chatBottomBar.keyboardChangeEnabled;
    }

    public static boolean isRecyclerTouchEnabled(ChatBottomBar chatBottomBar) {
        return chatBottomBar.recyclerTouchEnabled;
    }

    public static AppCompatActivity getActivity(ChatBottomBar chatBottomBar) {
        return chatBottomBar.activity;
    }

    public static int setSoftInputHeight(ChatBottomBar chatBottomBar, int softInputHeight) {
        chatBottomBar.softInputHeight = softInputHeight;
        return softInputHeight;
    }

    public static int getSoftInputHeight(ChatBottomBar chatBottomBar) {
        return chatBottomBar.softInputHeight;
    }

    public static int getMaxLength(ChatBottomBar chatBottomBar) {
        return chatBottomBar.maxLength;
    }

    public static ChatInputEditText getInputEdit(ChatBottomBar chatBottomBar) {
        return chatBottomBar.inputEdit;
    }

    public static TextView getPressTipsView(ChatBottomBar chatBottomBar) {
        return chatBottomBar.tvPressTips;
    }

    public static LinearLayout getVoiceLayout(ChatBottomBar chatBottomBar) {
        return chatBottomBar.voiceLayout;
    }

    public static AudioRecorderButton getRecordButton(ChatBottomBar chatBottomBar) {
        return chatBottomBar.recordButton;
    }

    public static TextView getTipsView(ChatBottomBar chatBottomBar) {
        return chatBottomBar.tipsView;
    }

    public static LinearLayout getChatLayout(ChatBottomBar chatBottomBar) {
        return chatBottomBar.chatLayout;
    }

    public static MessageActionListener getMessageListener(ChatBottomBar chatBottomBar) {
        return chatBottomBar.messageListener;
    }

    public static InputMethodManager getInputMethodManager(ChatBottomBar chatBottomBar) {
        return chatBottomBar.inputMethodManager;
    }

    public static RecyclerView getChatRecyclerView(ChatBottomBar chatBottomBar) {
        return chatBottomBar.getRecyclerView();
    }

    public static boolean setRecyclerTouchEnabledOf(ChatBottomBar chatBottomBar, boolean mEnabledRecyclerViewTouch) {
        chatBottomBar.recyclerTouchEnabled = mEnabledRecyclerViewTouch;
        return mEnabledRecyclerViewTouch;
    }

    public static LinearLayout getEmojiPanel(ChatBottomBar chatBottomBar) {
        return chatBottomBar.emojiPanel;
    }

    public static List<EmojiPackage> getEmojiPackages(ChatBottomBar chatBottomBar) {
        return chatBottomBar.emojiPackages;
    }

    public static EmojiPackageAdapter getPackageAdapter(ChatBottomBar chatBottomBar) {
        return chatBottomBar.packageAdapter;
    }

    public static EmojiFragmentAdapter getEmojiFragmentAdapter(ChatBottomBar chatBottomBar) {
        return chatBottomBar.emojiFragmentAdapter;
    }

    public static ViewPager2 getEmojiPager(ChatBottomBar chatBottomBar) {
        return chatBottomBar.emojiPager;
    }

    public static RecyclerView getQuickEmojiRecycler(ChatBottomBar chatBottomBar) {
        return chatBottomBar.quickEmojiRecycler;
    }

    public static boolean isQuoteShowing(ChatBottomBar chatBottomBar) {
        return chatBottomBar.quoteShowing;
    }

    public static SharedPreferences getPreferences(ChatBottomBar chatBottomBar) {
        return chatBottomBar.preferences;
    }

    // 显示语音面板
    public final void showAudioPanel() {
        audioPanel.setVisibility(View.VISIBLE);
        audioPanel.requestLayout();
        RecyclerView recyclerView = getRecyclerView();
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        Objects.requireNonNull(layoutManager).scrollToPosition(recyclerView.getAdapter().getItemCount() - 1);
    }

    public EditText getInput() {
        if (rootView != null) {
            if (inputEdit == null) {
                inputEdit = rootView.findViewById(R.id.bottom_input_edt);
            }
            return inputEdit;
        }
        return null;
    }

    public String atText;

    // 优先使用名称，名称为空时使用用户id
    public final void buildAtText(ArrayList<String> names, ArrayList<String> userIds) {

        atText = "";
        StringBuilder atTextStringBuilder = new StringBuilder("");
        for (int i = 0; i < userIds.size(); i++) {
            if (TextUtils.isEmpty(names.get(i))) {
                atTextStringBuilder.append(userIds.get(i));
                atTextStringBuilder.append(" ");
                atTextStringBuilder.append("@");
            } else {
                atTextStringBuilder.append(names.get(i));
                atTextStringBuilder.append(" ");
                atTextStringBuilder.append("@");

            }
        }
        atText = atTextStringBuilder.toString();
        if (!atText.isEmpty()) {
            atText = atText.substring(0, atText.length() - 1);
        }
    }

    public void setInputWithAtUsers(String text, List<TextMsgContent.AtUser> atUsers) {
        String[] parts = text.split("\u000b");
        if (parts.length > 1) {
            for (int i = 0; i < parts.length; i++) {
                String part = parts[i];
                int index = atUsers.indexOf(new TextMsgContent.AtUser(part));
                if (index >= 0) {
                    replaceTypedMention(part, atUsers.get(index).getName(), true);
                } else {
                    if (i != 0 && part.length() > 1) {
                        part = part.substring(1);
                    }
                    inputEdit.append(part);
                }
            }

        } else {
            inputEdit.setText(text);
        }
    }
}
