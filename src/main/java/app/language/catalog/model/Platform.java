package app.language.catalog.model;

/**
 * Device platforms a catalog locale or override can be given for. None stands for any device.
 */
public enum Platform {
    None,
    Agapao1,
    Agapao2,
    Hero1,
    Hero2
}
