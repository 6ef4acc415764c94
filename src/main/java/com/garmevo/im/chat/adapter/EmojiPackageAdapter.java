/*
 * Lists emoji packages as tabs, showing each package's name and marking as selected the item whose
 * isSelect flag is set; a changed flag shows only once the item is bound again.
 */
package com.garmevo.im.chat.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.garmevo.im.chat.R;
import com.garmevo.im.chat.bean.EmojiPackage;

import java.util.List;

// 表情包切换标签
public class EmojiPackageAdapter extends BaseQuickAdapter<EmojiPackage, BaseViewHolder> {

    public EmojiPackageAdapter(List<EmojiPackage> data) {
        super(R.layout.item_emoji_package, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, EmojiPackage item) {
        holder.setText(R.id.tv_package_name, item.name);
        holder.itemView.setSelected(item.isSelect);
    }
}
