package vcardparse;

import java.util.ArrayList;
import java.util.List;

/**
 * VCardParser 的解析结果：文件里每个 BEGIN:VCARD ... END:VCARD 块一项，顺序与文件相同。
 */
public class VCardParseResult {
    public List<VCardEntryData> entries = new ArrayList<VCardEntryData>();
}
