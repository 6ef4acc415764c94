/*
 * Models users mentioned in a text message; AtUser equality and hash use only the user id, so two
 * entries with the same id but different names are equal and collapse to one in a hash set.
 */
package com.garmevo.imsdk.netty.model;

import java.util.Objects;

public class TextMsgContent {

    // 文本消息中@的用户，按用户id比较
    public static class AtUser {

        private final String userId;
        private String name;

        public AtUser(String userId) {
            this.userId = userId;
        }

        public AtUser(String userId, String name) {
            this.userId = userId;
            this.name = name;
        }

        public String getName() {
            return name;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof AtUser && Objects.equals(userId, ((AtUser) o).userId);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(userId);
        }
    }
}
