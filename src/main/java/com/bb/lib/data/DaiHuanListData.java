/*
 * Holds a single QianDaiData list, null until set.
 */
package com.bb.lib.data;

import java.util.List;

public class DaiHuanListData {
    private List<QianDaiData> list;

    public List<QianDaiData> getList() {
        return list;
    }

    public void setList(List<QianDaiData> list) {
        this.list = list;
    }
}
