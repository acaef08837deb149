/*
 * Bean for one data_action row: an auto-assigned id plus integer table id, row id, action code and
 * version. Its getters and setters are how DataActionAdapter loads and binds each column.
 */
package com.talleza.app.leitner_box.database2;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class DataAction extends BaseModel {

    private int id;
    private int tableId;
    private int rowId;
    /**
     * Stored in the column named _action.
     */
    private int action;
    private int version;

    public int getAction() {
        return action;
    }

    public int getId() {
        return id;
    }

    public int getRowId() {
        return rowId;
    }

    public int getTableId() {
        return tableId;
    }

    public int getVersion(){return version;}

    public void setAction(int action) {
        this.action = action;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public void setTableId(int tableId) {
        this.tableId = tableId;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
