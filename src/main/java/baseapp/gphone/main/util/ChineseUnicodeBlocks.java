/*
 * Answers whether a Unicode block is one of a fixed set of CJK ideograph, radical and Bopomofo
 * blocks. A null block, which Character.UnicodeBlock.of returns for unassigned code points, is
 * never a member.
 */
package baseapp.gphone.main.util;

import java.util.Arrays;
import java.util.List;

/**
 * The Unicode blocks of Chinese characters allowed in names; punctuation blocks are not among them.
 */
public class ChineseUnicodeBlocks {
	private static final List<Character.UnicodeBlock> BLOCKS = Arrays.asList(
			Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS,
			Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A,
			Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B,
			Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS,
			Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT,
			Character.UnicodeBlock.CJK_RADICALS_SUPPLEMENT,
			Character.UnicodeBlock.KANGXI_RADICALS,
			Character.UnicodeBlock.BOPOMOFO);

	public static boolean contains(Character.UnicodeBlock block) {
		return block != null && BLOCKS.contains(block);
	}
}
