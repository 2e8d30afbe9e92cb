/*
 * Serializable holder for four separate ArticleData lists, each with a plain getter and setter and
 * null until set. Java serialization of an instance succeeds only if the stored list objects and
 * their ArticleData elements are themselves serializable, so a list holding anything else makes
 * writing it fail with NotSerializableException.
 */
package com.bb.lib.data;

import java.io.Serializable;
import java.util.List;

public class JiaoNiDaiKuanData implements Serializable {
    private List<ArticleData> xiaoe;
    private List<ArticleData> dae;
    private List<ArticleData> dixi;
    private List<ArticleData> jingyan;

    public List<ArticleData> getXiaoe() {
        return xiaoe;
    }

    public void setXiaoe(List<ArticleData> xiaoe) {
        this.xiaoe = xiaoe;
    }

    public List<ArticleData> getDae() {
        return dae;
    }

    public void setDae(List<ArticleData> dae) {
        this.dae = dae;
    }

    public List<ArticleData> getDixi() {
        return dixi;
    }

    public void setDixi(List<ArticleData> dixi) {
        this.dixi = dixi;
    }

    public List<ArticleData> getJingyan() {
        return jingyan;
    }

    public void setJingyan(List<ArticleData> jingyan) {
        this.jingyan = jingyan;
    }
}
