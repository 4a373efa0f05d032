/*
 * Parses vCard text into lists of properties. parse first joins folded and soft-broken lines
 * through unfold, then turns each line into a Property with parseLine. BEGIN and END act as a
 * one-level state machine: properties between them go into the open card, and lines outside any
 * card are dropped. Quoted-printable values are decoded to text before escapes are removed and the
 * value is split on ';'.
 */
package vcard;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import vcardparse.VCardEntryData;
import vcardparse.VCardParseResult;

/**
 * vCard 2.1 / 3.0 文本解析：展开折行，按 BEGIN:VCARD / END:VCARD 分块，每行拆成
 * 名称、参数（TYPE、ENCODING、CHARSET）和值，结果放进 VCardParseResult.entries。
 */
public class VCardParser {

    /**
     * @param text    整个文件的文本
     * @param charset 引用可打印（QUOTED-PRINTABLE）编码的值没有 CHARSET 参数时所用的字符集
     * @return 文本里没有任何名片时返回 false
     * @throws VCardException 名片没有结束或嵌套
     */
    public boolean parse(String text, String charset, VCardParseResult result) throws VCardException {
        VCardEntryData current = null;
        boolean found = false;
        for (String line : unfold(text)) {
            // Blank lines are skipped, including those left by trailing newlines. Lines without a
            // colon are skipped because parseLine returns null for them.
            if (line.trim().length() == 0) {
                continue;
            }
            VCardEntryData.Property property = parseLine(line, charset);
            if (property == null) {
                continue;
            }
            // parseLine has already upper-cased the name, and the value is trimmed and compared
            // ignoring case, so "begin:vcard " still opens a card.
            if (property.name.equals("BEGIN") && property.value.trim().equalsIgnoreCase("VCARD")) {
                if (current != null) {
                    throw new VCardException("nested BEGIN:VCARD");
                }
                current = new VCardEntryData();
                found = true;
            } else if (property.name.equals("END") && property.value.trim().equalsIgnoreCase("VCARD")) {
                if (current == null) {
                    throw new VCardException("END:VCARD without BEGIN:VCARD");
                }
                // A card is added only when END closes it. If an exception is thrown later, the
                // cards closed before it are already in result.
                result.entries.add(current);
                current = null;
            } else if (current != null) {
                current.properties.add(property);
            }
        }
        if (current != null) {
            throw new VCardException("BEGIN:VCARD without END:VCARD");
        }
        // found becomes true as soon as any BEGIN is seen, even for a card that has no properties.
        return found;
    }

    /** 续行以空格或制表符开头；引用可打印编码的行以 '=' 结尾表示接下一行。 */
    private List<String> unfold(String text) {
        List<String> lines = new ArrayList<String>();
        StringBuilder current = null;
        // CRLF, a lone CR and a lone LF are all accepted as line ends.
        for (String line : text.split("\r\n|\r|\n")) {
            // A continuation needs an earlier line, so a leading blank on the very first line
            // starts an ordinary line.
            boolean continued = current != null && (line.startsWith(" ") || line.startsWith("\t"));
            // The soft-break test looks at the text joined so far, so the QUOTED-PRINTABLE marker
            // must be in the same logical line. A plain value that ends in '=' is not joined.
            boolean softBreak = current != null && current.length() > 0 && current.charAt(current.length() - 1) == '='
                    && current.toString().toUpperCase(Locale.US).contains("QUOTED-PRINTABLE");
            if (continued) {
                // Only the single leading space or tab is removed. A folded line is checked before
                // a soft break, so it keeps any trailing '='.
                current.append(line.substring(1));
            } else if (softBreak) {
                // Drops the '=' and joins the next line unchanged, so "ab=" followed by "cd"
                // becomes "abcd".
                current.setLength(current.length() - 1);
                current.append(line);
            } else {
                if (current != null) {
                    lines.add(current.toString());
                }
                current = new StringBuilder(line);
            }
        }
        if (current != null) {
            lines.add(current.toString());
        }
        return lines;
    }

