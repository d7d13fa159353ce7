package com.talmetix.android.midiapolis.shared.service;

import android.accounts.Account;
import android.content.SyncResult;
import android.os.Bundle;

interface IMidiapolisAccountService {
    Bundle logIn(String login, String password, in Bundle options);
    Bundle logOut(in Account account, in Bundle options);
    Bundle getAuthToken(in Account account, in Bundle options);
    String getAuthTokenType();
    SyncResult performSync(in Account account, in Bundle options);
}
