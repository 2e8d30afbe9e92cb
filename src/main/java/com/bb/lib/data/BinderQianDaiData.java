/*
 * Pairs a list of loan categories with a string id array; both are kept as the references given,
 * and either reads as null until its setter runs.
 */
package com.bb.lib.data;

import java.util.List;

/**
 * 首页贷款分类一行。
 */
public class BinderQianDaiData {
    private List<DaiKuanTypeData> data;
    private String[] ids;

    public List<DaiKuanTypeData> getData() {
        return data;
    }

    public void setData(List<DaiKuanTypeData> data) {
        this.data = data;
    }

    public String[] getIds() {
        return ids;
    }

    public void setIds(String[] ids) {
        this.ids = ids;
    }
}
