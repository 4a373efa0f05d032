package com.dorlara.filemanager.bean;

import android.text.TextUtils;

/**
 * 联系人列表项数据模型
 */
public class ContactItem {
    private String name;            // 联系人姓名
    private String indexKey;        // 索引键（为空时取姓名首字）
    private String sortKey;         // 排序键
    private boolean expanded = false; // 是否展开显示
    private boolean selected = false; // 是否被选中

    /**
     * groupIndex is accepted but not stored in either constructor.
     */
    public ContactItem(int groupIndex, String data) {
        this.name = data;
    }

    public ContactItem(int groupIndex, String data, String pinyin) {
        this.name = data;
        this.sortKey = pinyin;
    }

    /**
     * Returns the pinyin sort key, not the index key.
     */
    public String getSortKey()
    {
        return sortKey;
    }

    public String getIndexKey()
    {
        // When no index key has been set, the first character of the name is used instead. If both
        // are empty, the result is the empty or null indexKey.
        if(TextUtils.isEmpty(indexKey)&&!TextUtils.isEmpty(name))
        {
            // substring(0,1) takes a single UTF-16 unit, so it returns only half of a
            // surrogate-pair character.
            return getName().substring(0,1);
        }
        return indexKey;
    }

    public String getName() {
        return name;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSortKey(String s)
    {
        sortKey = s;
    }

    public void setIndexKey(String s)
    {
        indexKey =s;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
