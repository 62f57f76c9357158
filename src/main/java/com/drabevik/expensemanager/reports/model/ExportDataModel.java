/*
 * Holds the settings for one data export as plain fields with getters and setters: a start and end
 * date, the categories to include, a sort option and the output serializer. Nothing is checked or
 * copied here, so nothing enforces that the end date follows the start date or that the category
 * list is non-null or non-empty.
 */
package com.drabevik.expensemanager.reports.model;

import com.drabevik.expensemanager.app.view.helpers.OneAppDate;
import com.drabevik.expensemanager.category.model.CategoryModel;
import com.drabevik.expensemanager.reports.api.ExportDataSortOption;
import com.drabevik.expensemanager.reports.api.SerializerType;

import java.util.List;

@SuppressWarnings("all")
public class ExportDataModel {
	
	private OneAppDate startDate;
	private OneAppDate endDate;
	/**
	 * The list reference is stored and returned exactly as passed, so changes made through either
	 * the caller's reference or the getter's result are seen by the other.
	 */
	private List<CategoryModel> exportableCategories;
	private ExportDataSortOption sortOption;
	private SerializerType serializerType;
	
	public OneAppDate getStartDate() {
		return startDate;
	}
	public void setStartDate(OneAppDate startDate) {
		this.startDate = startDate;
	}
	public OneAppDate getEndDate() {
		return endDate;
	}
	public void setEndDate(OneAppDate endDate) {
		this.endDate = endDate;
	}
	public List<CategoryModel> getExportableCategories() {
		return exportableCategories;
	}
	public void setExportableCategories(List<CategoryModel> exportableCategories) {
		this.exportableCategories = exportableCategories;
	}
	public ExportDataSortOption getSortOption() {
		return sortOption;
	}
	public void setSortOption(ExportDataSortOption sortOption) {
		this.sortOption = sortOption;
	}
	public SerializerType getSerializerType() {
		return serializerType;
	}
	public void setSerializerType(SerializerType serializerType) {
		this.serializerType = serializerType;
	}

}
