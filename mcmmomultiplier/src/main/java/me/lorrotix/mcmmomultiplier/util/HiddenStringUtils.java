package me.lorrotix.mcmmomultiplier.util;

import java.nio.charset.StandardCharsets;

/**
 * Hides a string in a text as colour codes, which show nothing: each hex digit of its UTF-8 bytes
 * follows a section sign, between a header and a footer.
 */
public final class HiddenStringUtils {

    private static final String SEQUENCE_HEADER = "\u00a7r\u00a7k";
    private static final String SEQUENCE_FOOTER = "\u00a7r";

    public static String encodeString(String hiddenString) {
        StringBuilder encoded = new StringBuilder(SEQUENCE_HEADER);
        for (byte part : hiddenString.getBytes(StandardCharsets.UTF_8)) {
            // For a byte argument "%02x" gives two digits even when it is negative, e.g. -1 gives
            // "ff", so every byte becomes exactly four characters.
            for (char digit : String.format("%02x", part).toCharArray()) {
                encoded.append('\u00a7').append(digit);
            }
        }
        return encoded.append(SEQUENCE_FOOTER).toString();
    }

    /**
     * @return the string hidden in the input, or null when it holds none.
     */
    public static String extractHiddenString(String input) {
        // A null input finds no header and yields null.
        int start = input == null ? -1 : input.indexOf(SEQUENCE_HEADER);
        // The footer is searched only after the header, because the header itself contains it. Hex
        // digits never form it, so it cannot match inside the encoded bytes.
        int end = start < 0 ? -1 : input.indexOf(SEQUENCE_FOOTER, start + SEQUENCE_HEADER.length());
        if (end < 0) return null;

        String digits = input.substring(start + SEQUENCE_HEADER.length(), end).replace("\u00a7", "");
        // Only pairs of lower-case hex digits pass, so an odd count or a stray colour code yields
        // null rather than wrong bytes.
        if (!digits.matches("([0-9a-f]{2})*")) return null;

        byte[] bytes = new byte[digits.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // parseInt gives 0 to 255, and the cast wraps 128 to 255 back to negative bytes, e.g.
            // "ff" to -1.
            bytes[i] = (byte) Integer.parseInt(digits.substring(i * 2, i * 2 + 2), 16);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private HiddenStringUtils() {
        throw new UnsupportedOperationException("This class cannot be instantiated");
    }
}
