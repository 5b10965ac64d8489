// Stand-in for React Native (no registry serves it here): options of the main package (none used here).
package com.facebook.react.shell;

public class MainPackageConfig {
}
