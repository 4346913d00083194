package text;

import androidx.core.text.HtmlCompat;

/** HTML to styled text. */
public final class HtmlTextUtil {
    private HtmlTextUtil() {
    }

    /** flags: the HtmlCompat.FROM_HTML_* flags (63 = FROM_HTML_MODE_COMPACT). */
    public static CharSequence fromHtml(String html, int flags) {
        return HtmlCompat.fromHtml(html, flags);
    }
}
