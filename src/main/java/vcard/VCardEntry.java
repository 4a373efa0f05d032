/*
 * Holds one contact as a name plus lists of phones, emails and organisations, each created on
 * first use, and builds that contact from a parsed card. build walks the properties in file order
 * and maps their type parameters to numeric codes. It applies TITLE only after the loop, so the
 * title lands on the first organisation whatever the line order.
 */
package vcard;

import java.util.ArrayList;
import java.util.List;

import vcardparse.VCardEntryData;

/**
 * 一个联系人的名片内容：名字、电话、邮箱和单位。类型值与 ContactsContract 的 TYPE 相同
 * （电话 1 住宅、2 手机、3 工作、4 工作传真、5 住宅传真、6 寻呼机、7 其他；邮箱 1 住宅、2 工作、3 其他、4 手机）。
 */
public class VCardEntry {

    /**
     * build leaves label null and sets isPrimary from a PREF type.
     */
    public static class PhoneNumber {
        public int type;
        public String number;
        public String label;
        public boolean isPrimary;
    }

    public static class EmailAddress {
        /** 联系方式种类，1 为电子邮件。 */
        public int kind;
        public int type;
        public String address;
        public String label;
        public boolean isPrimary;
    }

    public static class Organization {
        public int type;
        public String company;
        public String position;
        public boolean isPrimary;
    }

    /**
     * The lists stay null until the first add call, so readers such as VCardComposer check for
     * null before iterating.
     */
    public String name;
    public List<PhoneNumber> phones;
    public List<EmailAddress> emails;
    public List<Organization> organizations;

    /**
     * Each call appends, and duplicates are kept, so a number listed twice yields two entries.
     */
    public void addPhone(int type, String number, String label, boolean isPrimary) {
        if (phones == null) {
            phones = new ArrayList<PhoneNumber>();
        }
        PhoneNumber phone = new PhoneNumber();
        phone.type = type;
        phone.number = number;
        phone.label = label;
        phone.isPrimary = isPrimary;
        phones.add(phone);
    }

    public void addEmail(int kind, int type, String address, String label, boolean isPrimary) {
        if (emails == null) {
            emails = new ArrayList<EmailAddress>();
        }
        EmailAddress email = new EmailAddress();
        email.kind = kind;
        email.type = type;
        email.address = address;
        email.label = label;
        email.isPrimary = isPrimary;
        emails.add(email);
    }

    public void addOrganization(int type, String company, String position, boolean isPrimary) {
        if (organizations == null) {
            organizations = new ArrayList<Organization>();
        }
        Organization organization = new Organization();
        organization.type = type;
        organization.company = company;
        organization.position = position;
        organization.isPrimary = isPrimary;
        organizations.add(organization);
    }

    /**
     * 由解析出的属性建立联系人。名字取 FN；没有 FN 时由 N 拼成：nameOrderType 为 1 时按
     * 姓、中间名、名的顺序直接相连（中文习惯），否则按名、中间名、姓的顺序以空格分开。
     */
    public static VCardEntry build(VCardEntryData data, int nameOrderType) {
        VCardEntry entry = new VCardEntry();
        String title = null;
        boolean hasFn = false;
        for (VCardEntryData.Property property : data.properties) {
            if (property.name.equals("FN")) {
                // The first non-empty FN is taken, even over a name already built from an earlier
                // N. A later FN only fills a name that is still empty.
                if (!hasFn && property.value != null && property.value.length() > 0) {
                    entry.name = property.value;
                    hasFn = true;
                } else if (entry.name == null || entry.name.length() == 0) {
                    entry.name = property.value;
                }
            } else if (property.name.equals("N")) {
                // N only fills an empty name, so an N that follows an FN is ignored.
                if (entry.name == null || entry.name.length() == 0) {
                    entry.name = joinName(property.values, nameOrderType);
                }
            } else if (property.name.equals("TEL")) {
                // The parser upper-cases types, so "pref" in the file still marks the number
                // primary.
                entry.addPhone(phoneType(property.types), property.value, null, property.types.contains("PREF"));
            } else if (property.name.equals("EMAIL")) {
                entry.addEmail(1, emailType(property.types), property.value, null, property.types.contains("PREF"));
            } else if (property.name.equals("ORG")) {
                // Only the first ';'-separated part of ORG is kept as the company, and the parts
                // after it are dropped.
                entry.addOrganization(1, property.values.get(0), null, false);
            } else if (property.name.equals("TITLE")) {
                // When several TITLE lines appear, only the last one is kept.
                title = property.value;
            }
        }
        if (title != null) {
            if (entry.organizations == null) {
                entry.addOrganization(1, null, title, false);
            } else {
                // The title goes to the first organisation only, even when there are several ORG
                // lines.
                entry.organizations.get(0).position = title;
            }
        }
        return entry;
    }

    private static String joinName(List<String> parts, int nameOrderType) {
        // Missing parts count as empty. "N:Wang;Xiao" gives "WangXiao" for order type 1 and "Xiao
        // Wang" otherwise. Empty parts are skipped, so no double spaces appear, and parts after
        // the third are ignored.
        String family = parts.size() > 0 ? parts.get(0) : "";
        String given = parts.size() > 1 ? parts.get(1) : "";
        String middle = parts.size() > 2 ? parts.get(2) : "";
        if (nameOrderType == 1) {
            return family + middle + given;
        }
        StringBuilder sb = new StringBuilder();
        for (String part : new String[]{given, middle, family}) {
            if (part.length() > 0) {
                if (sb.length() > 0) sb.append(' ');
                sb.append(part);
            }
        }
        return sb.toString();
    }

    /**
     * CELL and PAGER win over HOME and WORK, so "TEL;WORK;CELL" is stored as mobile (2). FAX alone
     * counts as home fax (5), and no known type gives other (7).
     */
    static int phoneType(List<String> types) {
        boolean fax = types.contains("FAX");
        if (types.contains("CELL")) return 2;
        if (types.contains("PAGER")) return 6;
        if (types.contains("HOME")) return fax ? 5 : 1;
        if (types.contains("WORK")) return fax ? 4 : 3;
        if (fax) return 5;
        return 7;
    }

    /**
     * HOME, WORK and CELL are checked in that order, so a card marked HOME and WORK is stored as
     * home (1). None of them gives other (3).
     */
    static int emailType(List<String> types) {
        if (types.contains("HOME")) return 1;
        if (types.contains("WORK")) return 2;
        if (types.contains("CELL")) return 4;
        return 3;
    }
}
