/*
 * Plain data holder for one contact, with no ordering or indexing logic.
 */
package com.cyvidor.cjreader.model.protocol;

/**
 *
 * TODO:组装联系人顺序,首字母索引
 *
 */
public class FriendInfo {

    public String image;
    public String userName;
    /**
     * group: 组名
     */
    public String group;

    public int hot;

}
