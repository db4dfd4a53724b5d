/*
 * Fluent wrapper around Apache URIBuilder that builds the redirect targets, turning
 * URISyntaxException into an unchecked RuntimeException both when parsing the base URI and when
 * building.
 */
package t3.common.oidc.server;

import java.net.URISyntaxException;

import org.apache.http.client.utils.URIBuilder;

public class RedirectUrlBuilder {

  private URIBuilder uriBuilder;

  public RedirectUrlBuilder(final String uri) {
    try {
      uriBuilder = new URIBuilder(uri);
    } catch (URISyntaxException e) {
      throw new RuntimeException(e);
    }
  }

  public RedirectUrlBuilder withMessage(final String message) {
    // addParameter appends rather than replaces, so parameters appear in call order, as in
    // status=failure&type=oidc&message=..., and a repeated call adds a second value.
    uriBuilder.addParameter("message", message);
    return this;
  }

  public RedirectUrlBuilder withType(final String type) {
    uriBuilder.addParameter("type", type);
    return this;
  }

  public RedirectUrlBuilder withStatus(final String status) {
    uriBuilder.addParameter("status", status);
    return this;
  }

  public String build() {
    try {
      return uriBuilder.build().toString();
    } catch (URISyntaxException e) {
      throw new RuntimeException(e);
    }
  }

  public RedirectUrlBuilder withPath(final String path) {
    // setPath replaces any path already in the base URI.
    uriBuilder.setPath(path);
    return this;
  }
}
