package t3.common.lic2;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;

/**
 * The content of a licence certificate: its custom parameters as text. The licence portal
 * client builds one only from a certificate whose signature it has verified.
 */
public class Certificate3T {

    private final Map<CertParameter, String> parameters;

    public Certificate3T(Map<CertParameter, String> parameters) {
        // The parameters are copied, so the caller's later changes do not show through. An empty
        // map is handled apart because EnumMap's copy constructor throws on an empty map that is
        // not an EnumMap.
        this.parameters = Collections.unmodifiableMap(parameters.isEmpty()
                ? new EnumMap<>(CertParameter.class) : new EnumMap<>(parameters));
    }

    /**
     * Empty when the certificate does not carry the parameter.
     */
    public Optional<String> getCustomParameterAsOptional(CertParameter parameter) {
        return Optional.ofNullable(parameters.get(parameter));
    }
}
