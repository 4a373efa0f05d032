package vcardparse;

import java.util.ArrayList;
import java.util.List;

/**
 * 一张名片（BEGIN:VCARD ... END:VCARD）解析出的属性，按出现顺序保存。
 */
public class VCardEntryData {

    /**
     * 一行属性，如 TEL;TYPE=CELL:123。name 和 types 都是大写；value 是去掉转义后的整个值，
     * values 是按未转义的 ';' 拆开的各部分（N、ADR 这类结构化的值用）。
     */
    public static class Property {
        public String name;
        public List<String> types = new ArrayList<String>();
        public String value;
        public List<String> values = new ArrayList<String>();
    }

    public List<Property> properties = new ArrayList<Property>();

    /** 第一个名为 name 的属性，没有则为 null。 */
    public Property get(String name) {
        for (Property property : properties) {
            if (property.name.equals(name)) {
                return property;
            }
        }
        return null;
    }
}
