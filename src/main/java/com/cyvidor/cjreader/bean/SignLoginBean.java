/*
 * Holds a sign-in result with token, code, userID, userName, success and msg; toString prints all
 * six.
 */
package com.cyvidor.cjreader.bean;

public class SignLoginBean {
    public String token;
    public int code;
    public String userID;
    public String userName;
    public int success;
    public String msg;

    @Override
    public String toString() {
        return "SignLoginBean{" +
                "token='" + token + '\'' +
                ", code=" + code +
                ", userID='" + userID + '\'' +
                ", userName='" + userName + '\'' +
                ", success=" + success +
                ", msg='" + msg + '\'' +
                '}';
    }
}
