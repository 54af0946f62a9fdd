// Stands in for the Zoho live-chat library's VisitorChat: the chat that the app's chat handler is told about.
package com.zoho.livechat.android;

public class VisitorChat {
    private int rating;
    private String feedbackMessage;

    public void setRating(int rating) { this.rating = rating; }
    public int getRating() { return rating; }
    public void setFeedbackmessage(String message) { this.feedbackMessage = message; }
    public String getFeedbackmessage() { return feedbackMessage; }
}
