/*
 * Fixed values shared by the OIDC login. They cover the local callback port and the URLs built
 * from it, the callback paths, the resource paths of the success and failure pages, and the
 * response timeout read by defaultTimeout.
 */
package t3.common.oidc;

public class OidcConstants {
    public static final int LOCAL_PORT = 27097;
    public static final String THANK_YOU_URL = "https://vendor.example/thank-you";
    public static final String LOCAL_BASE_URL = "http://localhost:" + LOCAL_PORT;
    public static final String LOCAL_CALLBACK_URL = "http://localhost:" + LOCAL_PORT;
    public static final String REDIRECT_PATH = "/redirect";
    public static final String SUCCESS_PATH = "/success";
    public static final String FAILURE_PATH = "/failure";

    public static final String SUCCESS_PAGE = "t3/common/oidc/OIDC_login_success.html";
    public static final String FAILURE_PAGE = "t3/common/oidc/OIDC_login_failed.html";

    public static final int TIMEOUT_MINUTES = 5;

}
