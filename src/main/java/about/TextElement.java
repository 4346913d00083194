package about;

/**
 * One line of text on the about page.
 */
public class TextElement {

    private String text;

    public TextElement setText(String text) {
        this.text = text;
        return this;
    }

    String getText() {
        return text;
    }
}
