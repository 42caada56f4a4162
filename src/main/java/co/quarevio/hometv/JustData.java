/*
 * Holds parental-control and profile values as static fields read by the PIN and rating checks.
 * setRating and setRatingInt both parse a rating string by keeping only its digits, and no digits
 * means Integer.MAX_VALUE, that is no limit. setRating also derives rating18, while ratingInt is
 * the number compared against content ratings. The two are set separately, so they can disagree
 * until both have been called.
 */
package co.quarevio.hometv;

/**
 * User data the parental rules read: PINs, rating, hide/lock mode, adult content, and the home
 * tile size the EPG lists reuse.
 */
public class JustData {

    public static String pin;
    public static String purchasePin;
    public static boolean pinEntered;
    /** The user's rating is 18+: nothing is locked for rating. */
    public static boolean rating18;
    public static int homeImgWidth;
    public static int homeImgHeight;

    private static String rating;
    /**
     * Starts at MAX_VALUE, meaning no limit, until setRatingInt runs.
     */
    private static int ratingInt = Integer.MAX_VALUE;
    private static boolean hidePrograms;
    private static boolean adultEnable;

    public static void setRating(String userRating) {
        rating = userRating;
        int r = parseRating(userRating);
        // "18+" parses to 18 and gives true. "PG" has no digits, gives MAX_VALUE and so false, so
        // a missing rating never counts as 18+.
        rating18 = r != Integer.MAX_VALUE && r >= 18;
    }

    public static String getRating() {
        return rating;
    }

    /** "12+" gives 12; no rating gives no limit. */
    public static void setRatingInt(String userRating) {
        ratingInt = parseRating(userRating);
    }

    public static int getRatingInt() {
        return ratingInt;
    }

    private static int parseRating(String r) {
        if (r == null) {
            return Integer.MAX_VALUE;
        }
        // Every digit in the string is kept, so "12-16" becomes 1216. A digit string too long for
        // an int fails to parse and gives no limit.
        String digits = r.replaceAll("[^0-9]", "");
        if (digits.isEmpty()) {
            return Integer.MAX_VALUE;
        }
        try {
            return Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }

    public static void setHidePrograms(boolean hide) {
        hidePrograms = hide;
    }

    /** Programmes above the user's rating are hidden rather than locked. */
    public static boolean hidePrograms() {
        return hidePrograms;
    }

    public static boolean isPinEntered() {
        return pinEntered;
    }

    /** The profile's adult_enable: "1" or "true". */
    public static void setAdultEnable(String enable) {
        // Null and any other text give false; "TRUE" counts.
        adultEnable = "1".equals(enable) || "true".equalsIgnoreCase(enable);
    }

    public static boolean isAdultEnable() {
        return adultEnable;
    }
}
