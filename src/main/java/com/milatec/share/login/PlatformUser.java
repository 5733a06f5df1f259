/*
 * One signed-in account's open id, nickname, gender and head picture URL, fixed at construction.
 * OneKeyLogin leaves a field null when the platform sent neither of its two keys.
 */
package com.milatec.share.login;

/**
 * The signed-in platform account: open id, nickname, gender and head picture URL.
 */
public class PlatformUser {
    private final String openId;
    private final String name;
    private final String gender;
    private final String head;

    public PlatformUser(String openId, String name, String gender, String head) {
        this.openId = openId;
        this.name = name;
        this.gender = gender;
        this.head = head;
    }

    public String getOpenId() {
        return openId;
    }

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }

    public String getHead() {
        return head;
    }
}
