/*
 * Pairs a poll outcome with the provider's description; fromJson maps an ErrorResponse's error
 * string through PollStatus.fromValue.
 */
package t3.common.oauth;

import t3.common.oauth.json.ErrorResponse;

public class PollError
{
    private PollStatus status;
    private String description;

    public void setStatus(PollStatus status)
    {
        this.status = status;
    }

    public PollStatus getStatus()
    {
        return status;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getDescription()
    {
        return description;
    }

    public static PollError fromJson(ErrorResponse response)
    {
        PollError result = new PollError();

        // Unknown or null error strings become UNSUPPORTED.
        result.setStatus(PollStatus.fromValue(response.getError()));
        result.setDescription(response.getErrorDescription());

        return result;
    }
}
