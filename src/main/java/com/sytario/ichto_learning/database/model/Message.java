package com.sytario.ichto_learning.database.model;

/**
 * A stored message: subject, content and the id of its image on the server.
 */
public class Message {
    private long id;
    private String subject;
    private String content;
    private String image;
    private boolean active;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }

    public String getSubject() { return subject; }
    public void setSubject(String subject) { this.subject = subject; }

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }

    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }

    public boolean isActive() { return active; }
    public void setActive(boolean active) { this.active = active; }
}
