/*
 * Plain holder for one recruitment contact: name, phone, creation date and status code, all text
 * except the id.
 */
package com.alnerix.mStation.agentManagement;

/**
 * One agent-recruitment contact of the staff member, as the gateway sends it; type is the
 * recruitment status code ("0" meet, "1" thinking, "2" not agree, "3" agree, "4" sign).
 */
public class RecruitAgent {
    /**
     * id has a getter but no setter, so a bean built in code, like the list's header row, keeps id
     * 0.
     */
    private long id;
    private String name;
    private String phone;
    private String createDate;
    private String type;

    public RecruitAgent() {
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
