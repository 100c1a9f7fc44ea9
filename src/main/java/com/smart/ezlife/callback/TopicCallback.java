/*
 * Listener methods for an added topic and for a task save succeeding or failing.
 */
package com.smart.ezlife.callback;

public interface TopicCallback {
    void onTopicAdded(String topic);
    void onTaskSaved(String message);
    void onSaveFailed(String message);
}
