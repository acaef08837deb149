/*
 * Builds one four-choice quiz question for a card: the card's front is the prompt, its back is the
 * correct choice, and three other cards' backs are distractors, all in shuffled order.
 * correctIndex holds the 1-based position of the correct choice and is read by updateResults,
 * markCorrectResult and saveAnswer; results holds four per-choice markers.
 */
package com.talleza.app.leitner_box.dictionary;

import android.content.Context;

import com.talleza.app.leitner_box.database.LeitnerDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QuizQuestion {

    private int cardId;
    private String question;
    private String image;
    private String audio;
    private List<Choice> choices = new ArrayList();
    private List<Integer> results = new ArrayList<>();
    /**
     * After shuffling, this is found by matching each choice's text against the card's back; the
     * first match wins.
     */
    private int correctIndex;

    public class Choice {
        String text;
        String image;
        String audio;

        Choice(String text, String image, String audio) {
            this.text = text;
            this.image = image;
            this.audio = audio;
        } 

        public String getImage() {
            return image;
        }

        public String getText() {
            return text;
        }
    }

    public void saveAnswer(Context context, int selected) {
        LeitnerDatabase database = new LeitnerDatabase(context);
        // selected must use the same 1-based numbering as correctIndex; a database connection is
        // opened and closed on each call.
        database.recordCardQuizAnswer(cardId, (selected == correctIndex)); 
        database.close();
    }


    /**
     * Shuffles the caller's ids list in place. It needs at least three ids that differ from cardId
     * and from each other, or the loop runs past the end.
     */
    public QuizQuestion(LeitnerDatabase db, List<Integer> ids, int cardId) {
        this.cardId = cardId;
        WordCard currentCard = db.getCard(cardId);

        question = currentCard.front;
        image = currentCard.frontImage;
        audio = currentCard.frontAudio;
        choices.add(new Choice(currentCard.back, currentCard.backImage, currentCard.backAudio));

        List<Integer> done = new ArrayList();
        done.add(cardId);
        Collections.shuffle(ids);
        for (int i = 0, j = 1; j < 4; i++, j++) {
            // Skips ids already used, so neither the card itself nor an earlier distractor is
            // picked twice; i moves past each skipped id as well as once per pass.
            while (done.indexOf(ids.get(i)) != -1)
                i++;
            done.add(ids.get(i));
            WordCard distractor = db.getCard(ids.get(i));
            choices.add(new Choice(distractor.back, distractor.backImage, distractor.backAudio));
        }
		for(int i=0;i<7;i++)
       		Collections.shuffle(choices);
        String correctBack = db.getCardBack(cardId);
        for (int i = 0; i < choices.size(); i++) {
            if (choices.get(i).text.equals(correctBack)) {
                correctIndex = i + 1;
                break;
            }
        }
        // Four zeros give getResults a full list before any answer is given.
        results.add(0);
        results.add(0);
        results.add(0);
        results.add(0);
    }

    // 1 marks the correct choice, -1 a wrong selection, 0 any other choice
    public void updateResults(int selectedIndex) {
        // Rebuilds all four markers. For example, selectedIndex 2 with correctIndex 4 gives [0,
        // -1, 0, 1], and selectedIndex 4 with correctIndex 4 gives [0, 0, 0, 1].
        results.clear();
        for (int i = 1; i <= 4; i++) {
            if (selectedIndex == i) {
                if (correctIndex == i) {
                    results.add(1);
                } else {
                    results.add(-1);
                }
            } else
            if (correctIndex == i) {
                results.add(1);
            } else {
                results.add(0);
            }
        }
    }

    public int getCorrectIndex() {
        return correctIndex;
    }

    public List<Choice> getChoices() {
        return choices;
    }

    public List<Integer> getResults() {
        return results;
    }

    public String getImage() {
        return image;
    }

    public String getQuestion() {
        return question;
    }


    public void markCorrectResult() {
        // Turns the 1-based correctIndex into a list position and marks it 2, a value that
        // updateResults never writes.
        results.set(correctIndex - 1, 2);
    }
}
