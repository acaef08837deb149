/*
 * Plain row holder for the packages table; a null settingId is saved as 1.
 */
package com.talleza.app.leitner_box.database2;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class AppPackage extends BaseModel{
    public int id;

    public String name;

    public int labelColor;

    public Integer settingId;
}
