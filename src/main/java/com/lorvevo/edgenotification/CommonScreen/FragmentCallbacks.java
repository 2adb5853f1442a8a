package com.lorvevo.edgenotification.CommonScreen;

/**
 * What the settings fragments ask of the screen that hosts them.
 */
public interface FragmentCallbacks {
    /** Opens the app list: the favorites when true, the black list otherwise. */
    void openAppList(boolean favorites);

    /** Posts a sample notification from this app, so the popup can be seen. */
    void showPreview();
}
