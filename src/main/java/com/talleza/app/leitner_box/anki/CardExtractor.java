/*
 * Turns the notes of a copied Anki collection into question-and-answer card records in that file's
 * extracted_cards table. The constructor parses the collection's models JSON into Model objects,
 * keyed by model id string. extractAll then walks the note positions, renders each note's fields
 * through its model's templates, and inserts the kept cards over one shared connection. Cloze
 * models (type 1) use the first template once per cloze ordinal; other models yield one card per
 * template. cardCounter runs across all notes, so the nth kept card is paired with the nth row of
 * the cards table when its uid is made.
 */
package com.talleza.app.leitner_box.anki;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.ArrayMap;

import com.google.gson.Gson;
import com.talleza.app.leitner_box.core.CssNormalizer;
import com.talleza.app.leitner_box.core.HtmlFormatter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CardExtractor {

    /**
     * Counts kept cards across the whole import; it is used as a row position in the cards table,
     * and a second extraction on one instance carries on from where it stopped.
     */
    private int cardCounter;
    private final Context context;
    private final AnkiDbHelper db;
    private final ArrayMap<String, Model> models;

    public CardExtractor(Context context, String zipName) {
        models = new ArrayMap<>();
        this.context = context;
        db = new AnkiDbHelper(context, AnkiUtils.getCollectionPath(zipName));
        String dataJson = db.getModels();
        try {
            // Bad models JSON leaves the map empty or partial, and notes of any missing model then
            // yield no cards.
            JSONObject jObject = new JSONObject(dataJson);
            Iterator<String> iter = jObject.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                // Keys are model ids as strings, matching the mid text that the notes query
                // returns.
                models.put(key, new Gson().fromJson(jObject.get(key).toString(), Model.class));
            }
        } catch (JSONException e) { e.printStackTrace(); }
    }

    // cloze models: tag each cloze with the 1-based ordinal of the card being built
    private MediaRecord buildIndexedCard(CardTemplate template, ArrayMap<String, String> map, int n) {
        String front = template.getQuestionFormat();
        String back = template.getAnswerFormat();
        // For n = 0 the front gets "cq-1:" and the back gets "ca-1:", after the pattern's first
        // group.
        front = AnkiUtils.CLOZE_START_PATTERN.matcher(front).replaceAll(String.format(Locale.US, "{{$1cq-%d:", n+1));
        // In String.format, "%%" yields a literal "%", so n = 0 gives "<%cq:1:".
        front = AnkiUtils.CLOZE_LEGACY_PREFIX.matcher(front).replaceAll(String.format(Locale.US, "<%%cq:%d:", n+1));
        // The back uses CLOZE_ANY_PATTERN, where the front uses CLOZE_START_PATTERN.
        back = AnkiUtils.CLOZE_ANY_PATTERN.matcher(back).replaceAll(String.format(Locale.US, "{{$1ca-%d:", n+1));
        back = AnkiUtils.CLOZE_LEGACY_PREFIX.matcher(back).replaceAll(String.format(Locale.US, "<%%ca:%d:", n+1));
        front = renderTemplate(front, map);
        back = renderTemplate(back, map);
        return new MediaRecord(front, back);
    }

    /**
     * Renders a non-cloze template pair, with no ordinal tagging.
     */
    private MediaRecord buildCard(CardTemplate template, ArrayMap<String, String> map) {
        String front = template.getQuestionFormat();
        String back = template.getAnswerFormat();
        front = renderTemplate(front, map);
        back = renderTemplate(back, map);
        return new MediaRecord(front, back);
    }

    private ArrayList<MediaRecord> extractCards(String fields, String modelId) {
        ArrayList<MediaRecord> cards = new ArrayList<>();
        Model model = models.get(modelId);
        if (model == null) return cards;
        int type = model.getType();
        List<CardTemplate> templates = model.getTemplates();
        String[] fieldArray = splitFields(fields);
        ArrayMap<String, String> fieldMap = buildFieldMap(model, fieldArray);
        if (type == 1) {
            CardTemplate template = templates.get(0);
            // One card is built for each ordinal found in the fields.
            List<Integer> indexes = AnkiUtils.getClozeOrdinals(model, fieldArray, false);
            for (Integer n : indexes) {
                MediaRecord card = buildIndexedCard(template, fieldMap, n);
                // Cards whose cleaned front or back is empty are dropped before the counter loop,
                // so they do not use up a cards-table position.
                if (isValidCard(card)) cards.add(card);
            }
        } else {
            for (CardTemplate template : templates) {
                MediaRecord card = buildCard(template, fieldMap);
                if (isValidCard(card)) cards.add(card);
            }
        }
        // normalize and format cards
        for (MediaRecord card : cards) {
            card.setQuestion(HtmlFormatter.normalizeFontStyles(card.getQuestion()));
            card.setAnswer(HtmlFormatter.normalizeFontStyles(card.getAnswer()));
            card.setModelId(model.getId());
            // The uid combines the card id at position cardCounter with the question text; past
            // the end of the cards table, getCardId gives 0.
            card.setUid(AnkiUtils.makeId(db.getCardId(cardCounter),
                    card.getQuestion()));
            cardCounter++;
        }
        return cards;
    }

    /**
     * Maps each declared field name to the value at its ord. For values ["a","b"], a field with
     * ord 2 gets "" and extra values are ignored. A repeated field name keeps the later value.
     */
    private ArrayMap<String, String> buildFieldMap(Model model, String[] fieldArray) {
        List<ModelField> declaredFields = model.getFields();
        int valuePresentCount = fieldArray.length;
        ArrayMap<String, String> map = new ArrayMap<>();
        for (ModelField field : declaredFields) {
            String value = "";
            if (field.getOrd() < valuePresentCount)
                value = fieldArray[field.getOrd()];
            map.put(field.getName(), value);
        }
        return map;
    }

    private boolean isValidCard(MediaRecord card) {
        String front = AnkiUtils.cleanText(card.getQuestion(), true);
        String back = AnkiUtils.cleanText(card.getAnswer(), true);
        return !front.isEmpty() && !back.isEmpty();
    }

    /**
     * Recursive renderer that shares one iterator: a nested call consumes tokens up to its
     * matching close tag and then returns to its caller. tag is the open field name, or null at
     * the top level.
     */
    private String renderTokens(Iterator<TemplateTokenizer.Token> iterator, ArrayMap<String, String> map, String tag) {
        Set<String> keys = AnkiUtils.nonEmptyKeys(map);
        StringBuilder builder = new StringBuilder();
        while (iterator.hasNext()) {
            TemplateTokenizer.Token token = iterator.next();
            String out;
            switch (token.getType()) {
                case TEXT: out = token.getText(); break;
                case REPLACEMENT:
                    // The -1 limit keeps empty parts. "text:hint:Front" gives the field Front and
                    // the filter list [hint, text], so the filter nearest the field comes first.
                    String[] parts = token.getText().split(":", -1);
                    String fieldName = parts[parts.length - 1];
                    List<String> filterNames = new ArrayList<>(parts.length - 1);
                    for (int i = parts.length - 2; i >= 0; i--)
                        filterNames.add(parts[i]);
                    try {
                        Replacement repl = new Replacement(fieldName, filterNames, token.getText());
                        out = repl.render(map);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failing replacement puts an error marker in the card text rather than
                        // aborting the card.
                        out = "{{" + token.getText() + "-> ERROR!}}";
                    }
                    break;
                case OPEN_CONDITIONAL:
                    String conditionalFieldName = token.getText();
                    // The body is always rendered so its tokens are consumed; it is then thrown
                    // away when the field has no non-empty value.
                    out = renderTokens(iterator, map, conditionalFieldName);
                    if (!keys.contains(conditionalFieldName))
                        out = "";
                    break;
                case OPEN_NEGATED:
                    String negatedFieldName = token.getText();
                    out = renderTokens(iterator, map, negatedFieldName);
                    if (keys.contains(negatedFieldName))
                        out = "";
                    break;
                case CLOSE_CONDITIONAL:
                    String closeTagFieldName = token.getText();
                    // A stray or mismatched close tag emits a marker, and rendering continues in
                    // the same section.
                    if (tag == null) { out = "{{ERR: NULL OPEN TAG}}"; break; }
                    if (!closeTagFieldName.equals(tag)) { out = "{{ERR: WRONG TAG CLOSED}}"; break; }
                    // The matching close ends this nested section and hands its text back to the
                    // caller.
                    return builder.toString();
                default:
                    out = "{{ERR: UNDEFINED TOKEN!}}";
            }
            builder.append(out);
        }
        // Reached at the end of the tokens, which also returns an unclosed section's text as it
        // stands.
        return builder.toString();
    }

    private String renderTemplate(String format, ArrayMap<String, String> map) {
        // The literal answer divider is removed from both sides before tokenizing.
        format = format.replace("<hr id=answer>", "");
        TemplateTokenizer tokenizer = new TemplateTokenizer(format);
        return renderTokens(tokenizer, map, null);
    }

    private String[] splitFields(String fields) {
        // The -1 limit keeps trailing empty fields, so field positions still line up with each
        // ord.
        return fields.split(AnkiUtils.FIELD_SEPARATOR, -1);
    }

    public void extractAll(ApkgImportTask.ImportListener listener) {
        // One connection serves all note reads and card inserts, and the finally block closes it
        // even on failure.
        SQLiteDatabase myDataBase = db.getReadableDatabase();
        try {
            int entryCount = AnkiDbHelper.countNotesIn(myDataBase);
            for (int nid = 0; nid < entryCount; nid++) {
                // Progress is reported before each note, so the last value sent is entryCount
                // minus one.
                listener.onProgress(nid);
                ArrayList<MediaRecord> cards = extractNote(myDataBase, nid);
                for (MediaRecord card : cards)
                    AnkiDbHelper.insertCard(myDataBase, card);
            }
        } finally {
            myDataBase.close();
        }
    }

    public void saveModels() {
        for (Map.Entry<String, Model> entry : models.entrySet()) {
            Model model = entry.getValue();
            // One normalized CSS row is stored per model, keyed by the model id.
            String css = CssNormalizer.normalizeCss(model.getCss());
            db.insertCss(model.getId(), css);
        }
    }

    /**
     * nid is a row position in notes, not a note id.
     */
    public ArrayList<MediaRecord> extractNote(SQLiteDatabase myDataBase, int nid) {
        String fields = AnkiDbHelper.getNoteFields(myDataBase, nid);
        String modelId = AnkiDbHelper.getNoteModelId(myDataBase, nid);
        return extractCards(fields, modelId);
    }
}
