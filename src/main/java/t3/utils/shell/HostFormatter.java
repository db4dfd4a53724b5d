package t3.utils.shell;

import com.mongodb.ServerAddress;

import inet.ipaddr.HostName;
import inet.ipaddr.IPAddress;

import org.pmw.tinylog.Logger;

public class HostFormatter {

    /**
     * Converts a {@link ServerAddress} to host:port format.
     * If necessary, [] brackets are added for IPV6 support.
     *
     * @param serverAddress the address
     * @return the address in host:port format
     */
    public static String formatAddress(ServerAddress serverAddress) {
        Logger.warn("Incoming params: serverAddress [" + serverAddress + "]");

        // IPv6 literals are bracketed so the port colon is unambiguous, e.g. ::1 with 27017 ->
        // [::1]:27017. If parsing throws, the error is logged and the host stays unbracketed.
        String host = serverAddress.getHost();
        try {
            if (new HostName(host).isAddress(IPAddress.IPVersion.IPV6)) {
                host = "[" + host + "]";
            }
        } catch (Exception e) {
            Logger.error(e);
        }

        return host + ":" + serverAddress.getPort();
    }

}
