/*
 * Holds one date cell's reserved time, week name and reserved date as plain strings.
 */
package com.brasadex.entity;

public class DateGridItemEntity {
    private String reservedTime;
    private String weekName;
    private String ReservedDate;

    public String getReservedDate() {
        return ReservedDate;
    }

    public void setReservedDate(String reservedDate) {
        ReservedDate = reservedDate;
    }

    public DateGridItemEntity(){}
    /**
     * This constructor leaves ReservedDate null, so getReservedDate returns null until
     * setReservedDate is called.
     */
    public DateGridItemEntity(String reservedTime, String weekName) {
        this.reservedTime = reservedTime;
        this.weekName = weekName;
    }

    public String getReservedTime() {
        return reservedTime;
    }

    public void setReservedTime(String reservedTime) {
        this.reservedTime = reservedTime;
    }

    public String getWeekName() {
        return weekName;
    }

    public void setWeekName(String weekName) {
        this.weekName = weekName;
    }

}
