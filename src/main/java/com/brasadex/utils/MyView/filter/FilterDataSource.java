/*
 * Supplies the label and code arrays that the filter menus in this package display. Fixed lists
 * are rebuilt on each call, so each caller gets its own copy. Coach levels, areas and area points
 * sit in static fields that stay null until their setter runs, and every caller then shares the
 * stored reference.
 */
package com.brasadex.utils.MyView.filter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;

public class FilterDataSource {

    public static String[] createSubFilterItems() {
        String[] deptNames = new String[] { "科目二", "科目三" };
        return deptNames;
    }
    public static String[] createOrderFilterItems() {
        String[] names = new String[] { "正序","倒序" };
        return names;
    }

    /**
     * Holds the caller's own array, not a copy, so later changes to that array show through
     * getCreateCoachLevelItems.
     */
    private static String[] myLevels;
    public static void setCreateCoachLevelItems(String[] levels) {
         myLevels=levels;
    }

    public static String[] getCreateCoachLevelItems() {
        return myLevels;
    }

    public static String[] createMonthFilterItems() {
        String[] names = new String[] { "一月份", "二月份 ", "三月份", "四月份 ",
                "五月份", "六月份 ", "七月份 ", "八月份","九月份 ","十月份 ","十一月份 ","十二月份 "};
        return names;
    }

    public static LinkedList<String> createCurrentTimeFilterItems() {

        LinkedList<String> dataNames = new LinkedList<String>();
        // Each label pairs by index with createCurrentTimeFilterItemsCode, e.g. index 3 with code
        // "3" and index 0 with the empty code.
        String[] time = new String[] { "全部", "近一周 ", "近一月 ", "近三月 ", "近半年" };
        for (int i = 0; i < time.length; i++) {
            dataNames.add((String) time[i]);
        }
        return dataNames;
    }
    public static String[] createCurrentTimeFilterItemsCode() {
        String[] timeCode = new String[] { "", "1", "1", "3", "6" };
        return timeCode;
    }
    public static String[] createCurrentTimeTypeFilterItemsCode() {
        String[] timeCode = new String[] { "week", "month", "year", ""};
        return timeCode;
    }

    /**
     * 根据当前的年份创建年份列表（"当前时间"加上从2017年到今年的各年份）
     */
    public static ArrayList<String> createDataTimeFilterItems() {
        // The year comes from the device clock, and the loop adds every year from 2017 through it
        // inclusive. With 2020 the list is the label plus 2017 to 2020, five items; with a clock
        // before 2017 only the label remains.
        int mYear = Calendar.getInstance().get(Calendar.YEAR);
        ArrayList<String> dataNames = new ArrayList<String>();
        dataNames.add("当前时间");
        for (int i = 0; i <= mYear-2017; i++) {
            dataNames.add(String.valueOf((i+2017)));
        }
        return dataNames;
    }
    /**
     * Same pattern as myLevels: null until set, and the caller's list is kept as is.
     */
    private static ArrayList<String[]> myareaList;
    public static void setCreateAreaPointListFilterItems(ArrayList<String[]> areaList) {
         myareaList=areaList;
    }

    public static ArrayList<String[]> getCreateAreaPointListFilterItems() {
        return myareaList;
    }
    private static String[] myAreas;
    public static void setCreateAreaListItems(String[] areas) {
        myAreas=areas;
    }

    public static String[] getCreateAreaListItems() {
        return myAreas;
    }
}
