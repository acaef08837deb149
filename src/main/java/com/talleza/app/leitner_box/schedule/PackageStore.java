/*
 * Read and update helpers over the Card table through DBFlow: they map between local card ids and
 * uids, count cards and reformat stored html. The id and uid lookups load only the column they
 * need and return 0, or false, when no card matches.
 */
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
     * Reformats the front and back of every stored card with HtmlFormatter and saves each card.
     * Progress is set to the index before each card, so n cards report 0 to n - 1.
     */
    public static void adaptCards(Context context, ProgressDialog progressDialog){

        int i = 0;
        List<Card> cards = SQLite.select().from(Card.class).queryList();
        for(Card card : cards){
            if(progressDialog != null) progressDialog.setProgress(i);
            card.setFront(HtmlFormatter.formatHtml(context, card.getFront()));
            card.setBack(HtmlFormatter.formatHtml(context, card.getBack()));
            card.save();
            i++;
        }

    }

    public static boolean cardExists(long cardUid){
        return SQLite.select(CardAdapter.ID).from(Card.class).where(CardAdapter.UID.eq(cardUid)).querySingle() != null;
    }

    public static int countCards(){
        return (int) SQLite.select(Method.count(CardAdapter.ID)).from(Card.class).count();
    }

    public static Card findCardById(int cardId){
        return SQLite.select().from(Card.class).where(CardAdapter.ID.eq(cardId)).querySingle();
    }

    /**
     * Returns 0 when no card has the uid; CardStore treats values of 0 or less as a missing card.
     */
    public static int getCardIdByUid(long cardUid){

        Card card = SQLite.select(CardAdapter.ID).from(Card.class).where(CardAdapter.UID.eq(cardUid)).querySingle();

        return card != null ? card.getId() : 0;
    }

    /**
     * Returns 0 when no card has this id.
     */
    public static long getCardUidById(int cardId){
        Card card =  SQLite.select(CardAdapter.UID).from(Card.class).where(CardAdapter.ID.eq(cardId)).querySingle();

        return card != null ? card.getUid() : 0;
    }

    // type 5 marks a custom (raw html) entry
    public static boolean isCardCustom(int cardId) {
        // Loads only the type column; an unknown id gives false.
        Card card =  SQLite.select(CardAdapter.TYPE).from(Card.class).where(CardAdapter.ID.eq(cardId)).querySingle();
        return card != null && card.getType() == 5;
    }

}
