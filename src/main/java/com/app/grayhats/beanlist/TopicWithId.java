/*
 * Declares an empty public class with no fields or methods.
 */
package com.app.grayhats.beanlist;

public class TopicWithId {
}
