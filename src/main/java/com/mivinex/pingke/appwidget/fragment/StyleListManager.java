/*
 * Process-wide holder for one style list load listener. getInstance creates the instance lazily
 * under the class lock, so concurrent first calls get the same object. setListener overwrites the
 * field, and passing null clears it.
 */
package com.mivinex.pingke.appwidget.fragment;

/**
 * Holds the style list load listener that the list fragments register. The last registered
 * listener replaces the one before it.
 */
public class StyleListManager {

    /** Load events of the style lists; callers implement only what they need. */
    public interface StyleListLoadListener {
    }

    private static StyleListManager instance = null;

    private StyleListLoadListener listener = null;

    public static synchronized StyleListManager getInstance() {
        if (instance == null) {
            instance = new StyleListManager();
        }
        return instance;
    }

    private StyleListManager() {
    }

    public void setListener(StyleListLoadListener listener) {
        this.listener = listener;
    }
}
