/*
 * Adds a sticker list, starting empty, to an emoji package.
 */
package com.garmevo.im.chat.bean;

import java.util.ArrayList;
import java.util.List;

// 贴图表情包
public class BigEmojiPackage extends EmojiPackage {

    public List<StickersBean> stickers = new ArrayList<>();
}
