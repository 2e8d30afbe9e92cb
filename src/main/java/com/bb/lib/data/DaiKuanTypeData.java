/*
 * Holds one loan category as six string fields with plain accessors; nothing is validated or
 * converted, and unset fields stay null.
 */
package com.bb.lib.data;

/**
 * 贷款分类（/api/pdm/loanCategory/query）。
 */
public class DaiKuanTypeData {
    private String id;
    private String name;
    /**
     * Both amount bounds are strings, so a numeric comparison needs parsing by the caller, and
     * nothing here checks that the begin value is not above the end value.
     */
    private String amountLimitBegin;
    private String amountLimitEnd;
    private String crowd;
    private String terms;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAmountLimitBegin() {
        return amountLimitBegin;
    }

    public void setAmountLimitBegin(String amountLimitBegin) {
        this.amountLimitBegin = amountLimitBegin;
    }

    public String getAmountLimitEnd() {
        return amountLimitEnd;
    }

    public void setAmountLimitEnd(String amountLimitEnd) {
        this.amountLimitEnd = amountLimitEnd;
    }

    public String getCrowd() {
        return crowd;
    }

    public void setCrowd(String crowd) {
        this.crowd = crowd;
    }

    public String getTerms() {
        return terms;
    }

    public void setTerms(String terms) {
        this.terms = terms;
    }
}
