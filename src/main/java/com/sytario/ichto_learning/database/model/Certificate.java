package com.sytario.ichto_learning.database.model;

/**
 * A certificate of one team member (stylistId).
 */
public class Certificate {
    private long id;
    private String description;
    private int priority;
    private int stylistId;
    private boolean active;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public int getPriority() { return priority; }
    public void setPriority(int priority) { this.priority = priority; }

    public int getStylistId() { return stylistId; }
    public void setStylistId(int stylistId) { this.stylistId = stylistId; }

    public boolean isActive() { return active; }
    public void setActive(boolean active) { this.active = active; }
}
