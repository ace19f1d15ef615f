/*
 * Pairs each grid sort option with a column name and a direction. QueryBuilder.orderBy reads both:
 * "position" sorts by list position only in collection queries, "name" sorts case-insensitively,
 * and other columns get the "media." prefix.
 */
package com.telteno.mobile.sync.cache;

/**
 * Sort order of a grid: the column and the direction.
 */
public enum CollectionFilter
{
	DATE_CREATED_ASC("created", true),
	DATE_CREATED_DESC("created", false),
	DATE_MODIFIED_ASC("modified", true),
	DATE_MODIFIED_DESC("modified", false),
	FILE_SIZE_ASC("size", true),
	FILE_SIZE_DESC("size", false),
	FILE_NAME_ASC("name", true),
	FILE_NAME_DESC("name", false),
	COLLECTION_ORDER_ASC("position", true),
	COLLECTION_ORDER_DESC("position", false);

	private final String column;
	private final boolean ascending;

	CollectionFilter(String column, boolean ascending)
	{
		this.column = column;
		this.ascending = ascending;
	}

	public final String getColumn()
	{
		return column;
	}

	public final boolean isAscending()
	{
		return ascending;
	}
}
