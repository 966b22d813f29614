/*
 * Fixes the HTTP method to POST; the kit, host, URL and request factory pass to BaseApiCall
 * unchanged.
 */
package unnamed;

public class PostHttpRequest extends BaseApiCall {
    public PostHttpRequest(io.fabric.sdk.android.Kit kit,
    		        String protocolAndHost, String url,
    		        io.fabric.sdk.android.services.network.HttpRequestFactory requestFactory) {
    		    super(kit, protocolAndHost, url, requestFactory, io.fabric.sdk.android.services.network.HttpMethod.POST);
    		}
}
