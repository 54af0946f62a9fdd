package com.app.grayhats.beanlist;

public class TopicWithId {
    String Topic,Id;

    public TopicWithId(String topic, String id) {
        Topic = topic;
        Id = id;
    }
}
