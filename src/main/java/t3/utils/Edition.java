package t3.utils;

/** The editions a licence grants; push notices name the editions they are meant for. */
public enum Edition {
    PROFESSIONAL("Professional"),
    ENTERPRISE("Enterprise"),
    ROBO("Robo");

    /**
     * Text shown to users, separate from the constant's name().
     */
    private final String displayString;

    Edition(String displayString) {
        this.displayString = displayString;
    }

    public String displayString() {
        return displayString;
    }
}
