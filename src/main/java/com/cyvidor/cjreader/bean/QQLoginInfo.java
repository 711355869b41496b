/*
 * Holds a code and a nested UserBean with uid, uname, loginType, mobNum, mobBind and token.
 */
package com.cyvidor.cjreader.bean;

public class QQLoginInfo {

    public int code;
    public UserBean user;

    @Override
    public String toString() {
        return "QQLoginInfo{" +
                "code=" + code +
                ", user=" + user +
                '}';
    }

    public static class UserBean {

        public int uid;
        public String uname;
        public int loginType;
        public String mobNum;
        public int mobBind;
        public String token;

        /**
         * Prints every UserBean field except token.
         */
        @Override
        public String toString() {
            return "UserBean{" +
                    "uid=" + uid +
                    ", uname='" + uname + '\'' +
                    ", loginType=" + loginType +
                    ", mobNum='" + mobNum + '\'' +
                    ", mobBind=" + mobBind +
                    '}';
        }
    }
}
