/* The stock blacklist screen: neither LiteDB nor the server holds a blacklist, so it says so. */
package com.solrinix.genesis_core.view;

public class AppStockBlacklistActivity extends InfoActivity {
    @Override
    protected String[] content() { return unavailable("Stock Blacklist"); }
}
