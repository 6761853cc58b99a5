/*
 * One eagerly created instance caches typefaces in its fields for the life of the process. Every
 * asset read goes through the application context, so getters must run after that context exists.
 * The italic and bold italic faces call getMedium and getBold, which load their base faces first.
 */
package utils;

import android.graphics.Typeface;

import application.PlayFulBetApplication;

/**
 * Process-wide cache of typefaces. Each is loaded from assets (the italics are made from the
 * medium and bold faces) on its first get and reused afterwards; a setter replaces the cached value.
 */
public class FontsHelper {

    /**
     * Created at class load, so getInstance never returns null.
     */
    private static FontsHelper ourInstance = new FontsHelper();

    private Typeface medium;
    private Typeface regular;
    private Typeface semibold;
    private Typeface bold;
    private Typeface italic;
    private Typeface boldItalic;
    private Typeface fontAwesome;

    public static FontsHelper getInstance() {
        return ourInstance;
    }

    private FontsHelper () {}

    public Typeface getMedium() {

        // The null check is the only cache test. Passing null to a setter therefore makes the next
        // get reload the face from assets.
        if (medium == null)
            medium = Typeface.createFromAsset(PlayFulBetApplication.getContext().getAssets(), "raleway_medium.ttf");

        return medium;
    }

    public void setMedium(Typeface medium) {
        this.medium = medium;
    }

    public Typeface getRegular() {
        if (regular == null)
            regular = Typeface.createFromAsset(PlayFulBetApplication.getContext().getAssets(), "Raleway-Regular.ttf");

        return regular;
    }

    public void setRegular(Typeface regular) {
        this.regular = regular;
    }

    public Typeface getSemibold() {
        if (semibold == null)
            semibold = Typeface.createFromAsset(PlayFulBetApplication.getContext().getAssets(), "Raleway-SemiBold.ttf");

        return semibold;
    }

    public void setSemibold(Typeface semibold) {
        this.semibold = semibold;
    }

    public Typeface getBold() {
        // This is the only getter that checks the context. When the context is null it returns
        // null and leaves the field unset, so a later call tries again. If getBoldItalic runs
        // meanwhile, Typeface.create gets a null family and caches a face built from the default
        // family.
        if (bold == null && PlayFulBetApplication.getContext() != null)
            bold = Typeface.createFromAsset(PlayFulBetApplication.getContext().getAssets(), "raleway-bold.ttf");

        return bold;
    }

    public void setBold(Typeface bold) {
        this.bold = bold;
    }

    public Typeface getItalic() {
        if (italic == null)
            italic = Typeface.create(getMedium(), Typeface.ITALIC);

        return italic;
    }

    public void setItalic(Typeface italic) {
        this.italic = italic;
    }

    public Typeface getBoldItalic() {
        if (boldItalic == null)
            boldItalic = Typeface.create(getBold(), Typeface.BOLD_ITALIC);

        return boldItalic;
    }

    public Typeface getFontAwesome() {
        if (fontAwesome == null)
            fontAwesome = Typeface.createFromAsset(PlayFulBetApplication.getContext().getAssets(), "fontawesome-webfont.ttf");

        return fontAwesome;
    }

}
