/*
 * Singleton that hands out StackAction entries one at a time through a forward-only cursor.
 */
package com.jalverex.common.appstack.manager;

import com.jalverex.common.appstack.StackAction;

import java.util.ArrayList;
import java.util.List;

public class StackActionManager {

    private static final StackActionManager instance = new StackActionManager();

    private List<StackAction> stackActions = new ArrayList<>();
    private int currentAction;

    private StackActionManager() {
        currentAction = 0;
    }

    public static StackActionManager getInstance() {
        return instance;
    }

    /**
     * Returns the entry at the cursor, then advances it, and returns null once the list is empty
     * or exhausted.
     */
    public StackAction getNotificationAction() {
        return currentAction < stackActions.size() ? stackActions.get(currentAction++) : null;
    }
}
