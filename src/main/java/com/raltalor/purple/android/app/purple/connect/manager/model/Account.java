package com.raltalor.purple.android.app.purple.connect.manager.model;

import android.os.Parcel;

/**
 * A manager account the session may see: its id and name.
 */
public class Account extends ManagerItem {

    public static final Creator<Account> CREATOR = new ModelCreator<>(Account.class, Account::new);

    private Account(final Parcel in) {
        super(in);
    }
}
