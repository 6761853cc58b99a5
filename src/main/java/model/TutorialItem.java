package model;

/**
 * One page of the tutorial: a title and its description.
 */
public class TutorialItem {

    private String title;
    private String description;

    public TutorialItem(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
