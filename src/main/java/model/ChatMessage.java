package model;

/**
 * One chat line of a story script, as Gson stores it. align is "l", "r" or "c"; question holds
 * the answers when the line asks one; index is the line's place in its chapter.
 */
public class ChatMessage {
    public String name, color, text, align;
    public ChatAnswers question;
    public int index;

    public ChatMessage(String name, String color, String text, String align, ChatAnswers question,
                       int index) {
        this.name = name;
        this.color = color;
        this.text = text;
        this.align = align;
        this.question = question;
        this.index = index;
    }
}
