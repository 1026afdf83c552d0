package com.jalverex.common.progress;

/**
 * Shared holder of the library's progress state; BaseActivity pauses it when an activity pauses.
 */
public class ProgressDialogHelper {

    private static final ProgressDialogHelper instance = new ProgressDialogHelper();

    public static ProgressDialogHelper getInstance() {
        return instance;
    }

    private ProgressDialogHelper() {
    }

    /**
     * Nothing is held here: the app's progress dialogs are built and dismissed by their screens.
     */
    public synchronized void pause() {
    }
}
