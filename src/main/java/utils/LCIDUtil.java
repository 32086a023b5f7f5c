package utils;

/**
 * Windows locale ids (LCID), as the media splitter reports stream languages.
 */
public class LCIDUtil {

	/**
	 * ISO 639-1 codes by Windows primary language id (the low 10 bits of an LCID).
	 */
	private static final String[] LANGUAGES = {
		null, "ar", "bg", "ca", "zh", "cs", "da", "de", "el", "en", "es", "fi", "fr", "he", "hu", "is",
		"it", "ja", "ko", "nl", "no", "pl", "pt", "rm", "ro", "ru", "hr", "sk", "sq", "sv", "th", "tr",
		"ur", "id", "uk", "be", "sl", "et", "lv", "lt", "tg", "fa", "vi", "hy", "az", "eu", "hsb", "mk",
		null, null, "tn", null, "xh", "zu", "af", "ka", "fo", "hi", "mt", "se", "ga", null, "ms", "kk",
		"ky", "sw", "tk", "uz", "tt", "bn", "pa", "gu", "or", "ta", "te", "kn", "ml", "as", "mr", "sa",
		"mn"
	};

	/**
	 * @param lcid a Windows locale id, e.g. 0x0419
	 * @return the language part of its tag, e.g. "ru"; null when unknown
	 */
	public static String getTagByLCID(int lcid) {
		int primary = lcid & 0x3FF;
		if (lcid <= 0 || primary >= LANGUAGES.length) {
			return null;
		}
		if (primary == 0x1A) {
			// Croatian, Bosnian and Serbian share one primary id; the sublanguage tells them apart
			int sub = lcid >> 10 & 0x3F;
			return sub == 5 || sub == 8 || sub == 0x1E ? "bs" : sub <= 1 || sub == 4 ? "hr" : "sr";
		}
		return LANGUAGES[primary];
	}
}
