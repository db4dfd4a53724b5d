package t3.dataman.gui.prompt;

import t3.utils.ai.credential.PasswordCredential;

/**
 * Supplies the credential, model and temperature for one AI backend; only the Azure variant
 * carries a deployment.
 */
public interface ChatProvider {
    public PasswordCredential getContext();
    public String getModel2();
    public String getDeployment();
    public boolean isAzure();
    public Double getTemperature2();
}
