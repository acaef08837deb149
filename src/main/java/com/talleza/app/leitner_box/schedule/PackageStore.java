package com.talleza.app.leitner_box.schedule;

import android.app.ProgressDialog;
import android.content.Context;

import b.g.a.a.e.e.k;
import b.g.a.a.e.e.p;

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
        List<Card> packages = p.b().a(Card.class).u();
        for(Card package_ : packages){
            if(progressDialog != null) progressDialog.setProgress(i);
            package_.setFront(HtmlFormatter.formatHtml(context, package_.getFront()));
            package_.setBack(HtmlFormatter.formatHtml(context, package_.getBack()));
            package_.a();
            i++;
        }

    }

    public static boolean packageExists(long packageUid){
        return p.b(CardAdapter.ID).a(Card.class).y(CardAdapter.UID.h(packageUid)).v() != null;
    }

    public static int countPackages(){
        return (int) p.b(k.o(CardAdapter.ID)).a(Card.class).e();
    }

    public static Card findPackageById(int packageId){
        return p.b().a(Card.class).y(CardAdapter.ID.h(packageId)).v();
    }

    /**
     * Returns 0 when no row has this uid. Callers such as CardStore check for a value of 0 or
     * less.
     */
    public static int getPackageIdByUid(long packageUid){

        Card package_ = p.b(CardAdapter.ID).a(Card.class).y(CardAdapter.UID.h(packageUid)).v();

        return package_ != null ? package_.getId() : 0;
    }

    public static long getPackageUidById(int packageId){
        Card package_ =  p.b(CardAdapter.UID).a(Card.class).y(CardAdapter.ID.h(packageId)).v();

        return package_ != null ? package_.getUid() : 0;
    }

    // type 5 marks a custom (raw html) entry
    public static boolean isPackageCustom(int packageId) {
        Card package_ =  p.b(CardAdapter.TYPE).a(Card.class).y(CardAdapter.ID.h(packageId)).v();
        return package_ != null && package_.getType() == 5;
    }

}
