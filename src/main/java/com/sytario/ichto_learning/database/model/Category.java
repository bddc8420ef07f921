package com.sytario.ichto_learning.database.model;

import java.io.Serializable;

/**
 * One level of the category tree. Top-level categories have parent id -1. Serializable because
 * ProductsActivity receives it in an Intent.
 */
public class Category implements Serializable {
    private int id;
    private String name;
    private int parentId;
    private String image;
    private String banner;
    private boolean active;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public int getParentId() { return parentId; }
    public void setParentId(int parentId) { this.parentId = parentId; }

    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }

    public String getBanner() { return banner; }
    public void setBanner(String banner) { this.banner = banner; }

    public boolean isActive() { return active; }
    public void setActive(boolean active) { this.active = active; }
}
