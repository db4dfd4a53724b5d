package t3.dataman.gui.prompt;

import t3.utils.ai.credential.PasswordCredential;

/**
 * Supplies the credential, model and temperature for one AI backend; only the Azure variant
 * carries an endpoint.
 */
public interface ChatProvider {
    public PasswordCredential getSecret();
    public String getModel();
    public String getEndpoint();
    public boolean isAzure();
    public Double getTemperature();
}
