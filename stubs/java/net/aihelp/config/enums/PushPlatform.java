/* Stand-in for the AIHelp SDK (net.aihelp): the push platforms (only the one the app uses). */
package net.aihelp.config.enums;

public enum PushPlatform {
    FIREBASE
}
