/*
 * Holds two lists with no logic: bankList of BanKData and bank of ReKaTuiJianData. Both stay null
 * until set, and the getters return the stored list itself.
 */
package com.bb.lib.data;

import java.util.List;

public class BankPageData {
    private List<BanKData> bankList;
    private List<ReKaTuiJianData> bank;


    public List<BanKData> getBankList() {
        return bankList;
    }

    public void setBankList(List<BanKData> bankList) {
        this.bankList = bankList;
    }

    public List<ReKaTuiJianData> getBank() {
        return bank;
    }

    public void setBank(List<ReKaTuiJianData> bank) {
        this.bank = bank;
    }
}
