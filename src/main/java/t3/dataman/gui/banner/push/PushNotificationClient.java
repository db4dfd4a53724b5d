/*
 * Fetches push notices from API_URL + "/notifications" through the injected RestClient and maps
 * the JSON payload to Notice objects. Every failure becomes an empty list after logging, so
 * callers never see an exception: a bad URI, a non-200 status, a network error, a parse error or
 * an error object in the payload.
 */
package t3.dataman.gui.banner.push;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.net.URI;
import java.util.Collections;
import java.util.List;

import org.pmw.tinylog.Logger;

import t3.common.auth.http.HttpResponse;
import t3.common.net.http.RestClient;
import t3.dataman.gui.banner.PushConfig;
import t3.dataman.gui.banner.push.model.ApiResponse;
import t3.dataman.gui.banner.push.model.Notice;
import t3.dataman.gui.banner.push.model.NoticeDto;
import t3.utils.JsonMapper;

public class PushNotificationClient {
  private static final PushConfig CONFIG = PushConfig.INSTANCE;

  /**
   * Read once from PushConfig when the class loads.
   */
  public static final String API_URL = CONFIG.getPushNotificationsApiUrl();
  private final RestClient client;

  public PushNotificationClient(final RestClient client) {
    this.client = client;
  }

  public List fetchNotifications() {

    try {

      final HttpResponse httpResponse = client.request(
              new URI(API_URL + "/notifications")) //$NON-NLS-1$
          .execute();
      if (httpResponse.getStatusCode() == 200) {
        return parseNotifications(httpResponse.getBody());
      } else {
        // A non-200 response is thrown with its body so that it reaches the same logging and
        // empty-list path as other failures.
        throw new RuntimeException(httpResponse.getBody());
      }

    } catch (Exception e) {
      Logger.error("Exception while fetching notification message: " + e, e);

      return Collections.emptyList();
    }
  }

  /**
   * Throws when the payload carries an error object. Otherwise the data list is returned as
   * notices.
   */
  public List parseNotifications(final String response)
      throws JsonProcessingException {

    final ApiResponse apiResponse = JsonMapper.readApiResponse(response);

    if (null != apiResponse.getError()) {
      throw new RuntimeException(
          "API error: " + apiResponse.getError().getMessage());
    } else {
      // The data list is treated as NoticeDto elements; toList returns an unmodifiable list.
      return ((List<NoticeDto>) apiResponse.getData()).stream().map(Notice::fromDto).toList();
    }

  }
}
