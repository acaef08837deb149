/*
 * Builds the JSON payload sent for a sync: a sync version and token plus lists of setting groups,
 * packages, cards, extra entries, day records and multi-quiz records. Every class here has setters
 * and no way to read values back except CardRecord.isFull, so callers fill the objects in code and
 * Gson reads the private fields when writing. Lists that are never set stay null and, under Gson's
 * defaults, are left out of the output.
 */
package com.talleza.app.leitner_box.dictionary.sync;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SyncData {

    /**
     * Top-level keys are snake_case names such as sync_version and setting_group, while the nested
     * records use three-letter or shorter keys.
     */
    @SerializedName("sync_version")
    private int syncVersion;
    @SerializedName("token")
    private String token;
    @SerializedName("setting_group")
    private List<SettingGroup> settingGroups;
    /**
     * Packages and cards go under the singular keys "package" and "card".
     */
    @SerializedName("package")
    private List<PackageEntry> packages;
    @SerializedName("card")
    private List<CardRecord> cards;
    @SerializedName("anki_extra")
    private List<ExtraEntry> extras;
    @SerializedName("day")
    private List<DayRecord> days;
    @SerializedName("multi_quiz")
    private List<MultiQuiz> multiQuiz;

    public void setExtras(List<ExtraEntry> extras) {
        this.extras = extras;
    }

    public void setCards(List<CardRecord> cards) {
        this.cards = cards;
    }

    public void setDays(List<DayRecord> days) {
        this.days = days;
    }

    public void setMultiQuiz(List<MultiQuiz> multiQuiz) {
        this.multiQuiz = multiQuiz;
    }

    public void setPackages(List<PackageEntry> packages) {
        this.packages = packages;
    }

    public void setSettingGroups(List<SettingGroup> settingGroups) {
        this.settingGroups = settingGroups;
    }

    public void setSyncVersion(int syncVersion) {
        this.syncVersion = syncVersion;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * One card row; its "pid" key is the same key that PackageEntry and MultiQuiz use for their
     * packageId.
     */
    public static class CardRecord {

        @SerializedName("cid")
        private int cardId;
        @SerializedName("dck")
        private int deckId;
        @SerializedName("frn")
        private String front;
        @SerializedName("bck")
        private String back;
        @SerializedName("prt")
        private int part;
        /**
         * The review, correct and state counters default to 0, so a record built without them
         * still sends zeros.
         */
        @SerializedName("rev")
        private int reviewCount = 0;
        @SerializedName("cor")
        private int correctCount = 0;
        @SerializedName("sta")
        private int state = 0;
        @SerializedName("yea")
        private int year;
        @SerializedName("day")
        private int day;
        @SerializedName("pid")
        private int packageId;
        /**
         * The four media names start as empty strings, and their setters turn null back into one,
         * so these keys are always written with a string value even though Gson's defaults would
         * drop a null.
         */
        @SerializedName("imf")
        private String frontImage = "";
        @SerializedName("imb")
        private String backImage = "";
        @SerializedName("auf")
        private String frontAudio = "";
        @SerializedName("aub")
        private String backAudio = "";
        /**
         * Quiz counters written under "qq" and "qc", 0 unless set.
         */
        @SerializedName("qq")
        private int quizQuestionCount = 0;
        @SerializedName("qc")
        private int quizCorrectCount = 0;
        /**
         * A long under the JSON key "uid", 0 unless set; ExtraEntry also writes its userId under
         * "uid".
         */
        @SerializedName("uid")
        private long userId = 0;
        @SerializedName("typ")
        private int type = 0;
        /**
         * action starts at 1 here and in ExtraEntry, PackageEntry and SettingGroup, so a record
         * sent without setAction carries 1.
         */
        @SerializedName("act")
        private int action = 1;
        /**
         * version starts at 0 in every nested record class and is always written under "ver".
         */
        @SerializedName("ver")
        private int version = 0;
        /**
         * Defaults to true; isFull is the only getter in these classes, so this flag is the one
         * field callers can read back.
         */
        @SerializedName("ful")
        private boolean full = true;

        public boolean isFull() {
            return full;
        }

        public void setAction(int action) {
            this.action = action;
        }

        public void setBackAudio(String backAudio) {
            // All four media setters map null to "", while setFront and setBack pass null through,
            // so Gson would omit those text keys.
            this.backAudio = backAudio == null ? "" : backAudio;
        }

        public void setFrontAudio(String frontAudio) {
            this.frontAudio = frontAudio == null ? "" : frontAudio;
        }

        public void setBack(String back) {
            this.back = back;
        }

        public void setCardId(int cardId) {
            this.cardId = cardId;
        }

        public void setCorrectCount(int correctCount) {
            this.correctCount = correctCount;
        }

        public void setDay(int day) {
            this.day = day;
        }

        public void setDeckId(int deckId) {
            this.deckId = deckId;
        }

        public void setFront(String front) {
            this.front = front;
        }

        public void setFull(boolean full) {
            this.full = full;
        }

        public void setBackImage(String backImage) {
            this.backImage = backImage == null ? "" : backImage;
        }

        public void setFrontImage(String frontImage) {
            this.frontImage = frontImage == null ? "" : frontImage;
        }

        public void setPackageId(int packageId) {
            this.packageId = packageId;
        }

        public void setPart(int part) {
            this.part = part;
        }

        public void setQuizCorrectCount(int quizCorrectCount) {
            this.quizCorrectCount = quizCorrectCount;
        }

        public void setQuizQuestionCount(int quizQuestionCount) {
            this.quizQuestionCount = quizQuestionCount;
        }

        public void setReviewCount(int reviewCount) {
            this.reviewCount = reviewCount;
        }

        public void setState(int state) {
            this.state = state;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        public void setYear(int year) {
            this.year = year;
        }
    }

    /**
     * Per-deck counts for one year and day: cards added, reviewed and answered correctly, with its
     * own version.
     */
    public static class DayRecord {

        /**
         * The deck id goes under "did" here, while CardRecord writes its deckId under "dck".
         */
        @SerializedName("did")
        private int deckId;
        @SerializedName("yea")
        private int year;
        @SerializedName("day")
        private int day;
        /**
         * added, reviewed and correct have no initial values, so unset ones are sent as 0.
         */
        @SerializedName("add")
        private int added;
        @SerializedName("rev")
        private int reviewed;
        @SerializedName("cor")
        private int correct;
        @SerializedName("ver")
        private int version = 0;

        public void setAdded(int added) {
            this.added = added;
        }

        public void setCorrect(int correct) {
            this.correct = correct;
        }

        public void setDay(int day) {
            this.day = day;
        }

        public void setDeckId(int deckId) {
            this.deckId = deckId;
        }

        public void setReviewed(int reviewed) {
            this.reviewed = reviewed;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        public void setYear(int year) {
            this.year = year;
        }
    }

    /**
     * One extra entry tied to a user and a media id, with its data held as a string, plus the
     * action and version fields.
     */
    public static class ExtraEntry {

        @SerializedName("eid")
        private int extraId;
        @SerializedName("uid")
        private long userId;
        /**
         * type is written under "typ", as in CardRecord.
         */
        @SerializedName("typ")
        private int type;
        /**
         * mediaId and userId are longs, while extraId is an int.
         */
        @SerializedName("mid")
        private long mediaId;
        /**
         * data stays null unless set, and Gson's defaults then omit it.
         */
        @SerializedName("dat")
        private String data;
        @SerializedName("act")
        private int action = 1;
        @SerializedName("ver")
        private int version = 0;

        public void setAction(int action) {
            this.action = action;
        }

        public void setData(String data) {
            this.data = data;
        }

        public void setExtraId(int extraId) {
            this.extraId = extraId;
        }

        public void setMediaId(long mediaId) {
            this.mediaId = mediaId;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public void setVersion(int version) {
            this.version = version;
        }
    }

    /**
     * Counts for one multi-question quiz on a package: done, question number, correct and wrong,
     * with a description and the package name as text. Like DayRecord, it has no action field.
     */
    public static class MultiQuiz {

        @SerializedName("qid")
        private int quizId;
        @SerializedName("pid")
        private int packageId;
        @SerializedName("don")
        private int doneCount;
        @SerializedName("qnu")
        private int questionNumber;
        @SerializedName("cor")
        private int correctCount;
        @SerializedName("wro")
        private int wrongCount;
        @SerializedName("dcr")
        private String description;
        @SerializedName("pnm")
        private String packageName;
        @SerializedName("ver")
        private int version = 0;

        public void setCorrectCount(int correctCount) {
            this.correctCount = correctCount;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setDoneCount(int doneCount) {
            this.doneCount = doneCount;
        }

        public void setPackageId(int packageId) {
            this.packageId = packageId;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public void setQuestionNumber(int questionNumber) {
            this.questionNumber = questionNumber;
        }

        public void setQuizId(int quizId) {
            this.quizId = quizId;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        public void setWrongCount(int wrongCount) {
            this.wrongCount = wrongCount;
        }
    }

    /**
     * One package: its id, name, lesson count and a settingId.
     */
    public static class PackageEntry {

        @SerializedName("pid")
        private int packageId;
        @SerializedName("nam")
        private String name;
        /**
         * settingId defaults to 1 and is written under "sid", the same key SettingGroup uses for
         * its own id.
         */
        @SerializedName("sid")
        private int settingId = 1;
        @SerializedName("lbc")
        private int lessonCount;
        @SerializedName("act")
        private int action = 1;
        @SerializedName("ver")
        private int version = 0;

        public void setAction(int action) {
            this.action = action;
        }

        public void setLessonCount(int lessonCount) {
            this.lessonCount = lessonCount;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPackageId(int packageId) {
            this.packageId = packageId;
        }

        public void setSettingId(int settingId) {
            this.settingId = settingId;
        }

        public void setVersion(int version) {
            this.version = version;
        }
    }

    /**
     * One setting group with a name, font size, ttsLang and four boolean flags, plus action and
     * version.
     */
    public static class SettingGroup {

        @SerializedName("sid")
        private int settingId;
        /**
         * name is written under "nam", the same key PackageEntry uses for its name.
         */
        @SerializedName("nam")
        private String name;
        @SerializedName("fsz")
        private int fontSize;
        @SerializedName("tsl")
        private String ttsLang;
        /**
         * The four flags are primitive booleans, so an unset flag is written as false.
         */
        @SerializedName("aup")
        private boolean autoPron;
        @SerializedName("cnt")
        private boolean centerText;
        @SerializedName("jus")
        private boolean justify;
        @SerializedName("jpc")
        private boolean justPic;
        @SerializedName("act")
        private int action = 1;
        @SerializedName("ver")
        private int version = 0;

        public void setAction(int action) {
            this.action = action;
        }

        public void setAutoPron(boolean autoPron) {
            this.autoPron = autoPron;
        }

        public void setCenterText(boolean centerText) {
            this.centerText = centerText;
        }

        public void setFontSize(int fontSize) {
            this.fontSize = fontSize;
        }

        public void setJustPic(boolean justPic) {
            this.justPic = justPic;
        }

        public void setJustify(boolean justify) {
            this.justify = justify;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSettingId(int settingId) {
            this.settingId = settingId;
        }

        public void setTtsLang(String ttsLang) {
            this.ttsLang = ttsLang;
        }

        public void setVersion(int version) {
            this.version = version;
        }
    }
}
