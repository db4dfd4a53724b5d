/*
 * Holds the AZUREAI provider's secret, endpoint and deployment, and converts them to and from a
 * flat string map for storage. toMap writes the credential's encrypted bytes and IV as Base64
 * strings. fromMap decodes them back and keeps the constructor defaults for any entry that is
 * missing or empty.
 */
package t3.utils.connman.aihelper;

import com.google.common.base.Strings;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import t3.utils.ai.credential.PasswordCredential;

public class AzureAiSettings {
   private PasswordCredential secret;
   private String endpoint;
   private String deployment;

   /**
    * Defaults are an empty endpoint and deployment, plus a credential with no encrypted bytes and
    * a 16-byte IV, so toMap works before any secret is set.
    */
   public AzureAiSettings() {
      this.endpoint = "";
      this.deployment = "";
      byte[] iv = new byte[16];
      this.secret = new PasswordCredential(new byte[0], iv);
   }

   /**
    * Replaces the secret with a credential built from the plain-text characters.
    */
   public void setSecretText(String s) {
      this.secret = new PasswordCredential(s.toCharArray());
   }

   public void setSecret(PasswordCredential secret) {
      this.secret = secret;
   }

   public PasswordCredential getSecret() {
      return this.secret;
   }

   public void setEndpoint(String endpoint) {
      this.endpoint = endpoint;
   }

   public String getDeployment() {
      return this.deployment;
   }

   public void setDeployment(String deployment) {
      this.deployment = deployment;
   }

   public String getEndpoint() {
      return this.endpoint;
   }

   /**
    * fromMap reads the same four keys. The IV is stored under passwordIv here, while
    * OpenAiSettings uses iv.
    */
   public Map toMap() {
      Map res = new HashMap();
      res.put("encryptedPassword", Base64.getEncoder().encodeToString(this.secret.getEncryptedPassword()));
      res.put("passwordIv", Base64.getEncoder().encodeToString(this.secret.getIv()));
      res.put("endpoint", this.endpoint);
      res.put("deployment", this.deployment);
      return res;
   }

   public static AzureAiSettings fromMap(Map data) {
      String password = (String)data.get("encryptedPassword");
      String passwordIv = (String)data.get("passwordIv");
      AzureAiSettings aiSettings = new AzureAiSettings();
      // The secret is replaced only when both entries are non-empty; if either is missing, the
      // default credential stays. Malformed Base64 makes decode throw IllegalArgumentException.
      if (!Strings.isNullOrEmpty(password) && !Strings.isNullOrEmpty(passwordIv)) {
         byte[] passwordBytes = Base64.getDecoder().decode(password);
         byte[] passwordIvBytes = Base64.getDecoder().decode(passwordIv);
         aiSettings.setSecret(new PasswordCredential(passwordBytes, passwordIvBytes));
      }

      String endpoint = (String)data.get("endpoint");
      if (!Strings.isNullOrEmpty(endpoint)) {
         aiSettings.setEndpoint(endpoint);
      }

      String deployment = (String)data.get("deployment");
      if (!Strings.isNullOrEmpty(deployment)) {
         aiSettings.setDeployment(deployment);
      }

      return aiSettings;
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      } else if (o != null && this.getClass() == o.getClass()) {
         AzureAiSettings other = (AzureAiSettings)o;
         // Equality covers all three fields, and the secret is compared with PasswordCredential's
         // equals.
         return (new EqualsBuilder()).append(this.secret, other.getSecret()).append(this.endpoint, other.getEndpoint()).append(this.deployment, other.getDeployment()).isEquals();
      } else {
         return false;
      }
   }

   @Override
   public int hashCode() {
      // Hashes the same three fields that equals compares, so equal settings hash equally.
      return (new HashCodeBuilder(17, 37)).append(this.secret).append(this.endpoint).append(this.deployment).toHashCode();
   }
}
