/*
 * Writes a VCardEntry as one vCard block with CRLF line ends. The name goes out as N and FN,
 * followed by every phone, email, company and title. The version sets both the VERSION line and
 * how type parameters and charsets are written. Every value is escaped before it is placed after
 * the colon.
 */
package vcard;

/**
 * 把一个 VCardEntry 写成一张名片的文本。version 为 1 时写 vCard 2.1，为 2 时写 vCard 3.0。
 */
public class VCardComposer {
    public static final int VERSION_VCARD21 = 1;
    public static final int VERSION_VCARD30 = 2;

    public String compose(VCardEntry entry, int version) throws VCardException {
        if (version != VERSION_VCARD21 && version != VERSION_VCARD30) {
            throw new VCardException("unknown vCard version " + version);
        }
        boolean v30 = version == VERSION_VCARD30;
        StringBuilder sb = new StringBuilder();
        sb.append("BEGIN:VCARD\r\n");
        sb.append("VERSION:").append(v30 ? "3.0" : "2.1").append("\r\n");
        // A null name still yields N and FN lines with empty values, so every card carries both.
        String name = entry.name == null ? "" : entry.name;
        // The whole name goes into the family slot of N and the other four parts stay empty, e.g.
        // "N:Li Lei;;;;".
        appendLine(sb, "N", null, escape(name) + ";;;;", v30);
        appendLine(sb, "FN", null, escape(name), v30);
        if (entry.phones != null) {
            for (VCardEntry.PhoneNumber phone : entry.phones) {
                appendLine(sb, "TEL", phoneTypes(phone.type), escape(phone.number), v30);
            }
        }
        if (entry.emails != null) {
            for (VCardEntry.EmailAddress email : entry.emails) {
                appendLine(sb, "EMAIL", emailTypes(email.type), escape(email.address), v30);
            }
        }
        if (entry.organizations != null) {
            for (VCardEntry.Organization organization : entry.organizations) {
                // Company and position are written independently, so an organisation with only a
                // position yields TITLE without ORG.
                if (organization.company != null) {
                    appendLine(sb, "ORG", null, escape(organization.company), v30);
                }
                if (organization.position != null) {
                    appendLine(sb, "TITLE", null, escape(organization.position), v30);
                }
            }
        }
        sb.append("END:VCARD\r\n");
        return sb.toString();
    }

    /** vCard 2.1 的非 ASCII 值要注明字符集。 */
    private void appendLine(StringBuilder sb, String name, String[] types, String value, boolean v30) {
        sb.append(name);
        if (types != null) {
            if (v30) {
                sb.append(";TYPE=");
                // vCard 3.0 joins the types in one parameter, e.g. "TEL;TYPE=WORK,VOICE:...",
                // while 2.1 lists bare types, e.g. "TEL;WORK;VOICE:...".
                for (int i = 0; i < types.length; i++) {
                    sb.append(i == 0 ? "" : ",").append(types[i]);
                }
            } else {
                for (String type : types) {
                    sb.append(';').append(type);
                }
            }
        }
        // The check runs on the value after escaping, exactly as written. A Chinese name in 2.1
        // becomes "FN;CHARSET=UTF-8:...".
        if (!v30 && !isAscii(value)) {
            sb.append(";CHARSET=UTF-8");
        }
        sb.append(':').append(value).append("\r\n");
    }

    private boolean isAscii(String value) {
        for (int i = 0; i < value.length(); i++) {
            // Any char above 0x7F counts as non-ASCII, including each half of a surrogate pair.
            if (value.charAt(i) > 0x7f) return false;
        }
        return true;
    }

    private String escape(String value) {
        if (value == null) return "";
        // The backslash is escaped first, so the backslashes added for ';' and ',' are not doubled
        // again. CRLF is replaced before a lone LF, so it becomes one \n, not two.
        return value.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,")
                .replace("\r\n", "\\n").replace("\n", "\\n");
    }

    private String[] phoneTypes(int type) {
        // The codes follow VCardEntry's phone types. Code 7 (other) and any unknown code are
        // written as plain VOICE.
        switch (type) {
            case 1: return new String[]{"HOME", "VOICE"};
            case 2: return new String[]{"CELL"};
            case 3: return new String[]{"WORK", "VOICE"};
            case 4: return new String[]{"WORK", "FAX"};
            case 5: return new String[]{"HOME", "FAX"};
            case 6: return new String[]{"PAGER"};
            default: return new String[]{"VOICE"};
        }
    }

    private String[] emailTypes(int type) {
        // Code 3 (other) has no case of its own, so it is written as plain INTERNET like any
        // unknown code.
        switch (type) {
            case 1: return new String[]{"INTERNET", "HOME"};
            case 2: return new String[]{"INTERNET", "WORK"};
            case 4: return new String[]{"INTERNET", "CELL"};
            default: return new String[]{"INTERNET"};
        }
    }
}
