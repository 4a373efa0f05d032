package app.device;

public class UnicodeEscaper {
    private static String ESCAPE_PREFIX = "\\u";

    private static String escapeChar(char ch) {
        if (ch > 0xff) {
            StringBuilder builder = new StringBuilder();
            builder.append(ESCAPE_PREFIX);
            builder.append(Integer.toHexString(ch >> 8).length() == 1 ? "0" : "");
            builder.append(Integer.toHexString(ch >> 8));
            builder.append(Integer.toHexString(ch & 0xff).length() == 1 ? "0" : "");
            builder.append(Integer.toHexString(ch & 0xff));

            return builder.toString();
        }
        else return Character.toString(ch);
    }

    public static String escape(String content) {
        char[] chars = content.toCharArray();
        StringBuilder builder = new StringBuilder();
        for(int i = 0; i < chars.length; i++) {
            builder.append(escapeChar(chars[i]));
        }

        return builder.toString();
    }
}
