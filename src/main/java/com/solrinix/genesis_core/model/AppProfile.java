/*
 * Carries one app profile: account, app, user and branch defaults, server address parts and
 * primary database connection settings, all as text except RecID, which starts at 0.
 */
package com.solrinix.genesis_core.model;

import java.io.Serializable;

public class AppProfile implements Serializable {
    public String Account, AppID, DTOMACID, DTOUSER, DefaultBranch, DefaultCO, Name, Primary_DB_HOST, Primary_DB_NAME, Primary_DB_PORT, Primary_DB_PWD, Primary_DB_USER, SelectBranch, ServerCode, ServerHost, ServerProtocol;
    public int RecID;

    public AppProfile() {
        Account = AppID = DTOMACID = DTOUSER = DefaultBranch = DefaultCO = Name = Primary_DB_HOST = Primary_DB_NAME = Primary_DB_PORT = Primary_DB_PWD = Primary_DB_USER = SelectBranch = ServerCode = ServerHost = ServerProtocol = "";
        RecID = 0;
    }
}
