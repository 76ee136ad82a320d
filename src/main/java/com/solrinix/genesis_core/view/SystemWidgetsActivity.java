/* The Widgets screen: the service behind it can't be had in this build, so it says so. */
package com.solrinix.genesis_core.view;

public class SystemWidgetsActivity extends InfoActivity {
    @Override
    protected String[] content() { return unavailable("Widgets"); }
}
