// Stand-in for the channel SDK's (com.anduc) order record: a data holder.
package com.anduc.entity;

public class OrderInfo {

    private String cpOrderID;
    private String goodsName;
    private int count;
    private double amount;
    private String extrasParams;
    private String goodsID;
    private String goodsDesc;

    public void setCpOrderID(String cpOrderID) { this.cpOrderID = cpOrderID; }
    public void setGoodsName(String goodsName) { this.goodsName = goodsName; }
    public void setCount(int count) { this.count = count; }
    public void setAmount(double amount) { this.amount = amount; }
    public void setExtrasParams(String extrasParams) { this.extrasParams = extrasParams; }
    public void setGoodsID(String goodsID) { this.goodsID = goodsID; }
    public void setGoodsDesc(String goodsDesc) { this.goodsDesc = goodsDesc; }

    public String getCpOrderID() { return cpOrderID; }
    public String getGoodsName() { return goodsName; }
    public int getCount() { return count; }
    public double getAmount() { return amount; }
    public String getExtrasParams() { return extrasParams; }
    public String getGoodsID() { return goodsID; }
    public String getGoodsDesc() { return goodsDesc; }

    @Override
    public String toString() {
        return "{cpOrderID=" + cpOrderID + ", goodsName=" + goodsName + ", count=" + count + ", amount=" + amount
                + ", extrasParams=" + extrasParams + ", goodsID=" + goodsID + ", goodsDesc=" + goodsDesc + "}";
    }
}
