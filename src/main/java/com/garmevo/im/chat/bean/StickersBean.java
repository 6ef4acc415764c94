/*
 * Plain data for one sticker: an id and an image address.
 */
package com.garmevo.im.chat.bean;

// 贴图，url 为 ImageView.setImageURI 可显示的地址
public class StickersBean {

    public String id;
    public String url;
}
