/*
 * Stand-in for the game shell's base Application (outside code that no registry serves): a plain
 * Application.
 */
package com.ano.gshell;

import android.app.Application;

public class AnoApplication extends Application {
}
