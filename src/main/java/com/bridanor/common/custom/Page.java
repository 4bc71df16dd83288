/*
 * Holds paging state for a list: the current page number, the page size, the loaded objects, and
 * totals parsed from a JSON string by initPage. Callers advance with addPage and stop once
 * isLastPage reports that the current page has reached the total.
 */
package com.bridanor.common.custom;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Page implements Serializable {
    /**
     * Pages count from 1, and the page size defaults to 10 items.
     */
    private Integer currentPage = new Integer(1);
    private List objList = new ArrayList();
    private Integer pageSize = new Integer(10);
    private Integer totalSize = new Integer(0);
    private Integer totalPage = new Integer(0);

    public Integer getCurrentPage() {
        return currentPage;
    }

    public List getObjList() {
        return objList;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public Integer getTotalSize() {
        return totalSize;
    }

    public void setCurrentPage(Integer currentPage) {
        this.currentPage = currentPage;
    }

    public void setObjList(List objList) {
        this.objList = objList;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public void setTotalSize(Integer totalSize) {
        this.totalSize = totalSize;
    }

    public Integer getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(Integer totalPage) {
        this.totalPage = totalPage;
    }

    public void addPage() {
        this.currentPage += 1;
    }

    public void initPage(String jsonPageStr) {
        if (null == jsonPageStr || "".equals(jsonPageStr)) {
            return;
        }

        JSONObject jsonobj = null;
        try {
            jsonobj = new JSONObject(jsonPageStr);
            if (jsonobj.has("totalPage")) {
                // Values are read as strings and then parsed, so a non-numeric value raises
                // NumberFormatException, which the JSONException catch does not cover.
                setTotalPage(Integer.valueOf(jsonobj.getString("totalPage")));
            }

            if (jsonobj.has("totalSize")) {
                setTotalSize(Integer.valueOf(jsonobj.getString("totalSize")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isLastPage() {
        // Before initPage, totalPage is 0, so this is already true; with totalPage 3 and
        // currentPage 2 it is false until addPage moves the page to 3.
        return totalPage <= currentPage;
    }
}
