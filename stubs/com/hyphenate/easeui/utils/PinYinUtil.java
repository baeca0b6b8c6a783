// Stand-in for the customised EaseUI PinYinUtil: the full pinyin and the pinyin initials of a (Chinese) name, for
// the A-Z contact lists, avatar colours and search; hands the work on to pinyin4j.
package com.hyphenate.easeui.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinYinUtil {
    private static final PinYinUtil instance = new PinYinUtil();
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    private PinYinUtil() {
    }

    public static PinYinUtil getInstance() {
        return instance;
    }

    /** "张三" -> "zhangsan"; other characters stay as they are, letters in lower case. Null gives "". */
    public String getFullPinYin(String text) {
        StringBuilder builder = new StringBuilder();
        if (text != null) {
            for (char c : text.toCharArray()) {
                String pinyin = pinyinOf(c);
                builder.append(pinyin != null ? pinyin : String.valueOf(Character.toLowerCase(c)));
            }
        }
        return builder.toString();
    }

    /** The initials of each character's pinyin: "张三" -> "zs"; other characters stay, in lower case. */
    public static String splitSingleWordPinyin(String text) {
        StringBuilder builder = new StringBuilder();
        if (text != null) {
            for (char c : text.toCharArray()) {
                String pinyin = pinyinOf(c);
                builder.append(pinyin != null ? pinyin.charAt(0) : Character.toLowerCase(c));
            }
        }
        return builder.toString();
    }

    /** The first reading of a Chinese character, or null for any other character. */
    private static String pinyinOf(char c) {
        try {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            return readings != null && readings.length > 0 && !readings[0].isEmpty() ? readings[0] : null;
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return null;
        }
    }
}
