/*
 * Static checks for form input strings: blank test, length bounds, email shape, postcode, mobile
 * number, integers, months, and checksum validation of identity numbers and bank card numbers.
 * Most checks turn null into an empty string and then apply a regex or a length test. isIdCardNo
 * relies on doVerify, and isBankCard relies on the Luhn helper getBankCardCheckCode. Each
 * recomputes the last character from the ones before it and compares.
 */
package com.zalrevio.util;

import android.content.Context;

public class CheckInput {

    /**
     * 判断字符串是否为空，为空返回true
     *
     * @param data
     * @return
     */
    public static boolean isEmpty(String data) {
        return (data == null || "".equals(data.trim())) ? true : false;
    }

    /**
     * 检查名字里是否包含“先生”、“小姐”、“女士”、“老师”，包含则返回true
     *
     * @param name
     * @return
     */
    public static boolean NameIsOK(String name, Context context) {
        return name.contains("先生") || name.contains("小姐") || name.contains("女士") || name.contains("老师");
    }

    /**
     * 获取字符串的长度
     *
     * @param data
     * @return
     */
    public static int getStrLength(String data) {
        // Whitespace-only input counts as 0, but otherwise the untrimmed length is returned, so "
        // ab" gives 3.
        return isEmpty(data) ? 0 : data.length();
    }

    /**
     * 判断输入的字符串的最大长度
     *
     * @param data
     * @param maxlength
     * @return
     */
    public static boolean isMaxLength(String data, int maxlength) {
        data = data == null ? "" : data;
        return data.length() <= maxlength;
    }

    /**
     * 判断输入的字符串的最小长度
     *
     * @param data
     * @param minlength
     * @return
     */
    public static boolean isMinLength(String data, int minlength) {
        data = data == null ? "" : data;
        // Strictly greater: with minlength 2, "ab" gives false and "abc" gives true.
        return data.length() > minlength;
    }

    /**
     * 判断输入的字符串的长度等于定长
     *
     * @param data
     * @param length
     * @return
     */
    public static boolean isLength(String data, int length) {
        data = data == null ? "" : data;
        return data.length() == length;
    }

    /**
     * 判断email是否有效
     *
     * @param data
     * @return
     */
    public static boolean isEmail(String data) {
        boolean re = true;
        // Accepts exactly one '@' that is not the first character. "a@b" passes, while "@b" and
        // "a@b@c" fail; nothing after the '@' is checked.
        if (isEmpty(data)) {
            re = false;
        } else if (data.indexOf("@") < 1) {
            re = false;
        } else if (data.indexOf("@") != data.lastIndexOf("@")) {
            re = false;
        }
        return re;
    }

    /**
     * 判断邮政编码是否在6位数的范围内
     *
     * @param data
     * @return
     */
    public static boolean isPostcode(String data) {
        data = data == null ? "" : data;
        return data.matches("^\\d{6}$");
    }

