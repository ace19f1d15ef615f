/*
 * Turns a query type, a path or list id, a list of ListItem terms and a sort filter into one SQL
 * id query and its matching argument array. buildQuery and buildArguments walk the same branches
 * in the same order: the scope value first, then the folder content type (for every type except
 * FILE_AND_FOLDER_ROW_ID), then each item's values grouped by class. A change to one method must
 * be made in the other too, or the "?" marks and the values go out of step.
 */
package com.telteno.mobile.sync.cache;

import com.telteno.mobile.backend.fsio.MediaType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the id query of a cache window: the media of a folder (or of all files), or the items of
 * a collection, narrowed by the window's items and sorted by its filter.
 */
public final class QueryBuilder
{
	private final QueryType type;
	/**
	 * Raw list whose elements are cast to ListItem, so any other element type throws
	 * ClassCastException.
	 */
	private final List items;
	/**
	 * An empty or null path selects every media row whose path starts with "/me/files/" instead of
	 * one folder's children.
	 */
	private String path = "";
	private String parentId;
	private CollectionFilter filter;

	public QueryBuilder(QueryType type, List items)
	{
		this.type = type;
		this.items = items;
	}

	public final void setPath(String path)
	{
		this.path = path;
	}

	public final void setParentId(String parentId)
	{
		this.parentId = parentId;
	}

	public final void setFilter(CollectionFilter filter)
	{
		this.filter = filter;
	}

	final boolean isListQuery()
	{
		return type == QueryType.LIST_FOLDER_ITEM_ID || type == QueryType.LIST_FILE_ITEM_ID;
	}

	/**
	 * The statement with "?" for every value; the values come from buildArguments in the same
	 * order.
	 */
	final String buildQuery(boolean showHidden)
	{
		StringBuilder query = new StringBuilder();
		if (isListQuery())
		{
			query.append("SELECT list_item._id FROM list_item JOIN media ON media.id = list_item.media_id WHERE list_item.list_id = ?");
		}
		else
		{
			query.append("SELECT media._id FROM media WHERE ");
			// A LIKE match on the full path covers all nesting depths. An equality match on
			// parent_path covers direct children only.
			query.append(path == null || path.isEmpty() ? "media.path LIKE ?" : "media.parent_path = ?");
		}
		if (type == QueryType.FOLDER_ROW_ID || type == QueryType.LIST_FOLDER_ITEM_ID)
		{
			query.append(" AND media.contentType = ?");
		}
		else if (type == QueryType.FILE_ROW_ID || type == QueryType.LIST_FILE_ITEM_ID)
		{
			query.append(" AND media.contentType != ?");
		}
		if (!showHidden)
		{
			query.append(" AND media.hidden = 0");
		}
		// Groups follow the order in which each class first appears. For example, items a1 and a2
		// of one class and b1 of another give " AND (a1 OR a2) AND (b1)".
		for (List group : groupItems().values())
		{
			StringBuilder terms = new StringBuilder();
			for (Object item : group)
			{
				StringBuilder term = new StringBuilder();
				((ListItem) item).appendQuery(term);
				// An item that writes no term is skipped here, but buildArguments still calls its
				// appendArgs, so such an item must add no values.
				if (term.length() > 0)
				{
					terms.append(terms.length() > 0 ? " OR " : "").append(term);
				}
			}
			if (terms.length() > 0)
			{
				query.append(" AND (").append(terms).append(")");
			}
		}
		query.append(" ORDER BY ").append(orderBy());
		return query.toString();
	}

	final String[] buildArguments()
	{
		List<String> args = new ArrayList<String>();
		if (isListQuery())
		{
			args.add(parentId);
		}
		else
		{
			// Folder paths may end with "/"; parent paths are stored without it.
			args.add(path == null || path.isEmpty() ? "/me/files/%" : path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path);
		}
		if (type != QueryType.FILE_AND_FOLDER_ROW_ID)
		{
			args.add(String.valueOf(MediaType.FOLDER.getValue()));
		}
		for (List group : groupItems().values())
		{
			for (Object item : group)
			{
				((ListItem) item).appendArgs(args);
			}
		}
		return args.toArray(new String[args.size()]);
	}

	/**
	 * Items of one class are alternatives; different classes must all match.
	 */
	private Map<Class, List> groupItems()
	{
		Map<Class, List> groups = new LinkedHashMap<Class, List>();
		if (items != null)
		{
			for (Object item : items)
			{
				// Grouping uses the exact runtime class, so a subclass forms its own AND group.
				List group = groups.get(item.getClass());
				if (group == null)
				{
					group = new ArrayList();
					groups.put(item.getClass(), group);
				}
				group.add(item);
			}
		}
		return groups;
	}

	private String orderBy()
	{
		// A null filter sorts by name ascending.
		CollectionFilter order = filter == null ? CollectionFilter.FILE_NAME_ASC : filter;
		String column;
		if (order.getColumn().equals("position"))
		{
			column = isListQuery() ? "list_item.position" : "media.name COLLATE NOCASE";
		}
		else if (order.getColumn().equals("name"))
		{
			column = "media.name COLLATE NOCASE";
		}
		else
		{
			column = "media." + order.getColumn();
		}
		String direction = order.isAscending() ? " ASC" : " DESC";
		// media._id breaks ties in the same direction, so rows with equal keys keep a fixed order.
		// DATE_MODIFIED_DESC gives "media.modified DESC, media._id DESC".
		return column + direction + ", media._id" + direction;
	}
}
