/*
 * Holds one address-book contact as plain data: a name, lists of phones, emails and postal
 * addresses, and at most one organization. Each detail is a small nested class with public fields.
 * Contacts fills these objects from the Android contacts provider, Gson maps them to and from JSON
 * by field name, and Contacts writes them back as provider data rows.
 */
package com.dorlara.contactslibrary;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录联系人实体对象
 */
class ContactBean {
    private String name;
    /**
     * Lists start empty rather than null, so toString and the insert loops in Contacts can iterate
     * a contact with no details. Getters return these live lists, and setters store the given
     * reference, so a null list would break those loops.
     */
    private List<PhoneInfo> phoneList = new ArrayList<>();
    private List<EmailInfo> email = new ArrayList<>();
    private List<WorkAddressInfo> workAddress= new ArrayList<>();
    /**
     * Stays null when the contact has no organization row; toString and insertContact both check
     * for that.
     */
    private OrganizationInfo organization;

    public ContactBean(String name) {
        this.name = name;
    }

    public List<EmailInfo> getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public OrganizationInfo getOrganization() {
        return organization;
    }

    public List<PhoneInfo> getPhoneList() {
        return phoneList;
    }

    public List<WorkAddressInfo> getWorkAddress() {
        return workAddress;
    }

    public ContactBean setEmail(List<EmailInfo> email) {
        this.email = email;
        return this;
    }

    public ContactBean setName(String name) {
        this.name = name;
        return this;
    }

    public void setOrganization(OrganizationInfo organization) {
        this.organization = organization;
    }

    public ContactBean setPhoneList(List<PhoneInfo> phoneList) {
        this.phoneList = phoneList;
        return this;
    }

    public void setWorkAddress(List<WorkAddressInfo> workAddress) {
        this.workAddress = workAddress;
    }

    /**
     * With one phone of type 2 and number 123 and nothing else, this prints "{name: A, phoneList:
     * {type: 2, number: 123}", a newline, ", emails: ,organization:", a newline, then
     * ",workAddress:}".
     */
    @Override
    public String toString() {
        StringBuilder phones = new StringBuilder();
        for (PhoneInfo p : phoneList) {
            phones.append(p.toString());
            phones.append("\n");
        }
        StringBuilder emails = new StringBuilder();
        for (EmailInfo e : email) {
            emails.append(e.toString());
            emails.append("\n");
        }
        StringBuilder address = new StringBuilder();
        for (WorkAddressInfo a : workAddress) {
            address.append(a.toString());
            address.append("\n");
        }

        return "{name: " + name + ", phoneList: " + phones.toString()
                + ", emails: " + emails.toString()
                + ",organization:" + (organization == null ? "" : organization.toString())
                + "\n,workAddress:" + address.toString()
                + "}";
    }

    /**
     * type carries the provider's Phone.TYPE code unchanged in both directions.
     */
    public static class PhoneInfo {
        /**
         * 电话号码
         */
        public String number;
        /**
         * 电话类型
         */
        public int type;

        @Override
        public String toString() {
            return "{type: " + type + ", number: " + number + "}";
        }
    }

    public static class EmailInfo {
        /**
         * 电子邮箱
         */
        public String email;
        /**
         * 电子邮箱类型
         */
        public int type;

        @Override
        public String toString() {
            return "{type: " + type + ", email: " + email + "}";
        }
    }

    /**
     * Only the first organization row of a contact is read into this.
     */
    public static class OrganizationInfo {
        /**
         * 单位名称
         */
        public String companyName;
        /**
         * 职位
         */
        public String positionName;
        /**
         * 单位类型
         */
        public int type;

        @Override
        public String toString() {
            return "{type: " + type + ", companyName: " + companyName + ",positionName:" + positionName+ "}";
        }
    }

    /**
     * Any postal address is stored here, whatever its type; id is the provider row _ID read on
     * export.
     */
    public static class WorkAddressInfo {
        public int id;
        public int type;
        public String workAddress;

        @Override
        public String toString() {
            return "{id:"+id+",type: " + type + ", workAddress: " + workAddress + "}";
        }
    }

}
