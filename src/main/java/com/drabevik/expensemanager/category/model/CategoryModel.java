/*
 * A plain mutable holder for a category's id, name, description and colour, with no validation. An
 * id of -1 means not yet set; the other defaults are empty strings and 0.
 */
package com.drabevik.expensemanager.category.model;

/**
 * Mutable view model of a category. The id stays -1 until setId is called.
 */
public class CategoryModel {

	private long id = -1;
	private String categoryName = "";
	private String description = "";
	private int color = 0;

	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}
}
