/*
 * Plain data for one emoji package: id, name, selection flag and emojis.
 */
package com.garmevo.im.chat.bean;

import java.util.ArrayList;
import java.util.List;

// 表情包
public class EmojiPackage {

    public String id;
    public String name;
    public boolean isSelect;
    public List<EmojiBean> emojis = new ArrayList<>();
}
