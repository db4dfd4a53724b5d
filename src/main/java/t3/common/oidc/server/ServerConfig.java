/*
 * Immutable settings for AuthorizationServer, copied from a ServerConfigBuilder: the port, the
 * redirect path mapped on the server and the full redirect URI, the success and failure paths, and
 * the two base URLs between which the local flag chooses.
 */
package t3.common.oidc.server;

public class ServerConfig {
  private final int port;
  private final String redirectPath;
  private final String redirectUri;

  private final String successPath;
  private final String failurePath;

  private final String baseUrl;

  private final String thankYouUrl;

  private final boolean local;

  /**
   * Package-private, so instances come from ServerConfigBuilder.build or other code in this
   * package.
   */
  ServerConfig(ServerConfigBuilder builder) {
    this.port = builder.port;
    this.redirectPath = builder.redirectPath;
    this.redirectUri = builder.redirectUri;
    this.local = builder.local;
    this.successPath = builder.successPath;
    this.baseUrl = builder.baseUrl;
    this.thankYouUrl = builder.thankYouUrl;
    this.failurePath = builder.failurePath;
  }

  public int getPort() {
    return port;
  }

  public String getRedirectPath() {
    return redirectPath;
  }

  public String getRedirectUri() {
    return redirectUri;
  }

  public boolean isLocal() {
    return local;
  }

  public String getSuccessPath() {
    return successPath;
  }

  public String getFailurePath() {
    return failurePath;
  }

  public String getBaseUrl() {
    return baseUrl;
  }

  public String getThankYouUrl() {
    return thankYouUrl;
  }
}
