/*
 * Form-input checks and text-cleaning helpers. Each TextView check trims the text, tests it with
 * StringUtil or RegexUtil and, on failure, puts an error message on the view. isEmpty, isNum and
 * isDouble also request focus and return true when input is bad, while isArea, isMobileNumber and
 * isAccountNumber return false when bad. The filter methods return new strings with unwanted
 * characters removed or replaced.
 */
package com.evtanix.hxtd.tools;

import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidateUtil {
    private static final String reg = "^([a-z]|[A-Z]|[0-9]|[\u4e00-\u9fa5]|[\u2E80-\u9FFF]){3,}|@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?|[wap.]{4}|[www.]{4}|[blog.]{5}|[bbs.]{4}|[.com]{4}|[.cn]{3}|[.net]{4}|[.org]{4}|[http://]{7}|[ftp://]{6}$";

    public static boolean isEmpty(TextView tv, String displayStr) {
        if (StringUtil.empty(tv.getText().toString().trim())) {
            tv.setError(displayStr + "不能为空！");
            // The view is made focusable before requestFocus so it can take focus and show the
            // error popup.
            tv.setFocusable(true);
            tv.requestFocus();
            return true;
        } else {
            return false;
        }
    }

    public static boolean isNum(TextView tv, String displayStr) {
        if (!StringUtil.num(tv.getText().toString().trim())) {
            tv.setError(displayStr + "必须为整数且大于0！");
            tv.setFocusable(true);
            tv.requestFocus();
            return true;
        } else {
            return false;
        }
    }

    public static boolean isEmail(String strEmail) {
        String strPattern1 = "^[a-zA-Z0-9_.-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$";
        Pattern p = Pattern.compile(strPattern1);
        Matcher m = p.matcher(strEmail);
        return m.matches();
    }

    public static boolean isDouble(TextView tv, String displayStr) {
        if (!StringUtil.decimal(tv.getText().toString().trim())) {
            tv.setError(displayStr + "必须为数字且大于0！");
            tv.setFocusable(true);
            tv.requestFocus();
            return true;
        } else {
            return false;
        }
    }

    /**
     * 有数据时才验证
     */
    public static boolean maybeAccountNumberEmpty(TextView tv) {
        // Blank input counts as valid here; only non-blank text runs the full check, which may set
        // an error.
        if (!StringUtil.empty(tv.getText().toString().trim())) {
            return isAccountNumber(tv);
        } else {
            return true;
        }
    }

    /**
     * 有数据时才验证
     */
    public static boolean maybeMobileEmpty(TextView tv) {
        if (!StringUtil.empty(tv.getText().toString().trim())) {
            return isMobileNumber(tv);
        } else {
            return true;
        }
    }

    public static boolean isArea(TextView tv) {
        if (!RegexUtil.isArea(tv.getText().toString().trim())) {
            tv.setError("面积有非法字符！");
            tv.setFocusable(true);
            return false;
        } else return true;
    }

    public static boolean isMobileNumber(TextView tv) {
        if (!RegexUtil.isMobileNumber(tv.getText().toString().trim())) {
            tv.setError("手机号码为11位数字！");
            tv.setFocusable(true);
            return false;
        } else return true;
    }

    public static boolean isAccountNumber(TextView tv) {
        if (!RegexUtil.isAccountNumber(tv.getText().toString().trim())) {
            tv.setError("银行帐号必须为16-21位的数字！");
            tv.setFocusable(true);
            return false;
        } else return true;
    }

    /**
     * Turns every character from the list below into a dash, digits included, then merges each run
     * of dashes into one and drops dashes at either end; for example "a!!b" and "a1b" become "a-b"
     * and "!a" becomes "a".
     */
    public static String filter(String str) {
        String regEx = " --－－:：：：!0123456789～_！@#￥%……&*（）｛｝“：？》《、*-+～！＠＃￥％……＆×（）｝｛”：？?》《；‘　 /~￥#&*<>《》()[]{}【】^@/￡¤￥|§¨「」『』￠￢￣~@#￥&*（）——+|《》$_€.,，。";
        StringBuffer sb = new StringBuffer(regEx);

        StringBuffer sbb = new StringBuffer(str);
        for (int i = 0; i < sbb.length(); i++) {
            for (int j = 0; j < sb.length(); j++) {
                if (sbb.substring(i, i + 1).equals(sb.substring(j, j + 1))) {
                    sbb.replace(i, i + 1, "-");
                    break;
                }
            }
        }
        // A dash run at index 0 is removed outright, a run in the middle shrinks to one dash, and
        // a run that reaches the last character is cut off, e.g. "ab--" becomes "ab".
        for (int i = 0; i < sbb.length(); i++) {
            if (sbb.substring(i, i + 1).equals("-")) {
                for (int j = i + 1; j < sbb.length(); j++) {
                    if (!sbb.substring(j, j + 1).equals("-")) {
                        if (i == 0) {
                            sbb.replace(i, j, "");
                            break;
                        } else {
                            sbb.replace(i, j, "-");
                            break;
                        }
                    } else {
                        if (j == (sbb.length() - 1)) {
                            sbb.replace(i, sbb.length(), "");
                        }
                    }
                }
            }
        }
        // A lone trailing dash is missed above because the inner loop starts past the end, e.g.
        // "ab!" still ends "ab-" until this strips it.
        if (sbb.length() > 0) {
            if (sbb.substring(sbb.length() - 1, sbb.length()).equals("-")) {
                sbb.replace(sbb.length() - 1, sbb.length(), "");
            }
        }
        return sbb.toString();
    }

    /**
     * Deletes every character outside ASCII letters, digits and the listed Unicode ranges; unlike
     * emojiFilter it keeps the extra range.
     */
    public static String filter2(String str) {
        // 只允许字母数字和汉字
        String regEx = "[^a-zA-Z0-9\u4E00-\u9FA5\u2070-\u209F]";
        // 清除掉所有特殊字符
        return str.replaceAll(regEx, "");

    }

    /**
     * Same as filter2 without the extra range, so spaces and emoji are removed too, e.g. "a b😀c"
     * becomes "abc".
     */
    public static String emojiFilter(String str) {
        // 只保留字母数字和汉字, 表情等其余字符都去掉
        String regEx = "[^a-zA-Z0-9\u4E00-\u9FA5]";
        return str.replaceAll(regEx, "");
    }
}
