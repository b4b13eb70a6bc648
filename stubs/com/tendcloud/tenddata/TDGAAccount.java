// Stand-in for TalkingData's player account: each setter logs what it would send.
package com.tendcloud.tenddata;

import android.util.Log;

/**
 * Sends nothing to TalkingData: setAccount and each setter only log, prefixed with the account id.
 */
public class TDGAAccount {
    public enum AccountType { ANONYMOUS, REGISTERED, SINA_WEIBO, QQ, TYPE1 }

    public enum Gender { UNKNOW, MALE, FEMALE }

    private final String accountId;

    private TDGAAccount(String accountId) {
        this.accountId = accountId;
    }

    public static TDGAAccount setAccount(String accountId) {
        Log.i(TalkingDataGA.TAG, "setAccount " + accountId);
        return new TDGAAccount(accountId);
    }

    public void setAccountName(String name) {
        log("setAccountName " + name);
    }

    public void setAccountType(AccountType type) {
        log("setAccountType " + type);
    }

    public void setLevel(int level) {
        log("setLevel " + level);
    }

    public void setGender(Gender gender) {
        log("setGender " + gender);
    }

    private void log(String message) {
        Log.i(TalkingDataGA.TAG, accountId + " " + message);
    }
}
