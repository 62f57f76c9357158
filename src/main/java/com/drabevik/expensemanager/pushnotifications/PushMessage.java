package com.drabevik.expensemanager.pushnotifications;

/**
 * Title and body of a push message; either may be null.
 */
public class PushMessage {

    private String mTitle;
    private String mBody;

    public PushMessage(String title, String body) {
        mTitle = title;
        mBody = body;
    }

    public String getTitle() { return mTitle; }
    public String getBody()  { return mBody; }
}
