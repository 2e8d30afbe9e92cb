/*
 * Same shape as BankPageData: a BanKData list and a ReKaTuiJianData list, each null until set,
 * with the stored list returned as is.
 */
package com.bb.lib.data;

import java.util.List;

public class BinderTuiJianData {
    private List<BanKData> bankList;
    private List<ReKaTuiJianData> bank;

    public List<BanKData> getBankList() {
        return bankList;
    }

    public void setBankList(List<BanKData> bankList) {
        this.bankList = bankList;
    }

    public void setBank(List<ReKaTuiJianData> bank) {
        this.bank = bank;
    }

    public List<ReKaTuiJianData> getBank() {
        return bank;
    }
}
