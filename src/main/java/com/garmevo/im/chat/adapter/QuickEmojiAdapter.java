/*
 * Shows a list of EmojiBean items by setting each item's drawable resource on the image view of
 * the shared item layout; the emoji pages use it too, delete key included.
 */
package com.garmevo.im.chat.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.garmevo.im.chat.R;
import com.garmevo.im.chat.bean.EmojiBean;

import java.util.List;

// 表情列表：快捷表情与表情页共用
public class QuickEmojiAdapter extends BaseQuickAdapter<EmojiBean, BaseViewHolder> {

    public QuickEmojiAdapter(List<EmojiBean> data) {
        super(R.layout.item_emoji, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, EmojiBean item) {
        holder.setImageResource(R.id.iv_emoji, item.resId);
    }
}
