/*
 * Describes one grid cell: a drawable resource, the item type reported through MultiItemEntity,
 * and an index, which the delete key sets to -1.
 */
package com.garmevo.im.chat.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

// 表情：类型1为表情，类型2为删除键
public class EmojiBean implements MultiItemEntity {

    public int resId;
    public int itemType;
    // 在 EmojiFilter 数组中的位置
    public int index;

    public EmojiBean(int resId, int itemType, int index) {
        this.resId = resId;
        this.itemType = itemType;
        this.index = index;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
