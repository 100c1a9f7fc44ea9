package com.smart.ezlife.callback;

public interface TopicCallback {
    void onTopicAdded(String topic);
    void onTopicRemoved(String topic);
    void onTopicUpdated(String topic);
}
