package com.telteno.mobile.sync.cache;

import android.content.Context;

import java.util.List;

/**
 * One term of a cache query. Items of the same class are joined with OR, classes with AND.
 */
public abstract class ListItem
{
	public abstract String getTitle(Context context);

	/**
	 * Appends one SQL condition over the media table; values are written as "?".
	 */
	public abstract void appendQuery(StringBuilder query);

	/**
	 * Adds the values for the "?" marks written by appendQuery, in order.
	 */
	public void appendArgs(List<String> args)
	{
	}
}
