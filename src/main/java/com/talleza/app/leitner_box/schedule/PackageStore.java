package com.talleza.app.leitner_box.schedule;

import android.app.ProgressDialog;
import android.content.Context;

import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import com.talleza.app.leitner_box.core.HtmlFormatter;
import com.talleza.app.leitner_box.database2.Card;
import com.talleza.app.leitner_box.database2.CardAdapter;

import java.util.List;

public class PackageStore {

    /**
     * The progress value counts rows already processed, starting at 0. Each row is saved on its
     * own after its front and back are reformatted.
     */
    public static void translatePackages(Context context, ProgressDialog progressDialog){

        int i = 0;
        List<Card> packages = SQLite.select().from(Card.class).queryList();
        for(Card package_ : packages){
            if(progressDialog != null) progressDialog.setProgress(i);
            package_.setFront(HtmlFormatter.formatHtml(context, package_.getFront()));
            package_.setBack(HtmlFormatter.formatHtml(context, package_.getBack()));
            package_.save();
            i++;
        }

    }

    public static boolean packageExists(long packageUid){
        return SQLite.select(CardAdapter.ID).from(Card.class).where(CardAdapter.UID.eq(packageUid)).querySingle() != null;
    }

    public static int countPackages(){
        return (int) SQLite.select(Method.count(CardAdapter.ID)).from(Card.class).count();
    }

    public static Card findPackageById(int packageId){
        return SQLite.select().from(Card.class).where(CardAdapter.ID.eq(packageId)).querySingle();
    }

    /**
     * Returns 0 when no row has this uid. Callers such as CardStore check for a value of 0 or
     * less.
     */
    public static int getPackageIdByUid(long packageUid){

        Card package_ = SQLite.select(CardAdapter.ID).from(Card.class).where(CardAdapter.UID.eq(packageUid)).querySingle();

        return package_ != null ? package_.getId() : 0;
    }

    public static long getPackageUidById(int packageId){
        Card package_ =  SQLite.select(CardAdapter.UID).from(Card.class).where(CardAdapter.ID.eq(packageId)).querySingle();

        return package_ != null ? package_.getUid() : 0;
    }

    // type 5 marks a custom (raw html) entry
    public static boolean isPackageCustom(int packageId) {
        Card package_ =  SQLite.select(CardAdapter.TYPE).from(Card.class).where(CardAdapter.ID.eq(packageId)).querySingle();
        return package_ != null && package_.getType() == 5;
    }

}
