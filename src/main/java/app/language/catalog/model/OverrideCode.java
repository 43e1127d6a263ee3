package app.language.catalog.model;

/**
 * A locale (language and country) that replaces the catalog locale on the listed platforms,
 * named as in Platform.
 */
public class OverrideCode {
    public String[] platforms;
    public String language;
    public String country;
}
