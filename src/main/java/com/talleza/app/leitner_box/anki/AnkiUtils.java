/*
 * Static helpers for Anki imports: they build file paths for an unpacked package and for each
 * stored collection, read a deck JSON object to pick a deck key and get its name and shared-info
 * id, and turn card HTML into plain text. Cloze ordinals for a note come in two steps. First the
 * cloze field references in the model's first question template are found, cached per template
 * string in clozeCache. Then those fields are scanned for numbered cloze markers. Text cleanup
 * runs in layers: cleanText calls spaceClozes or replaceSounds, then markClozes or
 * stripHtmlReplacing, which end in stripHtml and decodeEntities.
 */
package com.talleza.app.leitner_box.anki;

import android.text.TextUtils;
import android.util.Pair;

import androidx.core.text.HtmlCompat;

import com.google.gson.Gson;
import com.talleza.app.leitner_box.core.AppConstants;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class AnkiUtils {

    public static final String unzipDir = AppConstants.tempPath + "anki_unz/";
    public static final String mediaFolderPath = unzipDir + "coll.media";
    public static final String collectionPath = unzipDir + "collection.anki2";

    /**
     * The single character U+001F, the unit separator, held as a one-character string.
     */
    public static final String FIELD_SEPARATOR = Character.toString('\u001f');

    /**
     * Group 1 is the field name from a reference such as {{cloze:Text}} or {{edit:cloze:Text}};
     * text before cloze: is skipped, as are colon-ended groups of at most one character after it.
     */
    public static final Pattern CLOZE_PATTERN =
            Pattern.compile(
                    // opening {{
                    "\\{\\{"
                            // prefix (ignored)
                            + "[^}]*?"
                            // cloze: with optional modifiers
                            + "cloze:(?:[^}]?:)*"
                            // field name
                            + "(.+?)"
                            + "\\}\\}");
    public static final Pattern CLOZE_ANGLE_PATTERN =
            Pattern.compile(
                    "<%cloze:(.+?)%>");
    /**
     * Case-insensitive and dot-all, so a cloze body may span lines; group 1 is the cloze number,
     * e.g. 3 for {{c3::word}}.
     */
    public static final Pattern NUMBERED_CLOZE_PATTERN =
            Pattern.compile(
                    // {{c123::...}}
                    "(?si)"
                            + "\\{\\{c(\\d+)::"
                            + ".*?"
                            + "\\}\\}");
    /**
     * Like CLOZE_ANY_PATTERN, but the lookahead rejects references that start with type:, as in
     * {{type:cloze:Text}}.
     */
    public static final Pattern CLOZE_START_PATTERN =
            Pattern.compile(
                    "\\{\\{(?!type:)(.*?)cloze:");
    public static final Pattern CLOZE_ANY_PATTERN =
            Pattern.compile(
                    "\\{\\{(.*?)cloze:");
    public static final Pattern CLOZE_LEGACY_PREFIX =
            Pattern.compile(
                    "<%cloze:");


    /**
     * Maps a template string to its cloze field names; weak keys let an entry go once its template
     * string is no longer referenced elsewhere.
     */
    private static final WeakHashMap<String, List<String>> clozeCache = new WeakHashMap<>();

    private static final Pattern COMMENT_PATTERN = Pattern.compile("(?s)<!--.*?-->");
    private static final Pattern STYLE_PATTERN = Pattern.compile("(?si)<style.*?>.*?</style>");
    private static final Pattern SCRIPT_PATTERN = Pattern.compile("(?si)<script.*?>.*?</script>");
    private static final Pattern TAG_PATTERN = Pattern.compile("(?s)<.*?>");

    /**
     * Group 1 is the src value without quotes, so replacing with $1 keeps the image file name.
     */
    private static final Pattern IMG_PATTERN = Pattern.compile("(?i)<img[^>]+src=[\"']?([^\"'>]+)[\"']?[^>]*>");
    /**
     * Group 1 is the file name inside [sound:...].
     */
    private static final Pattern SOUND_PATTERN = Pattern.compile("(?i)\\[sound:([^]]+)]");
    private static final Pattern ENTITY_PATTERN = Pattern.compile("&#?\\w+;");

    public static boolean hasImage(String in){
        return IMG_PATTERN.matcher(in).find();
    }

    public static boolean hasSound(String in){
        return SOUND_PATTERN.matcher(in).find();
    }

    /**
     * Lines are appended without their line breaks, so a multi-line stream comes back as one line;
     * any exception yields an empty string.
     */
    public static String readStream(InputStream in) {
        String readStream;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in), 4096);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            readStream = sb.toString();
        } catch (Exception e) {
            readStream = "";
            e.printStackTrace();
        }
        return readStream;
    }

    /**
     * Produces <div class="question" id="qa">…</div>, or class "answer" when isQuestion is false.
     */
    public static String wrapHtml(String in, boolean isQuestion){
        StringBuilder sb = new StringBuilder();
        sb.append("<div class=");
        if(isQuestion){
            sb.append("\"question\"");
        }else{
            sb.append("\"answer\"");
        }
        sb.append(" id=\"qa\">");
        sb.append(in);
        sb.append("</div>");
        return sb.toString();
    }

    private static String decodeEntities(String s) {
        s = s.replace("&nbsp;", " ");
        Matcher m = ENTITY_PATTERN.matcher(s);
        // Each named or numeric entity is decoded alone through HtmlCompat; &nbsp; is replaced
        // first so it becomes a plain space.
        StringBuffer buf = new StringBuffer();
        while (m.find()) {
            String symbol = m.group();
            String replacement = HtmlCompat.fromHtml(symbol, 0).toString();
            // quoteReplacement is needed because decoded text containing $ or \ would otherwise be
            // read by appendReplacement as a group reference or escape.
            m.appendReplacement(buf, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(buf);
        return buf.toString();
    }


    /**
     * Keys are field names, and values pair the field's ordinal with the field; if two fields
     * share a name, the later one wins.
     */
    private static Map<String, android.util.Pair<Integer, ModelField>> buildFieldMap(
            Model m) {
        List<ModelField> fields = m.getFields();
        Map<String, Pair<Integer, ModelField>> map = new HashMap<>(fields.size());
        for (ModelField f : fields) {
            map.put(f.getName(), new android.util.Pair<>(f.getOrd(), f));
        }
        return map;
    }

    /**
     * For a note whose field values are in ordinal order, returns the zero-based card ordinals of
     * its clozes: e.g. a cloze field holding {{c1::a}} {{c3::b}} gives 0 and 2. Only fields named
     * by cloze references in the first template are scanned, and references to unknown field names
     * are skipped.
     */
    public static ArrayList<Integer> getClozeOrdinals(
            Model model,
            String[] fields,
            boolean allowEmpty) {
        Map<String, android.util.Pair<Integer, ModelField>> fieldsMap = buildFieldMap(model);
        String styling = model.getTemplates().get(0).getQuestionFormat();
        List<String> matches = getClozeMatches(styling);
        Set<Integer> set = new HashSet<>();
        for (String m : matches) {
            if (!fieldsMap.containsKey(m)) {
                continue;
            }
            // fields must have an entry at every ordinal the model declares, since the ordinal
            // indexes the array directly.
            int ord = fieldsMap.get(m).first;
            Matcher mm = NUMBERED_CLOZE_PATTERN.matcher(fields[ord]);
            while (mm.find()) {
                set.add(Integer.parseInt(mm.group(1)) - 1);
            }
        }
        // A {{c0::...}} marker yields -1, which is dropped because it is no card ordinal.
        set.remove(-1);

        // With no clozes, allowEmpty makes the result [0] so the note still yields one card;
        // otherwise the list is empty.
        if (set.isEmpty() && allowEmpty) {
            return new ArrayList<>(Collections.singletonList(0));
        }else {
            return new ArrayList<>(set);
        }
    }


    public static String getCollectionPath(String collectionId){
        return AppConstants.ankiDbPath + collectionId + "/collection.anki2";
    }

    /**
     * Looks in the chosen deck's description for a fragment shared/info/<digits>'> and returns
     * those digits, e.g. shared/info/123'> gives 123. A missing deck, a missing description or no
     * match gives 0. If the digits are empty, parsing throws and the current time in milliseconds
     * is returned instead.
     */
    protected static long getSharedInfoId(String jsonString, String collectionIndex){
        Deck deck = findEntry(jsonString, collectionIndex);
        long id;

        try{
            if(deck != null && deck.getDescription() != null){
                Pattern pattern = Pattern.compile("shared\\/info\\/(\\d*)'>");
                Matcher matcher = pattern.matcher(deck.getDescription());
                if(matcher.find()){
                    id = Long.parseLong(matcher.group(1));
                }else{
                    id = 0;
                }
            }else{
                id = 0;
            }
        }catch (Exception e){
            id = System.currentTimeMillis();
        }

        return id;
    }

    private static Deck findEntry(String jsonString, String collectionIndex){
        JSONObject jsonObject;
        Deck deck;

        try {
            // Any key beginning with 1_ is read as key 1.
            if (collectionIndex.startsWith("1_")){
                collectionIndex = "1";
            }
            jsonObject = new JSONObject(jsonString);
            // A missing key makes get throw JSONException, so the method returns null.
            deck = new Gson().fromJson(jsonObject.get(collectionIndex).toString(), Deck.class);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return deck;
    }

    /**
     * Returns the deck's name, or "-" when the deck is missing or its name is null or empty.
     */
    protected static String getEntryLabel(String jsonString, String collectionIndex){
        Deck deck = findEntry(jsonString, collectionIndex);

        if(deck != null){
            String label = deck.getName();
            if(label != null && !label.isEmpty()){
                return label;
            }
        }

        return "-";
    }

    /**
     * Picks a deck key in three passes over the JSON object. The first pass looks for a deck not
     * named Default that has a non-empty description, the second for any deck not named Default,
     * and the third takes the first key. An empty object or unparsable JSON gives "1".
     */
    protected static String findActiveKey(String jsonString){
        JSONObject jsonObject;
        Deck deck;
        try{
            jsonObject = new JSONObject(jsonString);

            for( Iterator<String> iterator = jsonObject.keys(); iterator.hasNext();){
                String key = iterator.next();
                deck = new Gson().fromJson(jsonObject.get(key).toString(), Deck.class);
                // A deck without a name or description counts as one with an empty field.
                if (!"Default".equals(deck.getName()) && deck.getDescription() != null && !deck.getDescription().isEmpty()) {
                    return key;
                }
            }

            for( Iterator<String> iterator = jsonObject.keys(); iterator.hasNext();){
                String key = iterator.next();
                deck = new Gson().fromJson(jsonObject.get(key).toString(), Deck.class);
                if (!"Default".equals(deck.getName())) {
                    return key;
                }
            }

            for( Iterator<String> iterator = jsonObject.keys(); iterator.hasNext();){
                return iterator.next();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "1";
    }

    public static String getMediaDir(String collectionId){
        return AppConstants.ankiDbPath + collectionId + "/media/";
    }

    /**
     * Matches from CLOZE_PATTERN come before those from CLOZE_ANGLE_PATTERN, each in text order.
     */
    private static List<String> getClozeMatches(String cloze) {
        if (!clozeCache.containsKey(cloze)) {
            List<String> list = new ArrayList<>();
            Pattern[] patterns = {CLOZE_PATTERN, CLOZE_ANGLE_PATTERN};
            for (Pattern pattern : patterns) {
                Matcher matcher = pattern.matcher(cloze);
                while (matcher.find()) {
                    list.add(matcher.group(1));
                }
            }
            clozeCache.put(cloze, list);
        }
        return clozeCache.get(cloze);
    }


    @SuppressWarnings("unused")
    public static boolean isNightMode(String css) {
        return css.contains(".night_mode") || css.contains(".nightMode");
    }

    /**
     * Appends a three-digit value from the reading's hash to the time; a time below 1000 is
     * replaced by the current time. E.g. time 5000 with a hash of 12345 gives fraction 345 and the
     * id 5000345; a hash of -12345 gives the same fraction through abs.
     */
    public static long makeId(long time, String reading) {
        long currentTime = (time < 1000) ? System.currentTimeMillis() :time;
        int idFraction = Math.abs(reading.hashCode() % 1000);
        return Long.parseLong(currentTime + String.format(Locale.ENGLISH,"%03d", idFraction));
    }

    /**
     * Keeps each key whose value still has non-whitespace text after HTML is stripped; an
     * image-only value counts as non-empty because its src file name is kept.
     */
    public static Set<String> nonEmptyKeys(Map<String, String> nonRemoved) {
        Set<String> result = new HashSet<>(nonRemoved.size());
        for (Map.Entry<String, String> pair : nonRemoved.entrySet()) {
            String removedHtml = markClozes(pair.getValue());
            if (!TextUtils.isEmpty(removedHtml.trim())) {
                result.add(pair.getKey());
            }
        }
        return result;
    }


    /**
     * Front text keeps sound and image file names padded with spaces, while back text replaces
     * each sound tag and image with a single space. This early comment removal works only within
     * one line because newlines are replaced afterwards; stripHtml later removes comments that
     * span lines.
     */
    public static String cleanText(String input, boolean isFront) {
        String clean = input
                .replaceAll("<!--.*?-->", "")
                .replace("<br>", " ")
                .replace("<br />", " ")
                .replace("<div>", " ")
                .replace("\n", " ");
        clean = isFront ? spaceClozes(clean) : replaceSounds(clean, " ");
        // Removes type-answer markers such as [[type:Text]].
        clean = clean.replaceAll("\\[\\[type:[^]]+]]", "");
        clean = isFront ? markClozes(clean) : stripHtmlReplacing(clean, " ");
        clean = clean.trim();
        return clean;
    }

    /**
     * Order matters. Comments go first so tags inside them vanish with them. Style and script
     * blocks go with their contents, since plain tag stripping would leave their CSS or code as
     * text. Entities are decoded last so a decoded &lt; is not taken for a tag.
     */
    public static String stripHtml(String string) {
        string = COMMENT_PATTERN.matcher(string).replaceAll("");
        string = stripStyleAndScript(string);
        string = TAG_PATTERN.matcher(string).replaceAll("");
        return decodeEntities(string);
    }

    public static String markClozes(String in) {
        String replacement = " $1 ";
        return stripHtmlReplacing(in, replacement);
    }

    /**
     * Images are replaced before stripHtml, which would otherwise drop the whole tag; a
     * replacement of " $1 " keeps the file name.
     */
    public static String stripHtmlReplacing(String html, String replacement) {
        html = IMG_PATTERN.matcher(html).replaceAll(replacement);
        return stripHtml(html);
    }

    private static String stripStyleAndScript(String string) {
        String stripped = STYLE_PATTERN.matcher(string).replaceAll("");
        return SCRIPT_PATTERN.matcher(stripped).replaceAll("");
    }

    /**
     * The $1 replacement keeps each sound file name between spaces, e.g. [sound:a.mp3] becomes "
     * a.mp3 ".
     */
    public static String spaceClozes(String in) {
        String replacement = " $1 ";
        return replaceSounds(in, replacement);
    }

    public static String replaceSounds(String html, String replacement) {
        return SOUND_PATTERN.matcher(html).replaceAll(replacement);
    }
}
