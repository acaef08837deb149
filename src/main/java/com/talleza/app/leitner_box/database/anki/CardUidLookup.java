package com.talleza.app.leitner_box.database.anki;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import com.talleza.app.leitner_box.database2.Card;
import com.talleza.app.leitner_box.database2.CardAdapter;

/**
 * The uid of a card: the id its imported Anki media records (anki_card_extras) are kept under.
 */
public class CardUidLookup {
    /** Whether the card exists and has a uid. */
    public static boolean hasUid(int cardId) {
        // A stored uid of 0 counts the same as no uid.
        return getUid(cardId) != 0;
    }

    /** The card's uid; 0 for a missing card or one without a uid. */
    public static long getUid(int cardId) {
        // Only the uid column is selected, so getUid is the only meaningful value on this card.
        Card card = SQLite.select(CardAdapter.UID).from(Card.class).where(CardAdapter.ID.eq(cardId)).querySingle();
        return card == null || card.getUid() == null ? 0 : card.getUid();
    }
}
