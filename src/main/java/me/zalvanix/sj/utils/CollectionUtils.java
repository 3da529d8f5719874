/*
 * Helpers that accept null: isNotNull is true only for a collection that is non-null and not
 * empty, and list2map indexes chat users by username, giving an empty map for a null list.
 */
package me.zalvanix.sj.utils;

import cn.bmob.im.bean.BmobChatUser;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionUtils {

    public static boolean isNotNull(Collection<?> collection) {
        return collection != null && collection.size() > 0;
    }

    /**
     * 联系人列表转为以用户名为键的表
     */
    public static Map<String, BmobChatUser> list2map(List<BmobChatUser> users) {
        Map<String, BmobChatUser> map = new HashMap<>();
        if (users != null) {
            for (BmobChatUser user : users) {
                // If two users share a username, the one later in the list wins.
                map.put(user.getUsername(), user);
            }
        }
        return map;
    }
}
