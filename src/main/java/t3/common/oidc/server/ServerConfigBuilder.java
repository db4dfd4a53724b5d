/*
 * Mutable builder for ServerConfig; withDefaults fills every field from OidcConstants except
 * local, which setLocal sets.
 */
package t3.common.oidc.server;

import t3.common.oidc.OidcConstants;

public class ServerConfigBuilder {
  int port;
  String redirectPath;
  String redirectUri;
  String successPath;
  String failurePath;
  String baseUrl;
  String thankYouUrl;
  boolean local;

  public ServerConfigBuilder withDefaults() {
    this.port = OidcConstants.LOCAL_PORT;
    this.redirectPath = OidcConstants.REDIRECT_PATH;
    this.redirectUri = "http://localhost:" + this.port + redirectPath;
    this.successPath = OidcConstants.SUCCESS_PATH;
    this.failurePath = OidcConstants.FAILURE_PATH;
    this.baseUrl = "http://localhost:" + this.port;
    this.thankYouUrl = OidcConstants.THANK_YOU_URL;
    return this;
  }

  public ServerConfigBuilder setLocal(final boolean local) {
    this.local = local;
    return this;
  }

  /**
   * Without withDefaults the config gets port 0 and null paths and URLs.
   */
  public ServerConfig build() {
    return new ServerConfig(this);
  }
}
