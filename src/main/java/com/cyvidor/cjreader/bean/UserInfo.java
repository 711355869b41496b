/*
 * Holds a user profile: code, userID, userName, balance, image, messageNum, userMobi and msg, plus
 * RegDate, Sex, Email and BirthDay, whose names start with a capital letter. toString prints every
 * field except msg.
 */
package com.cyvidor.cjreader.bean;

public class UserInfo {
    public int code;
    public int userID;
    public String userName;
    public int balance;
    public String image;
    public int messageNum;
    public String RegDate;  //注册时间
    public String Sex;      //性别
    public String Email;    //电子邮箱
    public String BirthDay; //生日
    public String msg;
    public String userMobi;

    @Override
    public String toString() {
        return "UserInfo{" +
                "code=" + code +
                ", userID=" + userID +
                ", userName='" + userName + '\'' +
                ", balance=" + balance +
                ", image='" + image + '\'' +
                ", messageNum=" + messageNum +
                ", RegDate='" + RegDate + '\'' +
                ", Sex='" + Sex + '\'' +
                ", Email='" + Email + '\'' +
                ", BirthDay='" + BirthDay + '\'' +
                ", userMobi='" + userMobi + '\'' +
                '}';
    }
}
