// Stand-in: the shrunk name under which some models extend BaseModel.
package com.raizlabs.android.dbflow.structure;

public class b_2 extends BaseModel {
}
