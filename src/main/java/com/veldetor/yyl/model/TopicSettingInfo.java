/*
 * Serializable bean for one topic setting: a name, a picture string, an int type, a setting value
 * and two description strings, all read and written through plain accessors.
 */
package com.veldetor.yyl.model;

import java.io.Serializable;

public class TopicSettingInfo implements Serializable {
    private static final long serialVersionUID = -2565290159373857406L;
    private String name;
    private String logPic;
    /**
     * The type is a plain int with no range checked here; callers decide what each value means.
     */
    private int type;
    private String settingVal;
    private String searchDesc;
    private String topicDesc;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogPic() {
        return logPic;
    }

    public void setLogPic(String logPic) {
        this.logPic = logPic;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSettingVal() {
        return settingVal;
    }

    public void setSettingVal(String settingVal) {
        this.settingVal = settingVal;
    }

    public String getSearchDesc() {
        return searchDesc;
    }

    public void setSearchDesc(String searchDesc) {
        this.searchDesc = searchDesc;
    }

    public String getTopicDesc() {
        return topicDesc;
    }

    public void setTopicDesc(String topicDesc) {
        this.topicDesc = topicDesc;
    }

    /**
     * Returns the fixed serialVersionUID; serialized instances stay compatible with this class
     * only while the constant stays unchanged.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

}
