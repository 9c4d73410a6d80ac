/*
 * Holds one time slot as a bean. It carries start and end time, an hourly price, a used count,
 * disabled flags and memo, and name, tel and identityCard strings. Every value except the
 * selection flag is a String, so whoever reads numbers such as the price must parse them.
 */
package com.brasadex.entity;

public class GridItemEntity {
    //GridView中数据实体类
    private String IsCloseApprove;//全天是否禁用
    private String endTime;
    private String identityCard;
    private String validMemo;//子禁用原因
    private String IsValid;//否禁用
    private String carOrderID;
    private String startTime;
    private String hoursPrice;//1小时的价格
    private String name;
    private String tel;
    private String recordID;
    /**
     * This count is kept as text, like hoursPrice. Compare it numerically after parsing, since as
     * strings "10" sorts before "9".
     */
    private String usedNumber;
    private String isMyUsed;   //isMyused 是否已经
    /**
     * This is a boxed Boolean and is null after the no-argument constructor. Unboxing it into a
     * boolean before setIsChoosed has run throws NullPointerException.
     */
    private Boolean isChoosed;   //isChoosed 是否多选

    public GridItemEntity() {
    }

    /**
     * Fills the slot's timing, price, usage, validity and selection fields. validMemo, carOrderID,
     * name, tel, identityCard and IsCloseApprove stay null until their setters run. The isValid
     * argument lands in the capitalised IsValid field.
     */
    public GridItemEntity(String recordID, String startTime, String endTime, String usedNumber, String isMyUsed, String hoursPrice, String isValid, Boolean isChoosed) {
        this.recordID = recordID;
        this.startTime = startTime;
        this.endTime = endTime;
        this.usedNumber = usedNumber;
        this.isMyUsed = isMyUsed;
        this.hoursPrice = hoursPrice;
        IsValid = isValid;
        this.isChoosed = isChoosed;
    }

    public Boolean getIsChoosed() {
        return isChoosed;
    }

    public void setIsChoosed(Boolean isChoosed) {
        this.isChoosed = isChoosed;
    }

    public String getRecordID() {
        return recordID;
    }

    public void setRecordID(String recordID) {
        this.recordID = recordID;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getUsedNumber() {
        return usedNumber;
    }

    public void setUsedNumber(String usedNumber) {
        this.usedNumber = usedNumber;
    }

    public String getIsMyUsed() {
        return isMyUsed;
    }

    public void setIsMyUsed(String isMyUsed) {
        this.isMyUsed = isMyUsed;
    }

    public String getHoursPrice() {
        return hoursPrice;
    }

    public void setHoursPrice(String hoursPrice) {
        this.hoursPrice = hoursPrice;
    }

    public String getIsValid() {
        return IsValid;
    }

    public void setIsValid(String isValid) {
        IsValid = isValid;
    }

    public String getValidMemo() {
        return validMemo;
    }

    public void setValidMemo(String validMemo) {
        this.validMemo = validMemo;
    }

    public String getCarOrderID() {
        return carOrderID;
    }

    public void setCarOrderID(String carOrderID) {
        this.carOrderID = carOrderID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getIdentityCard() {
        return identityCard;
    }

    public void setIdentityCard(String identityCard) {
        this.identityCard = identityCard;
    }

    public String getIsCloseApprove() {
        return IsCloseApprove;
    }

    public void setIsCloseApprove(String isCloseApprove) {
        IsCloseApprove = isCloseApprove;
    }
}
