/*
 * Stand-in for RongCloud's IM library, which no registry serves: a private text message. Not the
 * library's code.
 */
package io.rong.imlib.model;

public class Message {
    private String targetId;
    private String content;
    private boolean sent;

    public Message(String targetId, String content, boolean sent) {
        this.targetId = targetId;
        this.content = content;
        this.sent = sent;
    }

    /** The other party of the conversation. */
    public String getTargetId() {
        return targetId;
    }

    public String getContent() {
        return content;
    }

    /** True for a message this user sent. */
    public boolean isSent() {
        return sent;
    }
}
