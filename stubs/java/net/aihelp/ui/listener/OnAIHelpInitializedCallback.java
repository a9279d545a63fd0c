/* Stand-in for the AIHelp SDK (net.aihelp): the callback for the end of init. */
package net.aihelp.ui.listener;

public interface OnAIHelpInitializedCallback {
    void onAIHelpInitialized();
}
