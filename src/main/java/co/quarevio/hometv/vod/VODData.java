/*
 * Holds the VOD category tree and purchased and rated id lists as process-wide static state, and
 * computes item sizes for the VOD layouts. Categories form a tree through parent ids; the root is
 * the first category whose parent id is 0, and lookups scan the list linearly. Purchased and rated
 * ids are stored sorted so membership checks use binary search, and are fetched asynchronously on
 * first query. Most layout sizes outside the tablet home screen are cached after first use, so
 * they reflect the screen at that time.
 */
package co.quarevio.hometv.vod;

import android.content.Context;

import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.activity.HRTHomeActivity;
import co.quarevio.hometv.utilities.UnitConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VODData {

    public static VODCategory mainCategory;
    /**
     * Sorted ascending by the setters; null until the first fetch has been stored.
     */
    public static int[] purchasedContents;
    public static int[] ratedContents;

    public static ArrayList<VODCategory> categories = new ArrayList<>();

    public static ArrayList<VODCategory> getCategoriesByParentID(int parentID) {

        ArrayList<VODCategory> list = new ArrayList<VODCategory>();

        for (VODCategory category : categories) {
            if (category.getParentId() == parentID)
                list.add(category);
        }
        return list;
    }

    public static VODCategory getCategoryByID(int id) {
        for (VODCategory category : categories) {
            if (category.getId() == id)
                return category;
        }
        return null;
    }

    public static void resetCategoriesData() {
        // -2 as the except value means no category is spared.
        resetCategoriesData(-2);
    }

    public static void resetCategoriesData(int except) {
        if (except == -2) {
            for (VODCategory category : categories) {
                category.resetData();
            }
        } else {
            // Collects the excepted id and all its ancestors by following parent ids upward until
            // a lookup fails; e.g. except 12 with parent 5 whose parent is 0 yields 12, 5 and 0
            // when no category has id 0.
            ArrayList<Integer> except_list = new ArrayList<>();
            except_list.add(except);
            VODCategory selected = null;
            while ((selected = getCategoryByID(except)) != null) {
                except_list.add(except = selected.getParentId());
            }
            // Only categories outside that ancestor chain are reset, so the path to the selected
            // category keeps its loaded content.
            for (VODCategory category : categories) {
                if (!except_list.contains(category.getId()))
                    category.resetData();
            }
        }
    }

    /**
     * Besides returning the root, caches it in mainCategory; with no root it returns null and
     * leaves the field unchanged.
     */
    public static VODCategory getMainCategory() {
        for (VODCategory category : categories) {
            if (category.getParentId() == 0) {
                mainCategory = category;
                return category;
            }
        }
        return null;
    }

    public static int getMainCategoryId() {
        for (VODCategory category : categories) {
            if (category.getParentId() == 0) {
                return category.getId();
            }
        }
        return 0;
    }

    /**
     * Matches by exact uri id, by lower-cased name, or, when name contains "video", by any
     * category whose lower-cased name or uri id contains "video"; the first match in list order
     * wins, and name must be non-null.
     */
    public static VODCategory getTopCategory(String name) {
        for (VODCategory category : categories)
            if (name.equals(category.getUriid()) || name.equals(category.getName().toLowerCase()) || (name.contains("video") && category.getName().toLowerCase().contains("video")) || (name.contains("video") && category.getUriid() != null && category.getUriid().contains("video")))
                return category;
        return null;
    }

    public static VODCategory getTopCategory() {

        for (VODCategory category : categories) {
            if (category.getParentId() == 0)
                return category;
        }

        return null;
    }

    public static ArrayList<VODCategory> getTopCategories() {

        // Returns null when there are no categories, an empty list when no root exists, and
        // otherwise the root's direct children.
        if (categories != null && categories.size() > 0) {

            List<VODCategory> list = new ArrayList<VODCategory>();

            final int root = getRootCategoryId();

            if (root == -1)
                return (ArrayList<VODCategory>) list;

            for (VODCategory category : categories) {
                if (category.getParentId() == root)
                    list.add(category);
            }
            return (ArrayList<VODCategory>) list;
        }

        return null;
    }

    public static ArrayList<VODCategory> getTopCategoriesHiddenFromMenu() {
        if (categories != null && categories.size() > 0) {

            List<VODCategory> list = new ArrayList<VODCategory>();

            final int root = getRootCategoryId();

            if (root == -1)
                return (ArrayList<VODCategory>) list;

            // Filters the root's children down to those flagged as hidden in the menu.
            List<VODCategory> tempList = getTopCategories();

            for (VODCategory category : tempList) {
                if (category.getParentId() == root && category.isHiddenInMenu())
                    list.add(category);
            }

            return (ArrayList<VODCategory>) list;
        }

        return null;
    }

    private static int getRootCategoryId() {
        if (noData())
            return -1;

        for (VODCategory category : categories) {
            if (category.getParentId() == 0)
                return category.getId();
        }
        return -1;
    }

    public static boolean noData() {
        return (categories == null || categories.size() <= 0);
    }

    public static void setPurchasedContents(VODPurchasedContent p) {
        int[] a = p.getPurchasedContentsIDs();
        // Sorted in place so isVODPurchased can binary-search it.
        Arrays.sort(a);

        VODData.purchasedContents = a;
    }

    public static void setRatedContents(VODRatedContent p) {
        int[] a = p.getRatedContentsIDs();
        Arrays.sort(a);

        VODData.ratedContents = a;
    }

    /**
     * Before the list was fetched, an async fetch starts and false is returned, so the first queries
     * can report unpurchased.
     */
    public static boolean isVODPurchased(int id) {
        if (VODData.purchasedContents == null) {
            VODPurchasedContent.collect();
            return false;
        }
        return Arrays.binarySearch(VODData.purchasedContents, id) > -1;
    }

    public static boolean isVODRated(int id) {
        // Unlike purchases, an empty rated list counts as not fetched, so every query on it calls
        // collect again.
        if (VODData.ratedContents == null || VODData.ratedContents.length == 0) {
            VODRatedContent.collect();
            return false;
        }
        return Arrays.binarySearch(VODData.ratedContents, id) > -1;
    }

    /**
     * Multipliers between item width and height used by the size getters below.
     */
    public static double thumbnailRatio = 1.777777778;
    public static double posterRatio = 1.33333333;
    public static double pagerRatio = 2.75;

    /**
     * -1 marks a size as not yet computed; any positive value is returned as cached.
     */
    private static int fatWidth = -1;
    private static int narrowWidth = -1;
    private static int posterHeight = -1;
    private static int thumbHeight = -1;
    private static int pagerHeight = -1;

    private static boolean isHRTTabletHome(Context context) {
        return context instanceof HRTHomeActivity && context.getResources().getBoolean(R.bool.isTablet);
    }

    public static int getFatItemWidth(Context context) {

        if (isHRTTabletHome(context)) {
            // On the tablet home screen, height is a fixed dimension minus the name strip and is
            // not cached; e.g. 180 px gives (int)(180 * 1.777777778) = 320.
            double height = context.getResources().getDimension(R.dimen.hrt_home_vod_height) -
                    context.getResources().getDimension(R.dimen.vod_listing_name_height);
            return (int) (height * thumbnailRatio);
        } else {

            if (fatWidth > 0)
                return fatWidth;

            // Elsewhere, height is the activity height minus the name strip and top drawer;
            // context must be a BaseActivity.
            double height = (int) (((BaseActivity) context).getHeight() - context.getResources().getDimension(R.dimen.vod_listing_name_height) - context.getResources().getDimension(R.dimen.top_drawer_size));
            return (fatWidth = (int) (height * thumbnailRatio));
        }
    }

    public static int getNarrowItemWidth(Context context) {
        if (isHRTTabletHome(context)) {
            // Narrow items are half a fat item by integer division, e.g. 320 gives 160.
            return getFatItemWidth(context) / 2;
        } else {
            if (narrowWidth > 0)
                return narrowWidth;

            return (narrowWidth = (getFatItemWidth(context) / 2));
        }
    }

    public static int getThumbItemHeight(Context context) {

        if (isHRTTabletHome(context)) {
            return (int) (context.getResources().getDimension(R.dimen.hrt_home_vod_height) +
                    context.getResources().getDimension(R.dimen.vod_listing_name_height));
        } else {
            if (thumbHeight > 0)
                return thumbHeight;

            return (thumbHeight = (int) (((BaseActivity) context).getHeight() - context.getResources().getDimension(R.dimen.top_drawer_size) - UnitConverter.withContext(context).dp2px(5.f).intValue()));
        }
    }

    public static int getPosterItemHeight(Context context) {

        if (isHRTTabletHome(context)) {
            // Narrow width scaled by posterRatio plus the name strip, e.g. 160 * 1.33333333 + 40 =
            // 253 after truncation.
            return (int) (getNarrowItemWidth(context) * posterRatio +
                    context.getResources().getDimension(R.dimen.vod_listing_name_height));
        } else {
            if (posterHeight > 0)
                return posterHeight;

            return (posterHeight = (int) (getNarrowItemWidth(context) * posterRatio + context.getResources().getDimension(R.dimen.vod_listing_name_height) - UnitConverter.withContext(context).dp2px(5.f).intValue()));
        }
    }

    public static int getPagerHeight(Context context) {

        if (isHRTTabletHome(context)) {
            return (int) (((BaseActivity) context).getHeight() -
                    context.getResources().getDimension(R.dimen.hrt_home_footer_height) -
                    context.getResources().getDimension(R.dimen.hrt_home_channel_height) -
                    context.getResources().getDimension(R.dimen.top_drawer_size) -
                    UnitConverter.withContext(context).dp2px(10.f).intValue());
        } else {

            // Recomputed on every call from the activity width; e.g. width 1100 with a 40 px name
            // strip gives 1100 / 2.75 + 40 = 440.
            return (pagerHeight = (int) (((BaseActivity) context).getWidth() / pagerRatio + context.getResources().getDimension(R.dimen.vod_listing_name_height)));
        }
    }

    public static void clearCategories() {
        if (categories != null)
            VODData.categories.clear();
    }
}
