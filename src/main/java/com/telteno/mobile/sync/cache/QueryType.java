package com.telteno.mobile.sync.cache;

/**
 * What an id query returns: media row ids (folders, files or both) or list item row ids.
 */
public enum QueryType
{
	FOLDER_ROW_ID, FILE_ROW_ID, FILE_AND_FOLDER_ROW_ID, LIST_FOLDER_ITEM_ID, LIST_FILE_ITEM_ID
}