    /**
     * 验证输入的身份证号是否有效
     *
     * @param data
     * @return
     */
    public static boolean isIdCardNo(String data) {
        data = data == null ? "" : data.trim();
        // The length test also keeps doVerify, which reads 17 characters, from indexing past a
        // shorter string.
        if (data.length() == 18) {
            char v = doVerify(data);
            // The comparison ignores case, so a trailing 'x' matches a computed 'X'.
            if (Character.toUpperCase(v) == Character.toUpperCase(data.charAt(data.length() - 1))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据身份证的前17位计算校验位
     *
     * @param id
     * @return
     */
    public static char doVerify(String id) {
        char[] pszSrc = id.toCharArray();
        int iS = 0;
        int iW[] = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        char szVerCode[] = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
        for (int i = 0; i < 17; i++) {
            // Each character minus '0' gives its digit value, which is weighted by the matching
            // entry of iW.
            iS += (pszSrc[i] - '0') * iW[i];
        }
        // Adding 11 before the second modulo keeps the index in 0..10 even if a character below
        // '0' makes the sum negative. For example, a sum of 23 gives 1 and thus '0'.
        int iY = ((iS % 11) + 11) % 11;
        return szVerCode[iY];
    }


    /**
     * 判断输入的银行卡号是否有效
     *
     * @param cardId
     * @return
     */
    public static boolean isBankCard(String cardId) {
        String cardNumber = cardId.trim();
        // Numbers of 10 characters or fewer are rejected outright; longer ones must end in the
        // Luhn check digit of everything before it. After trim the last character is above a
        // space, so it can never equal the '\0' returned for a non-numeric body.
        if (cardNumber.length() > 10) {
            char bit = getBankCardCheckCode(cardNumber.substring(0,
                    cardNumber.length() - 1));
            if (cardNumber.charAt(cardNumber.length() - 1) == bit) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * 验证银行卡卡号并返回校验位
     *
     * @param nonCheckCodeCardId
     * @return
     */
    private static char getBankCardCheckCode(String nonCheckCodeCardId) {
        try {
            if (nonCheckCodeCardId == null || nonCheckCodeCardId.trim().length() == 0 || !nonCheckCodeCardId.matches("\\d+")) {
                // 不是数字时返回'\0'
                throw new IllegalArgumentException("Bank card code must be number!");
            }
            char[] chs = nonCheckCodeCardId.trim().toCharArray();// trim()去空格，toCharArray()转换为数组
            int luhmSum = 0;
            // j counts from the rightmost digit of the body, and even j is doubled because the
            // appended check digit will shift these digits into the doubled positions. Worked
            // example: the body "7992739871" sums to 67, so the check digit is 10 - 7 = 3.
            for (int i = chs.length - 1, j = 0; i >= 0; i--, j++) {
                int k = chs[i] - '0';
                if (j % 2 == 0) {
                    k *= 2;
                    // A doubled value above 9 is reduced to its digit sum, e.g. 8*2 = 16 becomes 1
                    // + 6 = 7.
                    k = k / 10 + k % 10;
                }
                luhmSum += k;
            }
            // A sum that is already a multiple of 10 yields '0' instead of the ':' that 10 - 0 +
            // '0' would produce.
            return (luhmSum % 10 == 0) ? '0' : (char) ((10 - luhmSum % 10) + '0');
        } catch (Exception e) {
            return '\0';
        }
    }

    /**
     * 判断输入的phone是否为11位的移动电话号码
     */
    public static boolean isMobileNumber(String data) {
        data = data == null ? "" : data;
        // Eleven digits in all: the prefix 13, 15 or 18 plus nine more.
        return data.matches("^(13|15|18)\\d{9}$");
    }

    /**
     * 判断输入的是否为正整数
     *
     * @param data
     * @return
     */
    public static boolean isInt(String data) {
        data = data == null ? "" : data;
        return data.matches("^?[1-9]\\d*$");
    }

    /**
     * 判断字符长度是否为Length
     *
     * @param data
     * @return
     */
    public static boolean isIntLength(String data, int Length) {
        data = data == null ? "" : data;
        // Builds the pattern from the length, e.g. 4 gives ^\d{4}$, so only exactly that many
        // digits pass.
        return data.matches("^\\d{" + String.valueOf(Length) + "}$");
    }

    /**
     * 判断输入的是否为月份
     *
     * @param data
     * @return
     */
    public static boolean isMonth(String data) {
        try {
            // A leading zero or plus sign still parses, so "07" and "+7" count as months; null or
            // non-numeric text throws and returns false.
            int Month = Integer.parseInt(data);
            if (Month >= 1 && Month <= 12) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * 判断是否为非负数正整数
     *
     * @param data
     * @return
     */
    public static boolean isAllInt(String data) {
        data = data == null ? "" : data;
        // Unlike isInt, this accepts zero and leading zeros such as "007".
        return data.matches("^\\d+$");
    }


}
