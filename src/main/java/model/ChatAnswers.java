package model;

/**
 * A question's answers and, at the same places, the script steps each answer jumps.
 */
public class ChatAnswers {
    public String[] answers;
    public int[] jumps;

    public ChatAnswers(String[] answers, int[] jumps) {
        this.answers = answers;
        this.jumps = jumps;
    }
}
