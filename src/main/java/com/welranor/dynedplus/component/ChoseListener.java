/*
 * Callback invoked after a lesson answer option is tapped and stored.
 */
package com.welranor.dynedplus.component;

public interface ChoseListener {
    void onClick();
}
