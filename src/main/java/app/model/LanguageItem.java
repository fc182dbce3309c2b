package app.model;

/**
 * A row of the language dialog: its name, flag drawable and the code added to chapter files.
 */
public class LanguageItem {
    public String name;
    public int flag;
    public String languageCode;

    public LanguageItem(String name, int flag, String languageCode) {
        this.name = name;
        this.flag = flag;
        this.languageCode = languageCode;
    }
}
