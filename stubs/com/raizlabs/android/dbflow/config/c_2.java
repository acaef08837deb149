// Stand-in: the shrunk name under which the app's adapters take DatabaseDefinition.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

public class c_2 extends DatabaseDefinition {
    c_2(Context context, DatabaseConfig config) {
        super(context, config);
    }
}
