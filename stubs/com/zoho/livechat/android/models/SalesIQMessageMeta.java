// Stands in for the Zoho live-chat library's SalesIQMessageMeta: an end-of-chat message's rating, feedback and options.
package com.zoho.livechat.android.models;

import java.util.Hashtable;

public class SalesIQMessageMeta {
    private final int rating;
    private final String feedback;
    private final boolean hideEmailView;

    public SalesIQMessageMeta(int rating, String feedback) {
        this(rating, feedback, false);
    }

    private SalesIQMessageMeta(int rating, String feedback, boolean hideEmailView) {
        this.rating = rating;
        this.feedback = feedback;
        this.hideEmailView = hideEmailView;
    }

    SalesIQMessageMeta(Hashtable<?, ?> table) {
        this(table.get("rating") instanceof Number ? ((Number) table.get("rating")).intValue() : 0,
                (String) table.get("feedback"), Boolean.TRUE.equals(table.get("hide_email")));
    }

    public int getRating() { return rating; }
    public boolean isHideEmailView() { return hideEmailView; }

    public Hashtable<String, Object> toTable() {
        Hashtable<String, Object> table = new Hashtable<>();
        table.put("rating", rating);
        if (feedback != null) table.put("feedback", feedback);
        table.put("hide_email", hideEmailView);
        return table;
    }
}
