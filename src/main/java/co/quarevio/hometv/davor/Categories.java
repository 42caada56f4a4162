/*
 * Process-wide registry of EPG categories keyed by id, with lookups for a name or an icon URL
 * ready to load. addCategory builds a Category and puts it into a ConcurrentSkipListMap, so a
 * later entry with the same id replaces the earlier one and readers on other threads can use the
 * map while it is filled. Category.getIcon resolves relative icon paths against
 * AppData.epgImagesBaseUrl and appends the server's thumbnail path for a positive height.
 */
package co.quarevio.hometv.davor;

import co.quarevio.hometv.AppData;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * The EPG programme categories read from the guide database, by id.
 */
public class Categories {

	/** By id; the EPG collector fills it on its own thread while the screens go through it. */
	public static Map<Integer, Category> categoriesMap = new ConcurrentSkipListMap<Integer, Category>();

	/**
	 * Adds (or replaces) the category with this id and returns it.
	 */
	public static Category addCategory(Integer id, String name, String icon) {
		Category category = new Category(id, name, icon);
		categoriesMap.put(id, category);
		return category;
	}

	public static String getCategoryNameById(int id) {
		Category category = categoriesMap.get(id);
		// Null for an unknown id.
		return category == null ? null : category.name;
	}

	/**
	 * The icon at the size the screens show it (64 px high), or null.
	 */
	public static String getCategoryIconById(int id) {
		Category category = categoriesMap.get(id);
		return category == null ? null : category.getIcon(64);
	}

	public static class Category {
		public final int id;
		public final String name;
		public final String icon;

		public Category(int id, String name, String icon) {
			this.id = id;
			this.name = name;
			this.icon = icon;
		}

		/**
		 * The icon's URL (a relative icon lies under the EPG images base URL), scaled to the given
		 * height by the server's thumbnail task; height 0 gives the original. null without an icon.
		 */
		public String getIcon(int height) {
			if (icon == null || icon.isEmpty()) {
				return null;
			}
			String url = icon;
			if (!icon.startsWith("http://") && !icon.startsWith("https://") && AppData.epgImagesBaseUrl != null) {
				// A slash is added only when the icon lacks one, so "img" with "cat/1.png" gives
				// "img/cat/1.png", not "imgcat/1.png".
				url = AppData.epgImagesBaseUrl + (icon.startsWith("/") ? "" : "/") + icon;
			}
			// Height 64 appends /tasks/thumbnail_h/height/64; a negative height, like 0, returns
			// the bare URL.
			return height > 0 ? url + "/tasks/thumbnail_h/height/" + height : url;
		}
	}
}
