/*
 * Maps four user-facing temperature choices to numbers per provider: OPENAI and AZUREAI use the
 * first value and CLAUDEAI the second. For example, MEDIUM gives 1.0 for OPENAI and 0.5 for
 * CLAUDEAI. The label is what the settings combo shows, and LOW is the default.
 */
package t3.utils.connman.aihelper;

public enum TemperatureLevel {
   LOW("Low (default)", 0.1D, 0.1D),
   MEDIUM("Medium", 1.0D, 0.5D),
   HIGH("High", 1.7D, 0.8D),
   MAXIMUM("Maximum", 2.0D, 1.0D);

   private final String temperatureString;
   private final Double temperature;
   private final Double claudeTemperature;

   private TemperatureLevel(String temperatureString, Double temperature, Double claudeTemperature) {
      this.temperatureString = temperatureString;
      this.temperature = temperature;
      this.claudeTemperature = claudeTemperature;
   }

   // Claude gets its own, narrower temperature scale
   public Double getTemperature(AiModel provider) {
      Double value;
      switch (provider) {
         case OPENAI:
         case AZUREAI:
            value = this.temperature;
            break;
         case CLAUDEAI:
            value = this.claudeTemperature;
            break;
         default:
            throw new IncompatibleClassChangeError();
      }

      return value;
   }

   public String getTemperatureString() {
      return this.temperatureString;
   }

   public static TemperatureLevel getDefault() {
      return LOW;
   }
}
