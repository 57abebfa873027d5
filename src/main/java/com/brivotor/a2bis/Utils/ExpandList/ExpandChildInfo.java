package com.brivotor.a2bis.Utils.ExpandList;

///Body text of one help group
public class ExpandChildInfo
{
    private String desc;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
