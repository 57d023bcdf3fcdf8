/*
 * Plain JUnit checks, without the Robolectric runner, of StringUtil's JID helpers, its empty and
 * number predicates, and EmojiFilter.
 */
package com.evtanix.hxtd.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilTest {

	@Test
	public void jidHelpersAcceptEitherForm() {
		assertEquals("123", StringUtil.getUserNameByJid("123@im.example/Smack"));
		assertEquals("77", StringUtil.getUserNameByJid("77@conference.chat.example"));
		assertEquals("77", StringUtil.getUserNameByJid("77"));
		assertEquals("123@im.example", StringUtil.getJidByName("123"));
		assertEquals("123@im.example", StringUtil.getJidByName("123@im.example"));
	}

	@Test
	public void emptyAndNumberChecks() {
		assertTrue(StringUtil.empty(null));
		assertTrue(StringUtil.empty("  "));
		// num accepts "12" but not "0" or "1.5", and decimal rejects "0.0" as well as "abc", so
		// zero fails both checks.
		assertTrue(StringUtil.num("12"));
		assertFalse(StringUtil.num("0"));
		assertFalse(StringUtil.num("1.5"));
		assertTrue(StringUtil.decimal("1.5"));
		assertFalse(StringUtil.decimal("0.0"));
		assertFalse(StringUtil.decimal("abc"));
	}

	@Test
	public void emojiFilterKeepsTextAndDropsEmoji() {
		assertEquals("去成都玩!", EmojiFilter.filterEmoji("去成都\uD83D\uDE00玩!\u2764\uFE0F"));
		assertEquals("", EmojiFilter.filterEmoji(null));
		// filterEmoji2 also trims the surrounding spaces.
		assertEquals("西安", EmojiFilter.filterEmoji2(" 西安\uD83C\uDF89 "));
	}
}
