/*
 * Strips characters by code point. filterEmoji walks the string one code point at a time and keeps
 * those isEmoji rejects, so a surrogate pair such as U+1F600 is removed whole. filterEmoji2 also
 * trims.
 */
package com.evtanix.hxtd.tools;

/**
 * 过滤表情符号 (服务器对含表情的输入返回 -3)
 */
public class EmojiFilter {

	/** 去掉辅助平面字符 (代理对) 与表情符号区段, 不返回 null */
	public static String filterEmoji(String source) {
		if (source == null) {
			return "";
		}
		StringBuilder buf = new StringBuilder(source.length());
		for (int i = 0; i < source.length();) {
			int cp = source.codePointAt(i);
			i += Character.charCount(cp);
			if (!isEmoji(cp)) {
				buf.appendCodePoint(cp);
			}
		}
		return buf.toString();
	}

	/** 资料与帖子字段使用, 另去掉首尾空白 */
	public static String filterEmoji2(String source) {
		return filterEmoji(source).trim();
	}

	private static boolean isEmoji(int cp) {
		// Anything above U+FFFF, or a lone surrogate, is dropped, so every supplementary character
		// goes, not only emoji.
		return cp > 0xFFFF || Character.getType(cp) == Character.SURROGATE
				|| (cp >= 0x2600 && cp <= 0x27BF) // 杂项符号, 装饰符号
				|| (cp >= 0x2B00 && cp <= 0x2BFF) // 箭头与符号
				|| cp == 0xFE0F || cp == 0x200D || cp == 0x20E3; // 变体选择符, 连接符, 组合键帽
	}
}
