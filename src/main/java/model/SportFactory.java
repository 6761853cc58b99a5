/*
 * Picks the Sport subclass for a type string and falls back to the base Sport.
 */
package model;

/**
 * Creates the Sport subclass matching a sport type name.
 */
public class SportFactory
{
    static public Sport createSport(String type)
    {
        // A null type throws NullPointerException in a string switch. Matching is exact and
        // case-sensitive.
        switch (type)
        {
            case "e-sports":
                return new Esports();
            case "football":
                return new Football();
            case "tennis":
                return new Tennis();
            case "basketball":
                return new Basket();
            case "others":
                return new Others();
            default:
                return new Sport();
        }
    }
}
