package com.sytario.ichto_learning.database.model;

/**
 * A learning video for sale. comment holds its description and parent the id of its category.
 */
public class Product {
    private int id;
    private String name;
    private String comment;
    private String brand;
    private String fileName;
    private boolean active;
    private int brandId;
    private int categoryId;
    private String unit;
    private String parent;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getComment() { return comment; }
    public void setComment(String comment) { this.comment = comment; }

    public String getBrand() { return brand; }
    public void setBrand(String brand) { this.brand = brand; }

    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }

    public boolean isActive() { return active; }
    public void setActive(boolean active) { this.active = active; }

    public int getBrandId() { return brandId; }
    public void setBrandId(int brandId) { this.brandId = brandId; }

    public int getCategoryId() { return categoryId; }
    public void setCategoryId(int categoryId) { this.categoryId = categoryId; }

    public String getUnit() { return unit; }
    public void setUnit(String unit) { this.unit = unit; }

    public String getParent() { return parent; }
    public void setParent(String parent) { this.parent = parent; }
}