    private VCardEntryData.Property parseLine(String line, String defaultCharset) throws VCardException {
        // The first colon splits name from value, so colons inside the value, as in a URL, stay in
        // the value.
        int colon = line.indexOf(':');
        if (colon < 0) {
            return null;
        }
        String[] nameAndParams = line.substring(0, colon).split(";");
        VCardEntryData.Property property = new VCardEntryData.Property();
        String name = nameAndParams[0].trim().toUpperCase(Locale.US);
        // 去掉分组前缀，如 item1.TEL
        property.name = name.substring(name.lastIndexOf('.') + 1);
        String encoding = null;
        String charset = defaultCharset;
        for (int i = 1; i < nameAndParams.length; i++) {
            String param = nameAndParams[i].trim();
            int eq = param.indexOf('=');
            // A parameter without '=' is a vCard 2.1 bare type, so "TEL;CELL;PREF" is read as
            // TYPE=CELL and TYPE=PREF.
            String key = eq < 0 ? "TYPE" : param.substring(0, eq).trim().toUpperCase(Locale.US);
            String value = eq < 0 ? param : param.substring(eq + 1).trim();
            if (key.equals("ENCODING")) {
                encoding = value.toUpperCase(Locale.US);
            } else if (key.equals("CHARSET")) {
                charset = value;
            } else if (key.equals("TYPE")) {
                // vCard 3.0 may list several types in one parameter, as in TYPE=WORK,VOICE, and
                // each becomes its own upper-case entry.
                for (String type : value.split(",")) {
                    property.types.add(type.trim().toUpperCase(Locale.US));
                }
            } else if (key.equals("QUOTED-PRINTABLE") || key.equals("BASE64")) {
                // This is reached only for a key written with '='. A bare QUOTED-PRINTABLE ends up
                // in types instead and is handled below.
                encoding = key;
            }
        }
        // A bare 2.1 QUOTED-PRINTABLE parameter was stored as a type. It is taken out of types
        // here and sets the encoding instead.
        if (property.types.remove("QUOTED-PRINTABLE")) {
            encoding = "QUOTED-PRINTABLE";
        }
        String raw = line.substring(colon + 1);
        // Only quoted-printable is decoded, and any other encoding leaves the raw text as it is.
        if ("QUOTED-PRINTABLE".equals(encoding)) {
            raw = decodeQuotedPrintable(raw, charset);
        }
        // 按未转义的 ';' 拆开，再去掉每部分的转义
        StringBuilder part = new StringBuilder();
        StringBuilder whole = new StringBuilder();
        // Unescaping runs after decoding, so an encoded backslash or semicolon still acts as an
        // escape or a separator.
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            // A lone backslash at the end fails the bound check and is kept literally. "\n" and
            // "\N" become a newline, and any other escaped char stands for itself.
            if (c == '\\' && i + 1 < raw.length()) {
                char next = raw.charAt(++i);
                char plain = (next == 'n' || next == 'N') ? '\n' : next;
                part.append(plain);
                whole.append(plain);
            } else if (c == ';') {
                property.values.add(part.toString());
                part.setLength(0);
                whole.append(c);
            } else {
                part.append(c);
                whole.append(c);
            }
        }
        // The last part is always added, so values has at least one element, which is an empty
        // string for an empty value.
        property.values.add(part.toString());
        property.value = whole.toString();
        return property;
    }

    private String decodeQuotedPrintable(String value, String charset) throws VCardException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // '=' is decoded only when two hex chars follow it. Otherwise the '=' is copied as a
            // byte, so a trailing "=4" stays literal.
            if (c == '=' && i + 2 < value.length() && isHex(value.charAt(i + 1)) && isHex(value.charAt(i + 2))) {
                out.write(Integer.parseInt(value.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                // write(int) keeps only the low 8 bits of each char. Quoted-printable text is
                // ASCII, so each char maps to its own byte.
                out.write(c);
            }
        }
        try {
            // A null charset falls back to UTF-8, and an unknown charset name becomes a
            // VCardException.
            return new String(out.toByteArray(), charset == null ? "UTF-8" : charset);
        } catch (UnsupportedEncodingException e) {
            throw new VCardException("unsupported charset " + charset);
        }
    }

    private boolean isHex(char c) {
        // Character.digit accepts lower case too, so "=e4" is decoded like "=E4".
        return Character.digit(c, 16) >= 0;
    }
}
