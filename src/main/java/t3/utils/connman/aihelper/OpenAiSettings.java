/*
 * Stores a single API key as a PasswordCredential and serializes it to a map of Base64 strings
 * under encryptedPassword and iv. fromMap restores the credential only when both entries are
 * present and non-empty; otherwise the constructor's empty default remains. Malformed Base64 in
 * either entry makes decode throw IllegalArgumentException.
 */
package t3.utils.connman.aihelper;

import com.google.common.base.Strings;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import t3.utils.ai.credential.PasswordCredential;

public class OpenAiSettings {
   /**
    * Protected, so subclasses in this package can read or replace it directly.
    */
   protected PasswordCredential secret;

   /**
    * Starts with a credential that has no encrypted bytes and a 16-byte IV, so toMap and equals
    * never see a null secret.
    */
   public OpenAiSettings() {
      byte[] iv = new byte[16];
      this.setSecret(new PasswordCredential(new byte[0], iv));
   }

   public static OpenAiSettings fromMap(Map data) {
      String password = (String)data.get("encryptedPassword");
      String passwordIv = (String)data.get("iv");
      OpenAiSettings aiSettings = new OpenAiSettings();
      if (!Strings.isNullOrEmpty(password) && !Strings.isNullOrEmpty(passwordIv)) {
         byte[] passwordBytes = Base64.getDecoder().decode(password);
         byte[] passwordIvBytes = Base64.getDecoder().decode(passwordIv);
         aiSettings.setSecret(new PasswordCredential(passwordBytes, passwordIvBytes));
      }

      return aiSettings;
   }

   public void setSecretText(String s) {
      this.secret = new PasswordCredential(s.toCharArray());
   }

   public void setSecret(PasswordCredential secret) {
      this.secret = secret;
   }

   public PasswordCredential getSecret() {
      return this.secret;
   }

   /**
    * Writes exactly the two entries that fromMap reads back.
    */
   public Map toMap() {
      Map res = new HashMap();
      res.put("encryptedPassword", Base64.getEncoder().encodeToString(this.secret.getEncryptedPassword()));
      res.put("iv", Base64.getEncoder().encodeToString(this.secret.getIv()));
      return res;
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      } else if (o != null && this.getClass() == o.getClass()) {
         OpenAiSettings other = (OpenAiSettings)o;
         // Equality depends only on the secret, and hashCode uses the same field.
         return (new EqualsBuilder()).append(this.secret, other.getSecret()).isEquals();
      } else {
         return false;
      }
   }

   @Override
   public int hashCode() {
      return (new HashCodeBuilder(17, 37)).append(this.secret).toHashCode();
   }
}
