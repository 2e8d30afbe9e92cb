// Stand-in for AndroidPicker (cn.qqtheme.framework), which is not served: only what the app calls.
package cn.qqtheme.framework.util;

public class DateUtils {
    /** 5 -> "05", 12 -> "12". */
    public static String fillZero(int number) { return number < 10 ? "0" + number : String.valueOf(number); }

    /** "05" -> 5. */
    public static int trimZero(String text) { return Integer.parseInt(text); }
}
