/*
 * Describes one loan order, its product and its optional review as a tree of plain holders. The
 * outer class and all three nested classes implement Serializable, which Java serialization needs
 * for every object reached from the root; if a nested holder lacked it, writing an order that
 * references one would throw NotSerializableException. Every field is a string or one of the
 * nested holders, and status, commentStatus and createdTime are passed through unparsed.
 */
package com.bb.lib.data;

import java.io.Serializable;

/**
 * 我的贷款订单（/api/sm/order/query）；作为 Intent 的参数传递，所以可序列化。
 */
public class MineDaiKuanData implements Serializable {
    private String id;
    /**
     * Kept beside the nested goods object; nothing here keeps this id and that object in step.
     */
    private String goodsId;
    private String createdTime;
    private String commentStatus;
    private String status;
    /**
     * Goods is a static nested class, so it holds no hidden reference to the outer order and
     * serializes on its own.
     */
    private Goods goods;
    /**
     * Read it with a null check, since getScore1 and the other getters are only reachable when a
     * review exists.
     */
    private Comment comment;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getCommentStatus() {
        return commentStatus;
    }

    public void setCommentStatus(String commentStatus) {
        this.commentStatus = commentStatus;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Goods getGoods() {
        return goods;
    }

    public void setGoods(Goods goods) {
        this.goods = goods;
    }

    public Comment getComment() {
        return comment;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
    }

    /** 订单的贷款产品。 */
    public static class Goods implements Serializable {
        private String name;
        private String imgUrl;
        private String score;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }
    }

    /** 订单的评价，未评价时为 null。 */
    public static class Comment implements Serializable {
        /**
         * The three scores are separate strings; no total or average is computed here, so any
         * combining happens in the reader.
         */
        private String score1;
        private String score2;
        private String score3;
        private String content;
        /**
         * The reviewer sits in its own serializable holder, so the nickname travels with the order
         * when it is serialized.
         */
        private Customer customer;

        public String getScore1() {
            return score1;
        }

        public void setScore1(String score1) {
            this.score1 = score1;
        }

        public String getScore2() {
            return score2;
        }

        public void setScore2(String score2) {
            this.score2 = score2;
        }

        public String getScore3() {
            return score3;
        }

        public void setScore3(String score3) {
            this.score3 = score3;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public Customer getCustomer() {
            return customer;
        }

        public void setCustomer(Customer customer) {
            this.customer = customer;
        }
    }

    /** 评价人。 */
    public static class Customer implements Serializable {
        private String nickName;

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }
    }
}
