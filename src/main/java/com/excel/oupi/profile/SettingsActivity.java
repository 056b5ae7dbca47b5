/*
 * Declares an empty activity that only inherits AppCompatActivity's default behavior.
 */
package com.excel.oupi.profile;

import android.support.v7.app.AppCompatActivity;

public class SettingsActivity extends AppCompatActivity {}
