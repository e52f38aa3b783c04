/*
 * Setting action in the constructor makes onResult broadcast under "bindCardHR" instead of the
 * default action.
 */
package com.torvenor.hrsdk.activity;

/**
 * The bind-card page: a SecurityActivity whose result goes out under "bindCardHR".
 */
public class BindCardActivity extends SecurityActivity {

    public BindCardActivity() {
        action = "bindCardHR";
    }
}
