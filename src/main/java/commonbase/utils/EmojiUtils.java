package commonbase.utils;

/** Finds emoji (characters outside the basic plane, and the symbol blocks) in typed text. */
public class EmojiUtils {

    public static boolean containsEmoji(String text) {
        if (text == null) return false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF)) return true;
        }
        return false;
    }
}
