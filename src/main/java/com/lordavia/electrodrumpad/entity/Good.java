/*
 * Holds a like count together with a nested GoodId that carries a string id. Both are filled
 * through setters, and goods stays null until setGoods is called.
 */
package com.lordavia.electrodrumpad.entity;

/**
 * 点赞
 */
public class Good {
    private GoodId goods;
    private int goods_count;


    public GoodId getGoods() {
        return goods;
    }

    public int getGoods_count() {
        return goods_count;
    }

    public void setGoods(GoodId goods) {
        this.goods = goods;
    }

    public void setGoods_count(int goods_count) {
        this.goods_count = goods_count;
    }

    public static class GoodId{
        private String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
