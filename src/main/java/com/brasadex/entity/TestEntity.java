/*
 * Holds one record as a bean. It carries ids, a name, an answer string, four options A to D, a
 * type, an image url, and flags for collection, choice and correctness. It implements
 * Serializable, so an instance can be written with Java serialization. Every field is a String,
 * int or Boolean, and all of these are serializable as well.
 */
package com.brasadex.entity;

import java.io.Serializable;

public class TestEntity implements Serializable{
    private String oldId;
    private String tiMuType;
    private String bestanswer;
    /**
     * sub is the only primitive field, so it is 0 rather than null after the no-argument
     * constructor.
     */
    private int sub;
    private String isCollection;
    private String falseOption;
    private String tName;
    private String optionA;
    private String optionB;
    private String optionC;
    private String optionD;
    private String tDaAn;
    private String daAnId;
    private String imgUrl;
    private String iD;
    /**
     * isRight and isChoosed are boxed, so they are null after the no-argument constructor.
     * Unboxing either one before it is set throws NullPointerException.
     */
    private Boolean isRight;
    private Boolean isChoosed;

    public TestEntity() {
    }

    /**
     * The parameter order differs from the field order. It runs iD, oldId, tName, tDaAn,
     * isCollection, imgUrl, tiMuType, daAnId, bestanswer, the four options, then the int sub,
     * isChoosed, isRight and falseOption. Most neighbouring arguments are Strings, so swapping two
     * of them still compiles. The same holds for the Boolean pair isChoosed and isRight.
     */
    public TestEntity(String iD, String oldId, String tName, String tDaAn, String isCollection, String imgUrl, String tiMuType, String daAnId, String bestanswer, String optionA, String optionB, String optionC, String optionD, int sub, Boolean isChoosed, Boolean isRight, String falseOption) {
        this.iD = iD;
        this.oldId = oldId;
        this.tName = tName;
        this.tDaAn = tDaAn;
        this.isCollection = isCollection;
        this.imgUrl = imgUrl;
        this.tiMuType = tiMuType;
        this.daAnId = daAnId;
        this.bestanswer = bestanswer;
        this.optionA = optionA;
        this.optionB = optionB;
        this.optionC = optionC;
        this.optionD = optionD;
        this.sub = sub;
        this.isChoosed = isChoosed;
        this.isRight = isRight;
        this.falseOption = falseOption;

    }

    public Boolean getIsRight() {
        return isRight;
    }

    public void setIsRight(Boolean isRight) {
        this.isRight = isRight;
    }

    /**
     * Accessor names keep the field spelling with its lowercase first letter, giving getiD,
     * gettName and gettDaAn. Search for these exact spellings when tracing where the fields are
     * used.
     */
    public String getiD() {
        return iD;
    }

    public void setiD(String iD) {
        this.iD = iD;
    }

    public String getOldId() {
        return oldId;
    }

    public void setOldId(String oldId) {
        this.oldId = oldId;
    }

    public String gettName() {
        return tName;
    }

    public void settName(String tName) {
        this.tName = tName;
    }

    public String gettDaAn() {
        return tDaAn;
    }

    public void settDaAn(String tDaAn) {
        this.tDaAn = tDaAn;
    }

    public String getIsCollection() {
        return isCollection;
    }

    public void setIsCollection(String isCollection) {
        this.isCollection = isCollection;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getTiMuType() {
        return tiMuType;
    }

    public void setTiMuType(String tiMuType) {
        this.tiMuType = tiMuType;
    }

    public String getDaAnId() {
        return daAnId;
    }

    public void setDaAnId(String daAnId) {
        this.daAnId = daAnId;
    }

    public String getBestanswer() {
        return bestanswer;
    }

    public void setBestanswer(String bestanswer) {
        this.bestanswer = bestanswer;
    }

    public String getOptionA() {
        return optionA;
    }

    public void setOptionA(String optionA) {
        this.optionA = optionA;
    }

    public String getOptionB() {
        return optionB;
    }

    public void setOptionB(String optionB) {
        this.optionB = optionB;
    }

    public String getOptionC() {
        return optionC;
    }

    public void setOptionC(String optionC) {
        this.optionC = optionC;
    }

    public String getOptionD() {
        return optionD;
    }

    public void setOptionD(String optionD) {
        this.optionD = optionD;
    }

    public int getSub() {
        return sub;
    }

    public void setSub(int sub) {
        this.sub = sub;
    }

    public Boolean getIsChoosed() {
        return isChoosed;
    }

    public void setIsChoosed(Boolean isChoosed) {
        this.isChoosed = isChoosed;
    }

    public String getFalseOption() {
        return falseOption;
    }

    public void setFalseOption(String falseOption) {
        this.falseOption = falseOption;
    }
}
